/*
 * Abstract form whose subclasses fix the arity; part 0 is always the head symbol and parts 1 on
 * are the arguments. Evaluation takes the head's value and, when it is a SpecialForm, hands it the
 * whole unevaluated form, which evaluates arguments through getPartValue as it needs them. Moving
 * cell references copies the parts into an ExprList, moves only the arguments and rebuilds a form
 * with Sexp.makeForm.
 */
package unnamed;

/** Form with a head symbol and arguments; evaluates by applying the head's SpecialForm. */
public abstract class CompoundForm extends Sexp
{
    public CompoundForm(Symbol head)
    {
        this.head = head;
    }

    /// fields
    public final Symbol head;

    /// Access ///////////////////////////////////////////////////

    /** Part 0 is the head. */
    public abstract Sexp getPart(int index);
    public abstract int length();

    public final Sexp getPartValue(int index) throws EvalException
    {
        return getPart(index).evaluate();
    }
    public final Sexp first()
    {
        return getPart(1);
    }
    public final Sexp second()
    {
        return getPart(2);
    }
    public final Sexp third()
    {
        return getPart(3);
    }
    /**
     * Throws ClassCastException when the argument does not evaluate to a NumberFormula.
     */
    public final short intPart(int index) throws EvalException
    {
        return ((NumberFormula) getPartValue(index)).value;
    }

    /// methods

    public final int typeCode()
    {
        return 4;
    }

    public final CompoundForm asForm()
    {
        return this;
    }

    public Sexp evaluate() throws EvalException
    {
        Sexp function = head.evaluate();
        if (function instanceof SpecialForm)
            return ((SpecialForm) function).apply(this);
        // Any head value that is not a SpecialForm ends here, with this form attached to the
        // error.
        throw new EvalException("undefined function", this);
    }

    public final Sexp withRange(int rdiff, int cdiff)
    {
        // Start 1 skips the head, so only the arguments move.
        return rebuild(ExprList.move(new ExprList(this).items, 1, false, 0, 0, rdiff, cdiff));
    }

    public final Sexp withBox(int fromRow, int fromCol, int rdiff, int cdiff)
    {
        return rebuild(ExprList.move(new ExprList(this).items, 1, true, fromRow, fromCol, rdiff, cdiff));
    }

    private Sexp rebuild(Sexp[] parts)
    {
        // move gives null when no argument changed, and the form stays as it is.
        return (parts == null) ? this : Sexp.makeForm(parts);
    }

    /// representation

    public final void appendTo(StringBuffer buf)
    {
        ExprList.appendItems(new ExprList(this).items, buf);
    }
}
