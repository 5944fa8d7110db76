/*
 * Mutable pair of an index and a size, exposed as three parts with the size symbol as head.
 */
package unnamed;

/** Size of a row or column; hashes and compares by its index. */
public final class LineSize extends Sexp
{
    public LineSize(int index, int size)
    {
        this.index = index;
        this.size = size;
    }

    public int index;
    public int size;

    public final int typeCode()
    {
        return 16;
    }

    public final int hashCode()
    {
        return index;
    }

    /**
     * Equal to any object whose hashCode equals this index. A Hashtable entry keyed by LineSize(3,
     * 40) is therefore found with LineSize(3, 0), whatever the size. A null argument throws
     * NullPointerException.
     */
    public final boolean equals(Object value)
    {
        return hashCode() == value.hashCode();
    }

    public final int length()
    {
        return 3;
    }
    public final Sexp getPart(int index)
    {
        switch (index) {
            case 0: return ((Constants) Dialect.constants).symbols[35];
            case 1: return new NumberFormula(this.index);
            case 2: return new NumberFormula(size);
            default: return super.getPart(index);
        }
    }
}
