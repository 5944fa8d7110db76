package unnamed;

/** Real number kept as its text, since the phones have no floating point. */
public final class RealAtom extends Sexp
{
    public static final RealAtom INSTANCE = new RealAtom("0.0");

    public RealAtom(String value)
    {
        this.value = value;
    }

    public final String value;

    public final int typeCode()
    {
        return 9;
    }

    public final void appendTo(StringBuffer buf)
    {
        buf.append(value);
    }
}
