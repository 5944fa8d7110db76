/*
 * Special form that rebinds a list of symbols to the arguments of a call, forces its body, and
 * then restores each symbol's previous value, even when the body throws. The constructor registers
 * the form under the given name; if that assignment fails, it only logs. With the macro flag, each
 * parameter gets the raw argument part; otherwise it gets the part's getPartValue result.
 */
package unnamed;

public final class ParallelAssign extends SpecialForm
{
    public ParallelAssign(boolean macro, Symbol name, ExprList bindings, Sexp body)
    {
        this.macro = macro;
        this.bindings = bindings;
        this.body = body;
        try
        {
            name.assign(this);
        }
        catch (EvalException ex)
        {
            Sexp.debugPrint("cannot set name "+name);
        }
    }

    /// fields
    private final ExprList bindings;
    private final Sexp body;
    private final boolean macro;

    /// methods

    public final Sexp apply(CompoundForm expr) throws EvalException
    {
        // All arguments are collected before any symbol is rebound, so an argument that mentions a
        // parameter sees its outer value. Part i+1 feeds parameter i because part 0 is the head:
        // bindings (x y) with the call (f 1 2) bind x to 1 and y to 2.
        final Sexp[] values = new Sexp[bindings.items.length];
        for (int i = 0;  i < bindings.items.length;  i++)
            values[i] = (macro)? expr.getPart(i+1) : expr.getPartValue(i+1);

        // bind the new values, keeping the old ones
        for (int i = 0;  i < bindings.items.length;  i++)
        {
            Symbol param =  (Symbol) bindings.items[i];
            // The values array is reused: after this loop, slot i holds parameter i's old value,
            // ready for the restore in finally.
            Sexp oldValue = param.takeValue();
            param.assign(values[i]);
            values[i] = oldValue;
        }
        try
        {
            return body.force();
        }
        finally
        {
            // restore the old values, also when the body fails
            for (int i = 0;  i < bindings.items.length;  i++)
            {
                Symbol param = (Symbol) bindings.items[i];
                param.assign(values[i]);
            }
        }
    }
}
