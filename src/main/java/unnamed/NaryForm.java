package unnamed;

/** Form with a head and an array of arguments. */
public final class NaryForm extends CompoundForm
{
    /// constructors
    public NaryForm(Symbol head, Sexp[] args)
    {
        super(head);
        this.args = args;
    }

    /// fields
    public final Sexp[] args;

    /// Access ///////////////////////////////////////////////////

    public final Sexp getPart(int index)
    {
        // Index 0 is the head, and index i maps to args[i-1], e.g. length 4 means 3 arguments.
        if (index == 0)
            return super.head;
        return args[index-1];
    }
    public final int length()
    {
        return 1 + args.length;
    }
}
