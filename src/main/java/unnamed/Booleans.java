/*
 * TRUE and FALSE are the only instances, since the constructor is private, and each prints as the
 * bare word true or false.
 */
package unnamed;

/** The values true and false. */
public final class Booleans extends Sexp
{
    public static final Booleans TRUE = new Booleans(true);
    public static final Booleans FALSE = new Booleans(false);

    private Booleans(boolean value)
    {
        this.value = value;
    }

    public final boolean value;

    public final int typeCode()
    {
        return 3;
    }

    public final void appendTo(StringBuffer buf)
    {
        buf.append(value ? "true" : "false");
    }
}
