package unnamed;

/** A cell: its row and column, formula, value and format flags. */
public final class Marker extends Sexp
{
    /// fields

    public short row, col;
    public Sexp value;
    public Sexp expr;
    public short flags;

    /// constructors (Marker-specific)

    public Marker(int row, int col, Sexp expr, int flags)
    {
        this.row = (short)row;
        this.col = (short)col;
        this.expr = expr;
        // A new cell starts with no value; isBlank tests identity with NIL.
        value = Sexp.NIL;
        this.flags = (short)flags;
    }

    /// methods

    /** Formats the marked expression according to the low two bits of the flags. */
    public final String format()
    {
        // Uses the low two bits: 1 gives the expression text, 2 gives formatRest, and 0 or 3 gives
        // the value's indented form with all the flags as the level.
        switch (flags & 3) {
            case 1:
                return expr.toString();
            case 2:
                return formatRest();
            default:
                return value.formatIndented(flags);
        }
    }

    public final boolean isBlank()
    {
        if (value != Sexp.NIL)
            return false;
        return true;
    }

    private boolean isInlineType()
    {
        // Expressions with these type codes print inline after '='; other codes use the indented
        // form.
        switch (expr.typeCode()) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                return true;
            default:
                return false;
        }
    }

    /** Short representation: '=' and the displayed expression for some types, else the indented form. */
    public final String formatRest()
    {
        StringBuffer buffer = new StringBuffer(40);
        if (isInlineType())
        {
            buffer.append('=');
            expr.appendDisplay(buffer);
        }
        else
            expr.appendIndented(buffer, flags);
        return buffer.toString();
    }

    public final int typeCode()
    {
        return 14;
    }

    /// Access ///////////////////////////////////////////////////

    public final int length()
    {
        // Parts 0 to 4 form the cell. Index 5 (value) is reached only by a direct call, so
        // asForm and appendTo leave it out.
        return 5;
    }
    public final Sexp getPart(int index)
    {
        switch (index) {
            case 0:
                return ((Constants) Dialect.constants).symbols[18];
            case 1:
                return new NumberFormula(row);
            case 2:
                return new NumberFormula(col);
            case 3:
                return expr;
            case 4:
                return new NumberFormula(flags);
            case 5:
                return value;
            default:
                return super.getPart(index);
        }
    }

    /// Representation ///////////////////////////////////////////////////

    public static Sexp fromForm(CompoundForm expr)
            throws EvalException
    {
        // Reads row, column, expression and flags from parts 1 to 4. The expression is passed
        // through Spreadsheet.adjustFormula for that row and column.
        short row = ((NumberFormula) expr.first()).value;
        short col = ((NumberFormula) expr.second()).value;
        Sexp form = Spreadsheet.adjustFormula(expr.third(), row, col);
        short flags = ((NumberFormula) expr.getPartValue(4)).value;
        return new Marker(row, col, form, flags);
    }

    public final int hashCode()
    {
        // Places the row in the upper 16 bits and the column in the lower bits, e.g. row 2 and column 3
        // give 131075.
        return row<<16 | col;
    }

    public final boolean equals(Object value)
    {
        // Cells with the same row and column are equal whatever their expression; a null
        // argument throws NullPointerException.
        return hashCode() == value.hashCode();
    }
}
