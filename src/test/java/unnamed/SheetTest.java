/*
 * Exercises evaluation and the Spreadsheet model: function calls, defun and defmacro, short and
 * long arithmetic, cell text parsing, dependency-ordered recalculation, inserting and deleting
 * rows and columns, cell copies, sizes, cell formatting and record-store saving. Each test gets a
 * fresh sheet that is also made the shared Interpreter's sheet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.microedition.rms.RecordStoreException;

import org.junit.Before;
import org.junit.Test;

public class SheetTest
{
    private Spreadsheet sheet;

    @Before
    public void showNewSheet()
    {
        sheet = new Spreadsheet();
        Phone.start().sheet = sheet;
    }

    private static Sexp eval(String text) throws Exception
    {
        return Sexp.parseOne(text).evaluate();
    }

    private static void assertFails(String text, String message) throws Exception
    {
        try
        {
            eval(text);
            fail(text);
        }
        catch (EvalException ex)
        {
            assertTrue(ex.getMessage(), ex.getMessage().startsWith(message));
        }
    }

    /**
     * Joins values row by row, commas between columns and a semicolon closing each row; an empty
     * cell prints as nil.
     */
    private String values(int rows, int cols)
    {
        StringBuffer buf = new StringBuffer();
        for (int r = 0;  r < rows;  r++)
            for (int c = 0;  c < cols;  c++)
                buf.append(sheet.getValue(r, c)).append(c == cols - 1 ? ";" : ",");
        return buf.toString();
    }

    @Test
    public void formsApplyFunctionsAndDefunBindsParameters() throws Exception
    {
        // y is bound globally to 5 so the test can check that calling twice, whose parameter is
        // also y, rebinds it only for the call and restores it, even when the body throws.
        SymbolTable.instance.intern("y").assign(new NumberFormula(5));
        assertEquals("5", eval("y").toString());
        assertSame(SymbolTable.instance.intern("twice"), eval("(defun twice (y) (add y y))"));
        assertEquals("8", eval("(twice 4)").toString());
        assertEquals("5", eval("y").toString());
        eval("(defun broken (y) (div y 0))");
        assertFails("(broken 4)", "division by zero");
        assertEquals("5", eval("y").toString());
        // A macro gets its argument unevaluated, so the form comes back as written.
        eval("(defmacro quoted (y) y)");
        assertEquals("(sub 9 1)", eval("(quoted (sub 9 1))").toString());
        // Calling a symbol with no function fails with the whole form in the message.
        assertFails("(nothing 1)", "undefined function, s-exp=(nothing 1)");
    }

    @Test
    public void arithmeticOverShortsAndLongs() throws Exception
    {
        assertEquals("6", eval("(add 1 2 3)").toString());
        assertEquals("-3", eval("(sub 2 5)").toString());
        assertEquals("-7", eval("(div (mul 7 -3) 3)").toString());
        assertEquals("5", eval("(add nil 5)").toString());
        // Two shorts whose sum exceeds the short range give a long, printed with L; a long mixed
        // with a short also yields a long.
        assertEquals("60000L", eval("(add 30000 30000)").toString());
        assertEquals("3L", eval("(sub 5L 2)").toString());
        // nil counts as zero in add, but a string cannot be converted to code 7.
        assertFails("(add 1 \"x\")", "cannot convert type 10 to 7");
        assertFails("(div 1 0)", "division by zero");
    }

    @Test
    public void cellTextIsNumberTextOrFormula() throws Exception
    {
        // Text starting with = is a formula, digits a number, digits with L a long, anything else
        // a string; setCellFormula takes a formula without the = sign. Empty text blanks the cell,
        // and an unbalanced formula throws FormatException on entry.
        sheet.setCellText(0, 0, "41");
        sheet.setCellText(0, 1, "=(add (ref 0 0 0 0 0) 1)");
        sheet.setCellText(1, 0, "hello world");
        sheet.setCellText(1, 1, "12L");
        sheet.setCellFormula(2, 0, "(mul 2 (ref 0 1 0 1 0))");
        // Formula values are filled by recalculation, so values are read only afterwards.
        sheet.recalculate(null);
        assertEquals("41,42;\"hello world\",12L;84,nil;", values(3, 2));
        sheet.setCellText(1, 0, "");
        assertTrue(sheet.isBlank(1, 0));
        try
        {
            sheet.setCellText(0, 0, "=(add 1");
            fail();
        }
        catch (FormatException ex)
        {
            assertTrue(ex.getMessage().startsWith("missing closing ')'"));
        }
    }

    @Test
    public void recalculateFollowsDependenciesCyclesAndFailures() throws Exception
    {
        // Cells are entered dependents first, yet give 2, 20, 22, so recalculate orders by
        // references, not entry order. The division by zero leaves (cons nil) in 1,0 while the
        // other cells still compute.
        sheet.setCellText(0, 2, "=(add (ref 0 1 0 1 0) (ref 0 0 0 0 0))");
        sheet.setCellText(0, 1, "=(mul (ref 0 0 0 0 0) 10)");
        sheet.setCellText(0, 0, "2");
        sheet.setCellText(1, 0, "=(div 1 0)");
        sheet.recalculate(Interpreter.instance);
        assertEquals("2,20,22;(cons nil),nil,nil;", values(2, 3));
        sheet.setCellText(0, 0, "3");
        sheet.recalculate(null);
        assertEquals("3,30,33;", values(1, 3));
        // 0,0 now refers to 0,2, which depends on 0,0 through both refs, so recalculate throws
        // CycleException.
        sheet.setCellText(0, 0, "=(ref 0 2 0 2 0)");
        try
        {
            sheet.recalculate(null);
            fail();
        }
        catch (CycleException ex) { }
    }

    @Test
    public void shiftCellsMovesCellsReferencesAndSizes() throws Exception
    {
        // Row sizes are keyed by LineSize index; the asserts below read rows with getSize(1, i)
        // and columns with getSize(0, i).
        sheet.rowSizes.put(new LineSize(1, 80), new LineSize(1, 80));
        sheet.rowSizes.put(new LineSize(2, 100), new LineSize(2, 100));
        sheet.colSizes.put(new LineSize(1, 500), new LineSize(1, 500));
        sheet.setCellText(0, 0, "1");
        sheet.setCellText(1, 0, "7");
        sheet.setCellText(2, 1, "=(add (ref 1 0 1 0 0) (ref 0 0 0 0 0))");
        sheet.recalculate(null);
        // Inserts a row at 1: the 7 moves to row 2, the formula to 3,1 with its row 1 reference
        // rewritten to row 2 and the row 0 one kept, and sizes 80 and 100 move to rows 2 and 3; 7
        // + 1 gives 8.
        sheet.shiftCells(1, 0, 1, 0);
        sheet.recalculate(null);
        assertEquals("=(add (ref 2 0 2 0 0) (ref 0 0 0 0 0))", sheet.getCell(3, 1).formatRest());
        assertEquals("8", sheet.getValue(3, 1).toString());
        assertEquals(80, sheet.getSize(1, 2).size);
        assertEquals(100, sheet.getSize(1, 3).size);
        sheet.shiftCells(0, 1, 0, 1);
        assertEquals(500, sheet.getSize(0, 2).size);
        // Deletes row 2, dropping the 7 and its 80 size; row 3 moves up with its formula (at 2,2
        // after the column insert) and size 100, and row 3 falls back to the default 64. Its
        // reference to the deleted row now names blank row 1, so the sum is nil + 1 = 1.
        sheet.shiftCells(2, 0, -1, 0);
        sheet.recalculate(null);
        assertTrue(sheet.isBlank(2, 0));
        assertEquals("=(add (ref 1 0 1 0 0) (ref 0 0 0 0 0))", sheet.getCell(2, 2).formatRest());
        assertEquals("1", sheet.getValue(2, 2).toString());
        assertEquals(100, sheet.getSize(1, 2).size);
        assertEquals(64, sheet.getSize(1, 3).size);
        // Deleting column 1 moves the formula and the 500 width back one column.
        sheet.shiftCells(0, 1, 0, -1);
        assertEquals("=(add (ref 1 0 1 0 0) (ref 0 0 0 0 0))", sheet.getCell(2, 1).formatRest());
        assertEquals(500, sheet.getSize(0, 1).size);
    }

    @Test
    public void moveCellCopiesWithMovedReferences() throws Exception
    {
        sheet.setCellText(0, 0, "4");
        sheet.setCellText(1, 1, "5");
        sheet.setCellText(1, 0, "=(add (ref 0 0 0 0 0) 1)");
        // Copies 1,0 by one row and one column to 2,1, shifting its reference from 0,0 to 1,1, so
        // 5 + 1 = 6; the source keeps its formula and still gives 4 + 1 = 5.
        sheet.moveCell(1, 0, 1, 1);
        sheet.recalculate(null);
        assertEquals("=(add (ref 1 1 1 1 0) 1)", sheet.getCell(2, 1).formatRest());
        assertEquals("6", sheet.getValue(2, 1).toString());
        assertEquals("5", sheet.getValue(1, 0).toString());
    }

    @Test
    public void sizesReadByFromTreeAndDefaults() throws Exception
    {
        // In the sheet form the first list holds column sizes, the second row sizes, and the last
        // pair the default column and row sizes, 300 and 60.
        Spreadsheet loaded = (Spreadsheet) Sexp.fromForm((CompoundForm) Sexp.parseOne(
            "(sheet \"s\" ((size 1 200)) ((size 0 40)) () (300 60))"));
        assertEquals(200, loaded.getSize(0, 1).size);
        assertEquals(300, loaded.getSize(0, 0).size);
        assertEquals(40, loaded.getSize(1, 0).size);
        // totalSize sums the indices below the end: rows 0 to 2 give 40 + 60 + 60, columns 0 and 1
        // give 300 + 200.
        assertEquals(40 + 60 + 60, loaded.totalSize(1, 3));
        assertEquals(300 + 200, loaded.totalSize(0, 2));
    }

    @Test
    public void markerFormatsValueFormulaOrEditText() throws Exception
    {
        sheet.setCellText(0, 0, "=(add 2 3)");
        sheet.setCellText(0, 1, "plain text");
        sheet.recalculate(null);
        Marker m = sheet.getCell(0, 0);
        assertEquals("5", m.format());
        // The last Marker argument picks the output: the marker from getCell shows the value, 1
        // the bare formula, 2 the edit text with =, and a text cell shows its text.
        assertEquals("(add 2 3)", new Marker(0, 0, m.expr, 1).format());
        assertEquals("=(add 2 3)", new Marker(0, 0, m.expr, 2).format());
        assertEquals("plain text", sheet.getCell(0, 1).format());
    }

    @Test
    public void sheetsComeBackFromRecordStores() throws Exception
    {
        sheet.title = "budget";
        sheet.rowSizes.put(new LineSize(1, 80), new LineSize(1, 80));
        sheet.setCellText(0, 0, "2");
        sheet.setCellText(0, 1, "=(add (ref 0 0 0 0 0) 1)");
        sheet.setCellText(1, 0, "a \"quoted\" text");
        // Saves and reloads by store name, compared by printed form; Phone keeps stores in memory.
        // The title, a row size and a string with quotes survive, and after deleteStore the name
        // leaves listStores and loading throws RecordStoreException.
        sheet.save("budget");
        Spreadsheet loaded = Spreadsheet.load("budget");
        assertEquals(sheet.toString(), loaded.toString());
        assertEquals("budget", loaded.title);
        assertTrue(Spreadsheet.listStores().toString().indexOf("\"budget\"") >= 0);
        Spreadsheet.deleteStore("budget");
        assertTrue(Spreadsheet.listStores().toString().indexOf("\"budget\"") < 0);
        try
        {
            Spreadsheet.load("budget");
            fail();
        }
        catch (RecordStoreException ex) { }
    }
}
