/*
 * Parse error whose message appends the current one-based input line.
 */
package unnamed;

public final class ParseException extends Exception
{
    public ParseException(String msg)
    {
        super(msg+", line: " + (Sexp.lineNo+1));
    }
}
