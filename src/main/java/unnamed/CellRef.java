package unnamed;

/** Reference to a cell or a range of the shown sheet; flag 0x10 registers no dependency. */
public final class CellRef extends Sexp
{
    public CellRef(int row1, int col1, int row2, int col2, int flags)
    {
        this.row1 = (short) row1;
        this.col1 = (short) col1;
        this.row2 = (short) row2;
        this.col2 = (short) col2;
        this.flags = (short) flags;
    }

    /// fields
    public final short row1, col1, row2, col2, flags;

    /// methods

    /** The value of the cell, or for a range a list of the values row by row. */
    public final Sexp evaluate()
    {
        Spreadsheet sheet = Interpreter.instance.sheet;
        if (row1 == row2 && col1 == col2)
            return sheet.getValue(row1, col1);
        Sexp[] values = new Sexp[(row2 - row1 + 1) * (col2 - col1 + 1)];
        int i = 0;
        for (int row = row1;  row <= row2;  row++)
            for (int col = col1;  col <= col2;  col++)
                values[i++] = sheet.getValue(row, col);
        return new ExprList(values);
    }

    /** Moved by rdiff rows and cdiff columns. */
    public final Sexp withRange(int rdiff, int cdiff)
    {
        if (rdiff == 0 && cdiff == 0)
            return this;
        return new CellRef(row1 + rdiff, col1 + cdiff, row2 + rdiff, col2 + cdiff, flags);
    }

    /** Rows at or after fromRow move by rdiff, columns at or after fromCol by cdiff. */
    public final Sexp withBox(int fromRow, int fromCol, int rdiff, int cdiff)
    {
        CellRef res = new CellRef(shift(row1, fromRow, rdiff), shift(col1, fromCol, cdiff),
                                  shift(row2, fromRow, rdiff), shift(col2, fromCol, cdiff), flags);
        if (res.row1 == row1 && res.col1 == col1 && res.row2 == row2 && res.col2 == col2)
            return this;
        return res;
    }

    private static int shift(int line, int from, int diff)
    {
        return (line >= from) ? line + diff : line;
    }

    public final int typeCode()
    {
        return 11;
    }

    /// Access ///////////////////////////////////////////////////

    public final int length()
    {
        return 6;
    }
    public final Sexp getPart(int index)
    {
        switch (index) {
            case 0: return ((Constants) Dialect.constants).symbols[19];
            case 1: return new NumberFormula(row1);
            case 2: return new NumberFormula(col1);
            case 3: return new NumberFormula(row2);
            case 4: return new NumberFormula(col2);
            case 5: return new NumberFormula(flags);
            default: return super.getPart(index);
        }
    }
}
