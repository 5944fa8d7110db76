/*
 * Atom holding a fixed string value, read back through getValue.
 */
package unnamed;

public final class StringAtom extends Atom
{
    public StringAtom(String value)
    {
        this.value = value;
    }

    private final String value;

    public final String getValue()
    {
        return value;
    }
}
