/*
 * Fills a table of 81 slots, of which only seven are set, with interned symbols that other classes
 * read by index (19 ref, 34 keyword, 35 size, 63 cons). It then binds each name in Builtins.NAMES
 * to a Builtins whose op is that name's position.
 */
package unnamed;

/** The symbols the code reads by index, and the builtins bound to their names. */
public final class Constants extends Dialect
{
    public final Symbol[] symbols = new Symbol[81];

    Constants()
    {
        try
        {
            SymbolTable table = SymbolTable.instance;
            symbols[17] = table.intern("sheet");
            symbols[18] = table.intern("cell");
            symbols[19] = table.intern("ref");
            symbols[34] = table.intern("keyword");
            symbols[35] = table.intern("size");
            symbols[63] = table.intern("cons");
            symbols[80] = table.intern("list");
            for (int op = 0;  op < Builtins.NAMES.length;  op++)
                table.intern(Builtins.NAMES[op]).assign(new Builtins(op));
        }
        catch (EvalException ex)
        {
            throw new IllegalStateException(ex.getMessage());
        }
    }
}
