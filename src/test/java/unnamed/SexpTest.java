/*
 * Checks the reader and printer of s-expressions: parsing each literal kind, error messages,
 * print-then-parse round trips, loading class-path resources, rebuilding tagged forms with
 * fromForm, and coercion between type codes. Most cases are table driven, pairing an input text
 * with the expected code, class or printed form by index.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;

import org.junit.Test;

public class SexpTest
{
    @Test
    public void parsesEveryKindOfValue() throws Exception
    {
        // The string literal holds an escaped backslash, quote, newline and tab; the line comment
        // after false yields no item, leaving eleven.
        ExprList all = Sexp.parseAll("12 12L 1.5 \"a\\\\b\\\"c\\n\\t\" name nil true false ; comment\n"
                                     + "(1 2) (f 1) '(a b)");
        // A list headed by a symbol, (f 1), gets code 4, while (1 2) and the quoted '(a b) both
        // get 5, the latter an ExprList of its two items; 7, 8 and 9 are also the codes coerce
        // takes below.
        int[] types = { 7, 8, 9, 10, 2, 1, 3, 3, 5, 4, 5 };
        assertEquals(types.length, all.items.length);
        for (int i = 0;  i < types.length;  i++)
            assertEquals("item " + i, types[i], all.items[i].typeCode());
        assertEquals(12, ((NumberFormula) all.items[0]).value);
        assertEquals(12L, ((LongAtom) all.items[1]).value);
        // The real number keeps its text, "1.5", as its value.
        assertEquals("1.5", ((RealAtom) all.items[2]).value);
        assertEquals("a\\b\"c\n\t", ((Atom) all.items[3]).getValue());
        // Symbols are interned, so the parsed name is the same object the symbol table returns.
        assertSame(SymbolTable.instance.intern("name"), all.items[4]);
        assertSame(Sexp.NIL, all.items[5]);
        assertSame(Booleans.TRUE, all.items[6]);
        assertEquals(2, ((ExprList) all.items[10]).items.length);
    }

    @Test
    public void parseErrorNamesItsLine()
    {
        try
        {
            Sexp.parseAll("(a\n(b)\n(c");
            fail();
        }
        catch (ParseException ex)
        {
            assertTrue(ex.getMessage(), ex.getMessage().endsWith("line: 3"));
        }
        // 70000 without an L suffix, and a lone minus sign inside a list, are both rejected as
        // numbers.
        String[] numbers = { "70000", "(1 -)" };
        for (int i = 0;  i < numbers.length;  i++)
            try
            {
                Sexp.parseOne(numbers[i]);
                fail(numbers[i]);
            }
            catch (ParseException ex)
            {
                assertTrue(ex.getMessage(), ex.getMessage().startsWith("Bad number <"));
            }
    }

    @Test
    public void everyValuePrintsAsTextThatParsesBack() throws Exception
    {
        String[] texts = { "-7", "123456789L", "2.25", "\"say \\\"hi\\\"\\n\\\\\"", "sym", "nil", "true",
                           "(1 \"x\" (2))", "'(a (b c) '(d))", "(add 1 (mul 2 3))", "(ref 1 2 3 4 0)",
                           "(cons 1 2)", "(keyword 1.5)", "(size 3 200)", "(cell 1 2 (ref 0 0 0 0 16) 1)" };
        for (int i = 0;  i < texts.length;  i++)
        {
            Sexp value = Sexp.parseOne(texts[i]);
            // Items after index 9 (ref, cons, keyword, size, cell) print back as written only once
            // fromForm has rebuilt them; the earlier ones print as parsed.
            if (value instanceof CompoundForm && i > 9)
                value = Sexp.fromForm((CompoundForm) value);
            assertEquals(texts[i], value.toString());
            assertEquals(texts[i], Sexp.parseOne(value.toString()).toString());
        }
        // display and formatIndented give a string's raw characters and nil as empty text, unlike
        // toString.
        Sexp text = new StringAtom("two\nlines");
        assertEquals("two\nlines", text.display());
        assertEquals("two\nlines", text.formatIndented(0));
        assertEquals("", Sexp.NIL.display());
        assertEquals("", Sexp.NIL.formatIndented(0));
    }

    @Test(timeout = 10000)
    public void loadFileReadsAResourceAndMissingFileThrows() throws Exception
    {
        ExprList exprs = Sexp.loadFile("/sample.lisp");
        assertEquals("((add 1 2) \"done\")", exprs.toString());
        // big.lisp is written beside sample.lisp in the resource folder so loadFile can reach it
        // as /big.lisp; its 2000 lines must load within the ten-second timeout.
        File big = new File(new File(SexpTest.class.getResource("/sample.lisp").toURI()).getParent(), "big.lisp");
        Writer out = new FileWriter(big);
        for (int i = 0;  i < 2000;  i++)
            out.write("(add 1 2)\n");
        out.close();
        assertEquals(2000, Sexp.loadFile("/big.lisp").items.length);
        try
        {
            Sexp.loadFile("/missing.lisp");
            fail();
        }
        catch (ParseException ex)
        {
            // A missing resource surfaces as a ParseException carrying the path.
            assertTrue(ex.getMessage().startsWith("resource file </missing.lisp> not found"));
        }
    }

    @Test
    public void fromFormRebuildsTaggedForms() throws Exception
    {
        // The leading symbol picks the class fromForm builds; list gives a plain ExprList that
        // prints without its tag.
        String[] texts = { "(ref 0 1 2 3 0)", "(cons 1)", "(keyword 2.5)", "(sheet \"t\" () () ())",
                           "(size 1 100)", "(cell 0 0 5 0)", "(list 1 2)" };
        Class[] classes = { CellRef.class, ConsForm.class, Keyword.class, Spreadsheet.class,
                            LineSize.class, Marker.class, ExprList.class };
        for (int i = 0;  i < texts.length;  i++)
            assertEquals(classes[i], Sexp.fromForm((CompoundForm) Sexp.parseOne(texts[i])).getClass());
        assertEquals("(1 2)", Sexp.fromForm((CompoundForm) Sexp.parseOne("(list 1 2)")).toString());
    }

    @Test
    public void coerceGivesZerosForNilAndTextForAnyValue() throws Exception
    {
        // coerce on nil returns shared zero instances for codes 7, 8 and 9, coerce to 10 turns any
        // value into a string of its printed form, and a code 7 value is refused as code 8.
        assertSame(NumberFormula.INSTANCE, Sexp.NIL.coerce(7));
        assertSame(LongAtom.INSTANCE, Sexp.NIL.coerce(8));
        assertSame(RealAtom.INSTANCE, Sexp.NIL.coerce(9));
        assertEquals("\"(1 2)\"", Sexp.parseOne("(1 2)").coerce(10).toString());
        try
        {
            new NumberFormula(3).coerce(8);
            fail();
        }
        catch (EvalException ex)
        {
            assertTrue(ex.getMessage().startsWith("cannot convert type 7 to 8"));
        }
    }
}
