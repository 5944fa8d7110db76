package unnamed;

/** Reads the text typed into a cell. */
public class Parsers
{
    public static Parsers current = new Parsers();

    /** '=' and a formula, a number, or else a text. */
    public Sexp parseFormula(String text) throws FormatException
    {
        try
        {
            if (text.startsWith("="))
                return Sexp.parseOne(text.substring(1));
            if (isNumber(text))
                return Sexp.parseOne(text);
        }
        catch (ParseException ex)
        {
            throw new FormatException(ex.getMessage());
        }
        return new StringAtom(text);
    }

    /** '-', digits, then '.' and digits, or 'L', as the parser reads numbers. */
    private static boolean isNumber(String text)
    {
        int len = text.length();
        int i = text.startsWith("-") ? 1 : 0;
        int start = i;
        while (i < len && Character.isDigit(text.charAt(i)))
            i++;
        if (i == start)
            return false;
        if (i == len - 1 && text.charAt(i) == 'L')
            return true;
        if (i < len && text.charAt(i) == '.')
        {
            int dot = ++i;
            while (i < len && Character.isDigit(text.charAt(i)))
                i++;
            return i > dot && i == len;
        }
        return i == len;
    }
}
