package unnamed;

/** Pair of a car and an optional cdr. */
public final class ConsForm extends Sexp
{
    /** The value of a cell whose evaluation failed. */
    public static final ConsForm empty = new ConsForm(Sexp.NIL);

    public ConsForm(Sexp car)
    {
        this(car, null);
    }

    public ConsForm(Sexp car, Sexp cdr)
    {
        this.car = car;
        this.cdr = cdr;
    }

    /// fields
    public final Sexp car;
    /** null when there is no cdr. */
    public final Sexp cdr;

    public final int typeCode()
    {
        return 12;
    }

    public final int length()
    {
        return (cdr == null) ? 2 : 3;
    }
    public final Sexp getPart(int index)
    {
        switch (index) {
            case 0: return ((Constants) Dialect.constants).symbols[63];
            case 1: return car;
            case 2: return cdr;
            default: return super.getPart(index);
        }
    }
}
