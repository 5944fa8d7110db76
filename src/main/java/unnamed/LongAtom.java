/*
 * 64-bit integer value; appendTo writes the decimal digits and an L suffix, so -5 prints as -5L,
 * and INSTANCE is a shared zero.
 */
package unnamed;

/** Long integer value; prints with a trailing L. */
public final class LongAtom extends Sexp
{
    public static final LongAtom INSTANCE = new LongAtom(0);

    public LongAtom(long value)
    {
        this.value = value;
    }

    public final long value;

    public final int typeCode()
    {
        return 8;
    }

    public final void appendTo(StringBuffer buf)
    {
        buf.append(value);
        buf.append('L');
    }
}
