/*
 * Form of exactly four parts: index 0 gives the head and 1 to 3 the three arguments in order.
 * Length is 4, and any other index throws IllegalArgumentException naming it.
 */
package unnamed;

/** Form with a head and three arguments. */
public final class QuaternaryForm extends CompoundForm
{
    public QuaternaryForm(Symbol head, Sexp a, Sexp b, Sexp c)
    {
        super(head);
        this.a = a;
        this.b = b;
        this.c = c;
    }

    public final Sexp a, b, c;

    public final Sexp getPart(int index)
    {
        switch (index) {
            case 0: return head;
            case 1: return a;
            case 2: return b;
            case 3: return c;
            default: throw new IllegalArgumentException("no part " + index);
        }
    }
    public final int length()
    {
        return 4;
    }
}
