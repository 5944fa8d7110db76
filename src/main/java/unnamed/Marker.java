package unnamed;

/** Expression marker with depth, index, owner and format flags. */
public final class Marker extends Sexp
{
    /// fields

    public short depth, index;
    public Sexp owner;
    public Sexp expr;
    public short flags;

    /// constructors (Marker-specific)

    public Marker(int depth, int index, Sexp expr, int flags)
    {
        this.depth = (short)depth;
        this.index = (short)index;
        this.expr = expr;
        // A new marker starts with no owner; isUnowned tests identity with NIL.
        owner = Sexp.NIL;
        this.flags = (short)flags;
    }

    /// methods

    /** Formats the marked expression according to the low two bits of the flags. */
    public final String format()
    {
        // Uses the low two bits: 1 gives the expression text, 2 gives formatRest, and 0 or 3 gives
        // the owner's indented form with all the flags as the level.
        switch (flags & 3) {
            case 1:
                return expr.toString();
            case 2:
                return formatRest();
            default:
                return owner.formatIndented(flags);
        }
    }

    public final boolean isUnowned()
    {
        if (owner != Sexp.NIL)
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
        // Parts 0 to 4 form the marker. Index 5 (owner) is reached only by a direct call, so
        // asForm and appendTo leave it out.
        return 5;
    }
    public final Sexp getPart2(int index)
    {
        final Constants cc = (Constants) Dialect.constants;
        switch (index) {
            case 0:
                return cc.symbols[18];
            case 1:
                return new NumberFormula(depth);
            case 2:
                return new NumberFormula(this.index);
            case 3:
                return expr;
            case 4:
                return new NumberFormula(flags);
            case 5:
                return owner;
            default:
                return super.getPart2(index);
        }
    }

    /// Representation ///////////////////////////////////////////////////

    public static Sexp fromForm(CompoundForm expr)
            throws EvalException
    {
        // Reads depth, index, expression and flags from parts 1 to 4. The expression is passed
        // through Spreadsheet.adjustFormula for that depth and index.
        short targetDepth = ((NumberFormula) expr.first()).value;
        short targetIdx = ((NumberFormula) expr.second()).value;
        Sexp selected = Spreadsheet.adjustFormula(expr.third(), targetDepth, targetIdx);
        short flags = ((NumberFormula) expr.getPartValue(4)).value;
        return new Marker(targetDepth, targetIdx, selected, flags);
    }

    public final int hashCode()
    {
        // Places depth in the upper 16 bits and index in the lower bits, e.g. depth 2 and index 3
        // give 131075.
        return depth<<16 | index;
    }

    public final boolean equals(Object value)
    {
        // Markers with the same depth and index are equal whatever their expression; a null
        // argument throws NullPointerException.
        return hashCode() == value.hashCode();
    }
}
