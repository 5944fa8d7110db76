/*
 * MIDlet that keeps the sheet, a cursor and a scroll position, moves the cursor in handleKey and
 * draws a grid of cells with a header line for the cursor cell in paint. Screens are switched
 * directly from commandAction and menuAction, but every change to the sheet is wrapped in a Task
 * and posted to the TaskRunner started in startApp, carrying the cursor position at posting time.
 * perform runs the change, sets TaskRunner.current to the screen to show next, and for most
 * actions recalculates and repaints. log keeps the last 2000 characters for the Log screen.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/** The MIDlet: shows the sheet on the canvas, with its editor and menu. */
public final class Interpreter extends MIDlet implements CommandListener
{
    /// fields

    public static Interpreter instance;
    public static int traceLevel;
    /** The recent log text, which the menu shows. */
    private static final StringBuffer logText = new StringBuffer();

    public Display display;
    public MainCanvas canvas;
    /** The sheet shown, which cell references read. */
    public Spreadsheet sheet = new Spreadsheet();

    /** The cursor, the first row and column shown, and the cell that Copy remembers. */
    private int row, col, topRow, leftCol, copyRow, copyCol;

    /**
     * Entry indices double as action codes: menuAction handles some itself and posts the rest to
     * perform with the same index.
     */
    private static final String[] MENU = { "Save", "Open", "Insert row", "Delete row",
        "Insert column", "Delete column", "Copy", "Paste", "Format", "Log", "Exit" };
    /** Task actions beside the menu's indices. */
    private static final int EDIT = 11, LOAD = 12, REMOVE = 13;

    private final Command ok = new Command("OK", Command.OK, 1);
    private final Command cancel = new Command("Cancel", Command.CANCEL, 2);
    private final Command delete = new Command("Delete", Command.SCREEN, 3);
    /**
     * An IMPLICIT list fires commandAction with the list as source when an entry is selected.
     */
    private final List menu = new List("Menu", Choice.IMPLICIT, MENU, null);
    private TextBox editor, nameBox;
    private List stores;

    public Interpreter()
    {
        // Set in the constructor so that show and CellRef can reach this instance.
        instance = this;
    }

    /// MIDlet

    protected final void startApp()
    {
        // A resumed app keeps its canvas, runner and sheet.
        if (canvas != null)
            return;
        display = Display.getDisplay(this);
        canvas = new MainCanvas();
        canvas.app = this;
        menu.addCommand(cancel);
        menu.setCommandListener(this);
        // Every posted task goes to this runner, so it is created before the first screen appears.
        TaskRunner.instance = new TaskRunner();
        TaskRunner.instance.start();
        show(canvas);
    }

    protected final void pauseApp()
    {
    }

    protected final void destroyApp(boolean unconditional)
    {
        // Only sets the runner's stopped flag; the sheet is not saved here.
        TaskRunner.instance.stopped = true;
    }

    /// log and screens

    public static void log(String str)
    {
        // Synchronized so that calls from different threads do not interleave appending and
        // trimming. Past 2000 characters the oldest text is dropped: 1990 characters plus a
        // 20-character line and its newline make 2011, so the first 11 go.
        synchronized (logText)
        {
            logText.append(str).append('\n');
            if (logText.length() > 2000)
                logText.delete(0, logText.length() - 2000);
        }
    }

    public static void show(Displayable screen)
    {
        instance.display.setCurrent(screen);
    }

    public final void onRecalculated(int row, int col)
    {
        // Repaints the whole canvas, whichever cell changed.
        canvas.repaint();
    }

    /// canvas

    public final void handleKey(int keyCode)
    {
        // The left soft key, where MainCanvas draws the menu icon.
        if (keyCode == -6)
        {
            show(menu);
            return;
        }
        // Up and Left stop at 0, but Down and Right have no upper bound.
        switch (canvas.getGameAction(keyCode))
        {
            case Canvas.UP:    if (row > 0) row--; break;
            case Canvas.DOWN:  row++; break;
            case Canvas.LEFT:  if (col > 0) col--; break;
            case Canvas.RIGHT: col++; break;
            case Canvas.FIRE:
                // Kept in editor so that commandAction can recognise OK on it; the method returns
                // without repainting, since the editor replaces the canvas.
                editor = textBox("Cell " + row + "," + col, sheet.getCell(row, col).formatRest());
                return;
            default: return;
        }
        canvas.repaint();
    }

    public final void paint(Graphics g)
    {
        final int w = canvas.getWidth();
        final int h = canvas.getHeight();
        // Height of the header line that shows the cursor cell.
        final int top = g.getFont().getHeight() + 2;
        // Keeps the cursor's cell in view; sizes are in quarter pixels.
        if (row < topRow)
            topRow = row;
        // Treats the size difference as the height of rows topRow through row and scrolls one row
        // at a time until they fit below the header. With 80 quarter-pixel rows (20 px), a 14 px
        // header, a 100 px screen and cursor row 10, it stops at topRow 7, since 4 rows take 94
        // px.
        while (topRow < row && top + ((sheet.totalSize(1, row + 1) - sheet.totalSize(1, topRow)) >> 2) > h)
            topRow++;
        if (col < leftCol)
            leftCol = col;
        // Columns get the same treatment, with no header to leave room for.
        while (leftCol < col && (sheet.totalSize(0, col + 1) - sheet.totalSize(0, leftCol)) >> 2 > w)
            leftCol++;

        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, w, h);
        g.setColor(0x000000);
        g.drawString(row + "," + col + " " + sheet.getCell(row, col).formatRest(), 2, 1, Graphics.TOP | Graphics.LEFT);
        int y = top;
        // A row or column is drawn while it starts on screen, so the last ones may be cut off at
        // the edge.
        for (int r = topRow;  y < h;  r++)
        {
            int rh = sheet.getSize(1, r).size >> 2;
            int x = 0;
            for (int c = leftCol;  x < w;  c++)
            {
                int cw = sheet.getSize(0, c).size >> 2;
                // The clip is reset to the grid area for each cell before being narrowed to that
                // cell. This is needed because clipRect only intersects with the previous clip.
                // The narrowing keeps long text inside its cell.
                g.setClip(0, top, w, h - top);
                if (r == row && c == col)
                {
                    // The highlight is filled before the border and text so that it does not cover
                    // them.
                    g.setColor(0x99CCFF);
                    g.fillRect(x, y, cw, rh);
                }
                g.setColor(0xC0C0C0);
                g.drawRect(x, y, cw, rh);
                g.clipRect(x, y, cw, rh);
                g.setColor(0x000000);
                g.drawString(sheet.getCell(r, c).format(), x + 2, y + 1, Graphics.TOP | Graphics.LEFT);
                x += cw;
            }
            y += rh;
        }
    }

    /// commands

    public final void commandAction(Command c, Displayable d)
    {
        // Cancel on any screen returns to the canvas; OK in the editor posts its text for the
        // cursor cell.
        if (c == cancel)
            show(canvas);
        else if (d == editor)
            post(EDIT, editor.getString());
        else if (d == nameBox)
        {
            // The canvas goes first, so that the Alert over it leaves no text input behind.
            show(canvas);
            // Action 0 is Save, with the typed name.
            post(0, nameBox.getString());
        }
        else if (d == stores && stores.size() > 0)
            post((c == delete) ? REMOVE : LOAD, stores.getString(stores.getSelectedIndex()));
        else if (d == menu)
            menuAction(menu.getSelectedIndex());
        else
            show(canvas);
    }

    private void menuAction(int index)
    {
        // Save, Open, Copy, Log and Exit are handled here. Insert or delete of a row or column,
        // Paste and Format become tasks with their index as action.
        switch (index)
        {
            case 0:
                nameBox = textBox("Save", sheet.title);
                break;
            case 1:
                show(storeList());
                break;
            case 6:
                // Copy only records the cursor; Paste reads these fields when its task runs, not
                // when it is posted.
                copyRow = row;
                copyCol = col;
                show(canvas);
                break;
            case 9:
                Form form = new Form("Log");
                // The form shows the log as it is now; later lines do not appear in it.
                form.append(logText.toString());
                form.addCommand(cancel);
                form.setCommandListener(this);
                show(form);
                break;
            case 10:
                destroyApp(true);
                notifyDestroyed();
                break;
            default:
                post(index, null);
        }
    }

    private TextBox textBox(String title, String text)
    {
        // Text longer than 512 characters makes the TextBox constructor throw
        // IllegalArgumentException.
        TextBox box = new TextBox(title, text, 512, TextField.ANY);
        box.addCommand(ok);
        box.addCommand(cancel);
        box.setCommandListener(this);
        show(box);
        // Returned so that callers keep it and commandAction can tell which box fired.
        return box;
    }

    private List storeList()
    {
        // Store names arrive as an ExprList of Atoms, and each is listed by its plain value.
        ExprList names = Spreadsheet.listStores();
        stores = new List("Open", Choice.IMPLICIT);
        for (int i = 0;  i < names.items.length;  i++)
            stores.append(((Atom) names.items[i]).getValue(), null);
        stores.addCommand(delete);
        stores.addCommand(cancel);
        stores.setCommandListener(this);
        return stores;
    }

    /// tasks

    private void post(int action, String text)
    {
        // Passes the cursor as it is now; perform's row and col parameters hide the fields, so it
        // uses these captured values.
        TaskRunner.instance.post(new Task(action, row, col, text));
    }

    /** A change to the sheet, run by TaskRunner; it sets the screen to show next. */
    private final class Task extends Sexp
    {
        Task(int action, int row, int col, String text)
        {
            this.action = action;
            this.row = row;
            this.col = col;
            this.text = text;
        }

        private final int action, row, col;
        private final String text;

        public final Sexp evaluate() throws EvalException
        {
            try
            {
                perform(action, row, col, text);
            }
            catch (Exception ex)
            {
                // Any exception from perform, checked or not, becomes an EvalException with only
                // its message.
                throw new EvalException(ex.getMessage());
            }
            return Sexp.NIL;
        }
    }

    /** Does what the menu entry of that index, or EDIT, LOAD or REMOVE, asks. */
    private void perform(int action, int row, int col, String text) throws Exception
    {
        // The canvas is the default next screen; Save and Remove replace it and return before
        // recalculating.
        TaskRunner.instance.current = canvas;
        switch (action)
        {
            case 0:
                sheet.title = text;
                sheet.save(text);
                TaskRunner.instance.current = new Alert("Saved", "Saved " + text, null, AlertType.INFO);
                return;
            case 2: sheet.shiftCells(row, 0, 1, 0); break;
            case 3: sheet.shiftCells(row, 0, -1, 0); break;
            case 4: sheet.shiftCells(0, col, 0, 1); break;
            case 5: sheet.shiftCells(0, col, 0, -1); break;
            // Moves from the copied cell by its offset to the cursor: copied at 2,3 with the
            // cursor at 5,3 gives moveCell(2, 3, 3, 0).
            case 7: sheet.moveCell(copyRow, copyCol, row - copyRow, col - copyCol); break;
            case 8:
                Marker m = sheet.getCell(row, col);
                // Cycles the cell's flags through 0, 1 and 2 by replacing the cell with a new
                // Marker that keeps the expression; 2 becomes 0.
                sheet.putCell(new Marker(row, col, m.expr, (m.flags + 1) % 3));
                break;
            case EDIT: sheet.setCellText(row, col, text); break;
            // Replaces the whole sheet, and CellRef reads the sheet through this field, so
            // references then see the loaded one.
            case LOAD: sheet = Spreadsheet.load(text); break;
            case REMOVE:
                Spreadsheet.deleteStore(text);
                // After a removal the rebuilt store list is the next screen, and the sheet is
                // neither recalculated nor repainted.
                TaskRunner.instance.current = storeList();
                return;
        }
        sheet.recalculate(this);
        canvas.repaint();
    }
}
