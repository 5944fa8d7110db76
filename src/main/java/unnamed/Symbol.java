package unnamed;

/** Named variable; its value is nil until assigned. */
public final class Symbol extends Sexp
{
    public Symbol(String name)
    {
        this.name = name;
    }

    /// fields
    public final String name;
    private Sexp value = Sexp.NIL;

    /// methods

    public final void assign(Sexp value) throws EvalException
    {
        this.value = value;
    }

    /** Returns the value and leaves nil in its place. */
    public final Sexp takeValue()
    {
        Sexp old = value;
        value = Sexp.NIL;
        return old;
    }

    public final Sexp evaluate()
    {
        return value;
    }

    public final int typeCode()
    {
        return 2;
    }

    public final void appendTo(StringBuffer buf)
    {
        buf.append(name);
    }
}
