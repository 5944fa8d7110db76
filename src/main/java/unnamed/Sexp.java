/*
 * Base expression type. Its default behaviour is that subclasses evaluate to themselves, have no
 * parts and print as a form, as nil or as their class name. It also has static factories that pick
 * a form class by arity, a reverse mapping from tagged forms back to objects, and a
 * recursive-descent parser. The parser keeps its position, buffer and line count in static fields;
 * parseAll and parseOne are synchronized, which serialises parses that go through them. Printing
 * goes through asForm, which builds a form from length and getPart, so a subclass that overrides
 * those two methods prints as a head followed by its parts.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

////////////////////////////////////////////////////////////////

public class Sexp
{
    /// constants

    public static final Sexp NIL = new Sexp();
    /**
     * Shared empty list returned by makeList when there are no items.
     */
    public static final ExprList EMPTY = new ExprList(new Sexp[0]);

    /// methods

    /** Evaluates this expression; by default returns itself. */
    public Sexp evaluate()
            throws EvalException
    {
        return this; //default
    }

    public Sexp force()
            throws EvalException
    {
        // By default forcing is the same as evaluating; TaskRunner and ParallelAssign call force
        // rather than evaluate.
        return evaluate(); //default
    }

    /** Returns this expression; by default no range is kept. */
    public Sexp withRange(int rdiff, int cdiff)
    {
        return this; //default
    }

    /** Returns this expression; by default no box is kept. */
    public Sexp withBox(int fromRow, int fromCol, int rdiff, int cdiff)
    {
        return this;
    }

    public int typeCode()
    {
        return 1; //default
    }

    /** Converts the string to bytes in the platform's default encoding. */
    public static final byte[] toBytes(String value)
    {
        // A null argument is rejected with IllegalArgumentException instead of failing later.
        if (value == null)
            throw new IllegalArgumentException();
        return value.getBytes();
    }

    /** Converts bytes in the platform's default encoding to a string. */
    public static final String fromBytes(byte[] bytes, int start, int len)
    {
        if (bytes == null)
            throw new IllegalArgumentException();
        // start and len select a slice of bytes; loadFile passes 0 and the number of bytes
        // actually read.
        return new String(bytes, start, len); //default
    }

    public static final Hashtable newTable(int size)
    {
        return new Hashtable(size);
    }

    /** Converts this expression to the given type code (7, 8 and 9 only for nil; 10 gives a string atom). */
    public Sexp coerce(int expectedType) throws EvalException
    {
        // Nil is checked first, so nil.coerce(10) returns nil itself rather than a string atom.
        // Nil maps to the shared INSTANCE of the matching class for codes 7, 8 and 9; for any
        // other code it comes back unchanged. A non-nil value converts only to code 10, via its
        // toString text; every other request throws EvalException.
        if (this == NIL)
        {
            switch (expectedType)
            {
                case 7: return NumberFormula.INSTANCE;
                case 8: return LongAtom.INSTANCE;
                case 9: return RealAtom.INSTANCE;
                default: return this;
            }
        }
        else if (expectedType == 10)
            return new StringAtom(toString()); //default
        throw new EvalException("cannot convert type "+typeCode()+" to "+expectedType, this);
    }

    ///////////////////////////////////////////////////
    /// (maybe) formula methods

    public CompoundForm asForm()
    {
        // A length of 0 means the value is not a form, and the null result tells appendTo to use
        // its fallback text. For example, Marker reports length 5, so parts 1 to 4 become the four
        // arguments, and part 0 must be a Symbol that becomes the head.
        int size = length();
        if (size == 0)
            return null;

        Sexp[] args = new Sexp[size-1];
        for (int i = 1;  i < size;  i++)
            args[i-1] = getPart(i);
        try { return new NaryForm((Symbol) getPart(0), args); }
        catch (ClassCastException ex)
        {
            // A non-Symbol head is reported as a broken getPart(0) override rather than a
            // ClassCastException.
            throw new IllegalArgumentException("wrong getPart(0) implementation");
        }
    }

    /// access ////////////////////////////////////////

    public int length()
    {
        // Returning 0 makes asForm return null, so a plain Sexp prints as nil or as its class
        // name.
        return 0; //default
    }

    public Sexp getPart(int index)
            throws IllegalArgumentException
    {
        // Reached only if a subclass reports a positive length without overriding getPart.
        throw new IllegalArgumentException("Wrong call of getPart()");
    }

    /// representation

    public void appendTo(StringBuffer buf)
    {
        // Anything that converts to a form prints as that form; otherwise NIL prints as "nil" and
        // other values as the class name in angle brackets.
        CompoundForm f = asForm();
        if (f != null)
            f.appendTo(buf); //form
        else if (this == NIL)
            buf.append("nil");
        else
        {
            buf.append('<');
            buf.append(getClass().getName());
            buf.append('>');
        }
    }

    public void appendDisplay(StringBuffer buffer)
    {
        // Unlike appendTo, nil adds nothing here, so display() of nil is an empty string.
        if (this == NIL)
            return;
        appendTo(buffer);
    }

    public void appendIndented(StringBuffer buffer, int level)
    {
        // The level is ignored by default; nil again appends nothing.
        if (this == NIL)
            return;
        appendTo(buffer);
    }

    public final String display()
    {
        StringBuffer buffer = new StringBuffer();
        appendDisplay(buffer);
        return buffer.toString();
    }

    public final String formatIndented(int level)
    {
        StringBuffer buffer = new StringBuffer();
        appendIndented(buffer, level);
        return buffer.toString();
    }

    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        appendTo(buf);
        return buf.toString();
    }

    /** Binds this expression to the given symbol; by default returns itself. */
    public Sexp bind(Symbol env)
            throws EvalException
    {
        return this; //default
    }

    ///////////////////////////////////////////////////
    /// operators

    public static CompoundForm makeForm(Sexp[] parts) throws ClassCastException
    {
        // parts[0] must be a Symbol, otherwise the cast throws ClassCastException as declared.
        // Sizes 1 to 4 choose a fixed-arity class; from 5 parts up, the arguments are copied into
        // an NaryForm, so 6 parts give an args array of length 5.
        if (parts == null)
            throw new IllegalArgumentException();
        int size = parts.length;
        if (size == 0)
            throw new IllegalArgumentException();
        Symbol head = (Symbol) parts[0];

        if (size == 1)
            return new UnaryForm(head);
        else if (size == 2)
            return new BinaryForm(head, parts[1]);
        else if (size == 3)
            return new TernaryForm(head, parts[1], parts[2]);
        else if (size == 4)
            return new QuaternaryForm(head, parts[1], parts[2], parts[3]);

        Sexp[] args = new Sexp[size-1];
        for (int i = 1;  i < size;  i++)
            args[i-1] = parts[i];
        return new NaryForm(head, args);
    }

    public static Sexp makeList(Sexp[] items)
    {
        // A Symbol in the first slot makes the items a form, so (f 1) becomes a form and (1 2) a
        // plain ExprList.
        if (items.length == 0)
            return EMPTY;
        else if (items[0] instanceof Symbol)
            return makeForm(items);
        else //normal list
            return new ExprList(items);
    }

    public static Sexp fromForm(CompoundForm expr) throws EvalException
    {
        // The head is compared by reference against entries of the shared symbol table, and each
        // branch rebuilds a different object from the remaining parts. Numeric fields are read
        // through getPartValue and cast to NumberFormula, so a non-numeric part throws
        // ClassCastException. length counts the head, so in the symbols[63] branch a length above
        // 2 means there are two arguments.
        int len = expr.length();

        if (expr.head == ((Constants) Dialect.constants).symbols[19])
            return new CellRef(((NumberFormula)expr.getPartValue(1)).value, ((NumberFormula)expr.getPartValue(2)).value, ((NumberFormula)expr.getPartValue(3)).value, ((NumberFormula)expr.getPartValue(4)).value, ((NumberFormula)expr.getPartValue(5)).value);
        else if (expr.head == ((Constants) Dialect.constants).symbols[63])
        {
            if (expr.length() > 2)
                return new ConsForm(expr.first(), expr.second());
            else
                return new ConsForm(expr.first());
        }
        else if (expr.head == ((Constants) Dialect.constants).symbols[34])
            return new Keyword(((RealAtom) expr.first()).value);
        else if (expr.head == ((Constants) Dialect.constants).symbols[17])
            return Spreadsheet.fromTree(expr);
        else if (expr.head == ((Constants) Dialect.constants).symbols[35])
            return new LineSize(expr.intPart(1), expr.intPart(2));
        else if (expr.head == ((Constants) Dialect.constants).symbols[18])
            return Marker.fromForm(expr);
        else if (expr.head == ((Constants) Dialect.constants).symbols[80])
            return new ExprList(expr, 1, len);
        else
            throw new IllegalArgumentException("Wrong call of toList()");
    }

    public ExprList asList()
    {
        // By default a value cannot be viewed as a list.
        throw new IllegalArgumentException();
    }

    ///////////////////////////////////////////////////
    /// parsing

    private static int pos; //current scan position
    /**
     * The input buffer; it is non-null only during a parse and is released in finally afterwards.
     */
    private static char[] chars;

    /**
     * Zero-based count of newlines consumed so far; ParseException adds 1 when reporting it.
     */
    public static int lineNo;

    private static char nextNonSpace()
    {
        // Skips spaces, tabs, CR and LF, counting each LF, then moves pos past the returned
        // character. Callers that only peek step pos back by one. At the end of the input the zero
        // sentinel is returned, and pos then points at the second zero.
        char c;
        for (;;)
        {
            c = chars[pos];
            if ((c != '\n') && (c != '\r') && (c != '\t') && (c != ' '))
                break;
            if (c == '\n')
                lineNo++;
            pos++;
        }
        pos++;
        return c;
    }

    private static char nextToken()
    {
        // A ';' starts a comment that runs to the end of the line. The inner loop stops on the
        // line end without consuming it, so the next nextNonSpace call counts that newline. The
        // loop also stops on the zero sentinel.
        char c;
        while ((c = nextNonSpace()) == ';')
        { //skip commented line
            while ((c = chars[pos]) != '\n' && c != '\r' && c != 0)
            {
                if (c == '\n')
                    lineNo++;
                pos++;
            }
        }
        return c;
    }

    private static boolean isSymbolChar(char c)
    {
        // Accepts ASCII letters and every character at or above '_', which includes lowercase
        // letters, backquote, braces, '|', '~' and all non-ASCII characters. '-' and digits are
        // below '_', so they cannot start a symbol.
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c >= '_';
    }

    private static void setInput(String str)
    {
        // Two trailing zeros act as end markers: after nextNonSpace returns the first zero, a
        // further read at pos still stays inside the array.
        final int size = str.length();
        chars = new char[size+2];
        str.getChars(0, size, chars, 0);
        chars[size] = 0;
        chars[size+1] = 0;
        pos = 0;
        lineNo = 0;
    }

    public static synchronized ExprList parseAll(String str)
            throws ParseException
    {
        setInput(str);
        Vector exprs = new Vector();
        try
        {
            // Each loop peeks for the end marker and, if more input follows, steps back so
            // parseExpr sees the token's first character.
            while (nextToken() != 0)
            {
                pos--;
                exprs.addElement(parseExpr());
            }
            return new ExprList(toArray(exprs));
        }
        finally
        {
            // The buffer is dropped even when parsing throws.
            chars = null;
        }
    }

    public static synchronized Sexp parseOne(String str)
            throws ParseException
    {
        setInput(str);
        try
        {
            // Only the first expression is parsed; any text after it is ignored.
            return parseExpr();
        }
        finally
        {
            chars = null;
        }
    }

    /** Loads and parses all expressions of a resource file. */
    public static ExprList loadFile(String filename)
            throws ParseException
    {
        // The resource is looked up through the Sexp class, so a name starting with '/' is taken
        // from the root of the application's resources.
        InputStream in = NIL.getClass().getResourceAsStream(filename);
        if (in == null)
            throw new ParseException("resource file <"+filename+"> not found");
        // The whole file is read into a 15360-byte buffer that doubles whenever it is full.
        byte[] buf = new byte[15360];
        try
        {
            int n = 0;
            int total = 0;
            do
            {
                // n starts at 0 and is added to total only after a successful read; -1 ends the
                // loop before being added. When total reaches the buffer length, the buffer
                // doubles before the next read, so a read never gets zero space. For example, a
                // file of exactly 15360 bytes fills the buffer, which grows to 30720, and the next
                // read returns -1.
                total += n;
                if (total == buf.length)
                {
                    byte[] bigger = new byte[buf.length*2];
                    System.arraycopy(buf, 0, bigger, 0, total);
                    buf = bigger;
                }
                n = in.read(buf, total, buf.length-total);
            } while (n != -1);
            return parseAll(fromBytes(buf, 0, total));
        }
        catch (IOException ex)
        {
            throw new ParseException("i/o error while reading file <"+filename+">");
        }
        finally
        {
            // Errors while closing are ignored so that they do not replace the result or the
            // original exception.
            try { in.close(); } catch (Exception ioex) { }
        }
    }

    public static Sexp[] toArray(Vector source)
    {
        int size = source.size();
        // Every element must be a Sexp, otherwise the cast throws ClassCastException.
        Sexp[] items = new Sexp[size];
        for (int i = 0;  i < size;  i++)
            items[i] = (Sexp) source.elementAt(i);
        return items;
    }

    private static Sexp parseExpr() throws ParseException
    {
        int type;
        // A quote must be followed by a datum of type code 4, which is wrapped in an ExprList, or
        // of type code 5, which is returned unchanged. Anything else, such as a quoted symbol, is
        // rejected.
        char c = nextToken();
        if (c == '\'')
        { // quoted list
            Sexp expr = parseDatum();
            type = expr.typeCode();
            if (type == 4)
                return new ExprList((CompoundForm) expr);
            else if (type == 5)
                return expr;
            throw new ParseException("quote is supported only for lists");
        }
        // Without a quote, the character is pushed back so that parseDatum reads it again.
        pos--;
        return parseDatum();
    }

    private static Sexp parseDatum()
            throws ParseException
    {
        char c = nextToken();

        if (c == '(')
        {
            final Vector items = new Vector(4);

            // Elements are read with parseExpr, so quotes may appear inside lists. Reaching the
            // zero sentinel before ')' means the list was never closed, and the message quotes the
            // first element to help locate it.
            while ((c = nextToken()) != ')')
            { //loop
                if (c == 0)
                {
                    String msg = "missing closing ')'";
                    if (items.size() > 0)
                        msg += " for '" + ((Sexp)items.elementAt(0)).toString();
                    throw new ParseException(msg);
                }
                // Pushes back the element's first character, which nextToken has already consumed.
                pos--;

                items.addElement(parseExpr());
            }
            return makeList(toArray(items));
        }
        else if (c == '"')
        { //string constant
            StringBuffer buf = new StringBuffer(20);
            // Characters are read raw up to the closing quote. For escapes, a doubled backslash
            // gives one backslash, \" a quote, \t a tab and \n a newline. Any other escape keeps
            // both characters, so \x stays as the two characters backslash and x.
            while ((c = chars[pos]) != '\"')
            {
                if (c == 0)
                    throw new ParseException("missing trailing \" in string constant");
                pos++;
                if (c == '\n')
                    lineNo++;
                if (c == '\\')
                {
                    c = chars[pos++];
                    switch (c) {
                        case '\\':
                            debugPrint("ku1");
                            break;
                        case '\"':
                            c = '\"';
                            break;
                        case 't':
                            c = '\t';
                            break;
                        case 'n':
                            c = '\n';
                            break;
                        default:
                            buf.append('\\');
                    }
                }
                buf.append(c);
            }
            // Moves past the closing quote.
            pos++;
            return new StringAtom(buf.toString());
        }
        else if (c == '-' || Character.isDigit(c))
        {
            StringBuffer buf = new StringBuffer(20);
            buf.append(c);
            // The token takes digits and dots after its first character. Any dot makes it a
            // RealAtom, and a trailing L makes it a long and is consumed. Otherwise
            // Short.parseShort is used, so 40000, or a lone "-", ends in "Bad number".
            boolean floatPoint = false;
            while (Character.isDigit((c = chars[pos])) || c == '.')
            {
                if (c == '.')
                    floatPoint = true;
                buf.append(c);
                pos++;
            }
            String value = buf.toString();
            try
            {
                if (floatPoint)
                    return new RealAtom(value);
                else if (c == 'L')
                {
                    pos++;
                    return new LongAtom(Long.parseLong(value));
                }
                else
                    return NumberFormula.of(Short.parseShort(value));
            }
            catch (NumberFormatException ex)
            {
                throw new ParseException("Bad number <" + value + ">");
            }
        }
        else if (isSymbolChar(c) || c == '$')
        {
            // After the first character, the name may also contain '.', '-', '$' and digits. The
            // names nil, true and false map to constants, and every other name is interned, so
            // equal names give the same Symbol object.
            StringBuffer buf = new StringBuffer(20);
            buf.append(c);
            while (isSymbolChar(c = chars[pos]) || c == '_' || c == '.' || c == '-' || c == '$' || Character.isDigit(c))
            {
                buf.append(c);
                pos++;
            }
            String name = buf.toString();
            if (name.equals("nil"))  // e.g. (< 3 nil)
                return NIL;
            else if (name.equals("true"))
                return Booleans.TRUE;
            else if (name.equals("false"))
                return Booleans.FALSE;
            else
            {
                try
                {
                    return SymbolTable.instance.intern(name);
                }
                catch (EvalException ex)
                {
                    throw new ParseException("Cannot initiate name <" + name + ">: " + ex.getMessage());
                }
            }
        }
        else
            throw new ParseException("Unexpected character <" + c + ">");
    }

    ///////////////////////////////////////////////////

    public static final void debugPrint(String str)
    {
        // Each message goes both to the interpreter log and to standard output.
        Interpreter.log(str);
        System.out.println(str);
    }
}
