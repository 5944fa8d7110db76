/*
 * Holds a keyword's text and exposes it as two parts: part 0 is the keyword symbol from Constants
 * slot 34, and part 1 is the text wrapped in a new RealAtom.
 */
package unnamed;

/** Keyword; prints as (keyword text). */
public final class Keyword extends Sexp
{
    public Keyword(String text)
    {
        this.text = text;
    }

    public final String text;

    public final int typeCode()
    {
        return 13;
    }

    public final int length()
    {
        return 2;
    }
    public final Sexp getPart(int index)
    {
        switch (index) {
            case 0: return ((Constants) Dialect.constants).symbols[34];
            case 1: return new RealAtom(text);
            default: return super.getPart(index);
        }
    }
}
