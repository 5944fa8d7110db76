/*
 * Abstract text value whose subclasses supply getValue. appendTo writes it in double quotes with
 * backslash escapes so the parser can read it back, while appendDisplay and appendIndented write
 * the raw text, the latter ignoring the level.
 */
package unnamed;

/** Text value; prints quoted, displays as plain text. */
public abstract class Atom extends Sexp
{
    public abstract String getValue();

    public int typeCode()
    {
        return 10;
    }

    public void appendTo(StringBuffer buf)
    {
        // Escapes what the parser reads back: \\, \", \n and \t.
        String value = getValue();
        buf.append('"');
        for (int i = 0;  i < value.length();  i++)
        {
            char c = value.charAt(i);
            // A backslash or quote gets its escape backslash here, then falls through to the
            // shared append below for the character itself; newline and tab continue past that
            // append, since their two-character forms replace them.
            if (c == '\\' || c == '"')
                buf.append('\\');
            else if (c == '\n')
            {
                buf.append("\\n");
                continue;
            }
            else if (c == '\t')
            {
                buf.append("\\t");
                continue;
            }
            buf.append(c);
        }
        buf.append('"');
    }

    public void appendDisplay(StringBuffer buffer)
    {
        buffer.append(getValue());
    }

    public void appendIndented(StringBuffer buffer, int level)
    {
        buffer.append(getValue());
    }
}
