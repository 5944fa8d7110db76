package unnamed;

/** The language's constants. */
public class Dialect
{
    public static Dialect constants = new Constants();
}
