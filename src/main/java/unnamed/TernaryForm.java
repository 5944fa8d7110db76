/*
 * Form of exactly three parts: index 0 gives the head, and 1 and 2 the two arguments. Length is 3,
 * and any other index throws IllegalArgumentException naming it.
 */
package unnamed;

/** Form with a head and two arguments. */
public final class TernaryForm extends CompoundForm
{
    public TernaryForm(Symbol head, Sexp a, Sexp b)
    {
        super(head);
        this.a = a;
        this.b = b;
    }

    public final Sexp a, b;

    public final Sexp getPart(int index)
    {
        switch (index) {
            case 0: return head;
            case 1: return a;
            case 2: return b;
            default: throw new IllegalArgumentException("no part " + index);
        }
    }
    public final int length()
    {
        return 3;
    }
}
