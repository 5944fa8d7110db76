/*
 * Checked exception carrying a message; Parsers wraps parse errors in it.
 */
package unnamed;

public final class FormatException extends Exception
{
    public FormatException(String msg)
    {
        super(msg);
    }
}
