/*
 * Evaluation error; one constructor appends the offending s-expression's printed text.
 */
package unnamed;

public final class EvalException extends Exception
{
    public EvalException(String msg, Sexp data)
    {
        super(msg+", s-exp=" + data.toString());
    }

    public EvalException(String msg)
    {
        super(msg);
    }
}
