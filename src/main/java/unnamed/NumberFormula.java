/*
 * 16-bit integer value whose constructor truncates its int argument to short, so 70000 becomes
 * 4464.
 */
package unnamed;

/** Short integer value. */
public final class NumberFormula extends Sexp
{
    public static final NumberFormula INSTANCE = new NumberFormula(0);

    public NumberFormula(int value)
    {
        this.value = (short) value;
    }

    public final short value;

    /**
     * Reuses the shared INSTANCE for zero and allocates otherwise.
     */
    public static NumberFormula of(short value)
    {
        return (value == 0) ? INSTANCE : new NumberFormula(value);
    }

    public final int typeCode()
    {
        return 7;
    }

    public final void appendTo(StringBuffer buf)
    {
        buf.append(value);
    }
}
