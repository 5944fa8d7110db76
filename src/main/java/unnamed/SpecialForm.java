package unnamed;

/** Function value: applied to the whole form that calls it. */
public abstract class SpecialForm extends Sexp
{
    public abstract Sexp apply(CompoundForm expr) throws EvalException;

    public int typeCode()
    {
        return 6;
    }
}
