package unnamed;

/** Pairs a marker with an offset. */
public final class Binding
{
    /**
     * Plain holder with public, mutable fields.
     */
    public Marker location;
    public int offset;

    public Binding(Marker location, int offset)
    {
        this.location = location;
        this.offset = offset;
    }
}
