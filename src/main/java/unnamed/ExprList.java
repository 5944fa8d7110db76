package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/** Plain list of expressions; prints as (a b c). */
public final class ExprList extends Sexp
{
    public ExprList(Sexp[] items)
    {
        this.items = items;
    }

    /** All parts of the form, head first (a quoted form). */
    public ExprList(CompoundForm form)
    {
        this(form, 0, form.length());
    }

    /** Parts from to to-1 of the form. */
    public ExprList(CompoundForm form, int from, int to)
    {
        items = new Sexp[to - from];
        for (int i = from;  i < to;  i++)
            items[i - from] = form.getPart(i);
    }

    /** The values of the table. */
    public ExprList(Hashtable table)
    {
        items = new Sexp[table.size()];
        Enumeration iter = table.elements();
        for (int i = 0;  iter.hasMoreElements();  i++)
            items[i] = (Sexp) iter.nextElement();
    }

    /// fields
    public final Sexp[] items;

    /// methods

    /** Each item keyed by itself; a form item is first rebuilt by fromForm. */
    public final Hashtable toTable() throws EvalException
    {
        Hashtable table = Sexp.newTable(items.length);
        for (int i = 0;  i < items.length;  i++)
        {
            Sexp item = items[i];
            if (item instanceof CompoundForm)
                item = Sexp.fromForm((CompoundForm) item);
            table.put(item, item);
        }
        return table;
    }

    public final short getInt(int index)
    {
        return ((NumberFormula) items[index]).value;
    }

    public final int typeCode()
    {
        return 5;
    }

    public final Sexp withRange(int rdiff, int cdiff)
    {
        Sexp[] moved = move(items, 0, false, 0, 0, rdiff, cdiff);
        return (moved == null) ? this : new ExprList(moved);
    }

    public final Sexp withBox(int fromRow, int fromCol, int rdiff, int cdiff)
    {
        Sexp[] moved = move(items, 0, true, fromRow, fromCol, rdiff, cdiff);
        return (moved == null) ? this : new ExprList(moved);
    }

    /**
     * Moves items from start on by withBox (box true) or withRange; gives the new array, or null
     * when no item changed.
     */
    static Sexp[] move(Sexp[] items, int start, boolean box, int fromRow, int fromCol, int rdiff, int cdiff)
    {
        Sexp[] res = new Sexp[items.length];
        boolean same = true;
        for (int i = 0;  i < items.length;  i++)
        {
            Sexp item = items[i];
            if (i >= start)
                item = box ? item.withBox(fromRow, fromCol, rdiff, cdiff) : item.withRange(rdiff, cdiff);
            if (item != items[i])
                same = false;
            res[i] = item;
        }
        return same ? null : res;
    }

    /// representation

    public final void appendTo(StringBuffer buf)
    {
        // A list that starts with a symbol is quoted, so that it does not read back as a form.
        if (items.length > 0 && items[0] instanceof Symbol)
            buf.append('\'');
        appendItems(items, buf);
    }

    /** Prints the items as (a b c). */
    static void appendItems(Sexp[] items, StringBuffer buf)
    {
        buf.append('(');
        for (int i = 0;  i < items.length;  i++)
        {
            if (i > 0)
                buf.append(' ');
            items[i].appendTo(buf);
        }
        buf.append(')');
    }
}
