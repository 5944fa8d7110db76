/*
 * Form holding only its head: length is 1, and asking for any part other than 0 throws
 * IllegalArgumentException.
 */
package unnamed;

/** Form with a head and no arguments. */
public final class UnaryForm extends CompoundForm
{
    public UnaryForm(Symbol head)
    {
        super(head);
    }

    public final Sexp getPart(int index)
    {
        if (index == 0)
            return head;
        throw new IllegalArgumentException("no part " + index);
    }
    public final int length()
    {
        return 1;
    }
}
