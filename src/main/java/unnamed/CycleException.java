/*
 * Checked exception carrying a fixed message about cyclic references between cells.
 */
package unnamed;

public final class CycleException extends Exception
{
    public CycleException()
    {
        super("cyclic reference between cells");
    }
}
