/*
 * Drives the one Interpreter that Phone starts, checking the path from key presses through the
 * editor into a cell, and the background task runner. Work finishes off the test thread, so each
 * step polls the display with Phone.waitFor before asserting.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

public class InterpreterTest
{
    @Test
    public void keysMoveTheCursorAndTheEditorSetsTheCell() throws Exception
    {
        final Interpreter app = Phone.start();
        app.sheet = new Spreadsheet();
        Phone.waitFor(() -> app.display.getCurrent() == app.canvas);
        assertSame(app.canvas, app.display.getCurrent());
        // Paints the canvas once into an offscreen 176 by 220 image before any key is handled.
        app.canvas.paint(Image.createImage(176, 220).getGraphics());

        // After these four key codes the editor opens titled for cell 1,1, while cell 0,0 stays
        // untouched.
        app.handleKey(-1);
        app.handleKey(-4);
        app.handleKey(-2);
        app.handleKey(-5);
        Phone.waitFor(() -> app.display.getCurrent() instanceof TextBox);
        TextBox editor = (TextBox) app.display.getCurrent();
        assertEquals("Cell 1,1", editor.getTitle());
        editor.setString("=(add 2 3)");
        // OK from the editor stores its text in cell 1,1 and returns to the canvas; the wait also
        // needs the cell filled, since that happens asynchronously.
        app.commandAction(new Command("OK", Command.OK, 1), editor);
        Phone.waitFor(() -> app.display.getCurrent() == app.canvas && !app.sheet.isBlank(1, 1));
        assertEquals("5", app.sheet.getValue(1, 1).toString());
        assertTrue(app.sheet.isBlank(0, 0));
    }

    @Test
    public void taskRunnerRunsTasksInOrderAndShowsErrors() throws Exception
    {
        final Interpreter app = Phone.start();
        final Vector done = new Vector();
        for (int i = 0;  i < 3;  i++)
        {
            final Integer n = new Integer(i);
            // Each task records its number and the third throws, so the list shows all three ran
            // in posting order and the failure appears as an Alert titled Error with the
            // exception's message.
            TaskRunner.instance.post(new Sexp()
            {
                public Sexp evaluate() throws EvalException
                {
                    done.addElement(n);
                    if (n.intValue() == 2)
                        throw new EvalException("task failed");
                    TaskRunner.instance.current = app.canvas;
                    return this;
                }
            });
        }
        Phone.waitFor(() -> app.display.getCurrent() instanceof Alert);
        assertEquals("[0, 1, 2]", done.toString());
        Alert alert = (Alert) app.display.getCurrent();
        assertEquals("Error", alert.getTitle());
        assertEquals("task failed", alert.getString());
        // Puts the canvas back on the display that every test using Phone.start shares.
        Interpreter.show(app.canvas);
    }
}
