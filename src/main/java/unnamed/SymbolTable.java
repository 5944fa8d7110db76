package unnamed;

import java.util.Hashtable;

/** Keeps the one Symbol of each name. */
public final class SymbolTable
{
    public static final SymbolTable instance = new SymbolTable();

    static
    {
        // Loading the constants binds the builtins before any symbol is handed out.
        Dialect loaded = Dialect.constants;
    }

    private final Hashtable symbols = new Hashtable(100);

    public final synchronized Symbol intern(String name) throws EvalException
    {
        Symbol sym = (Symbol) symbols.get(name);
        if (sym == null)
        {
            sym = new Symbol(name);
            symbols.put(name, sym);
        }
        return sym;
    }
}
