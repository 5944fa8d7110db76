package unnamed;

/** The target cell reads the range from (minRow, minCol) to (maxRow, maxCol). */
public final class Dependency
{
    public Dependency(int minRow, int minCol, int maxRow, int maxCol, int targetRow, int targetCol)
    {
        this.minRow = minRow;
        this.minCol = minCol;
        this.maxRow = maxRow;
        this.maxCol = maxCol;
        this.targetRow = targetRow;
        this.targetCol = targetCol;
    }

    public int minRow, minCol, maxRow, maxCol, targetRow, targetCol;
}
