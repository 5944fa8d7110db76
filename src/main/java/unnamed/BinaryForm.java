/*
 * Form of exactly two parts: index 0 gives the head and 1 the argument, length is 2, and any other
 * index throws IllegalArgumentException.
 */
package unnamed;

/** Form with a head and one argument. */
public final class BinaryForm extends CompoundForm
{
    public BinaryForm(Symbol head, Sexp a)
    {
        super(head);
        this.a = a;
    }

    public final Sexp a;

    public final Sexp getPart(int index)
    {
        switch (index) {
            case 0: return head;
            case 1: return a;
            default: throw new IllegalArgumentException("no part " + index);
        }
    }
    public final int length()
    {
        return 2;
    }
}
