package unnamed;

/** Pairs a cell with its recalculation level. */
public final class Binding
{
    /**
     * Plain holder with public, mutable fields.
     */
    public Marker location;
    public int level;

    public Binding(Marker location, int level)
    {
        this.location = location;
        this.level = level;
    }
}
