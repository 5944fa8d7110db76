/*
 * Background thread that works through a FIFO queue of s-expressions. post appends under the queue
 * lock, and run takes the head, forces it and then shows any Displayable the task stored in
 * current. An Alert is shown over the interpreter canvas; other screens go through
 * Interpreter.show. An exception is logged and reported in an error Alert, and the loop then goes
 * on to the next task. When the queue is empty the thread checks again every 100 ms, and it
 * returns once stopped is set.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Displayable;

/** Worker thread that executes queued s-expressions one at a time. */
public final class TaskRunner extends Thread
{
    /// fields

    public static TaskRunner instance;
    public Vector queue = new  Vector(5);
    public Displayable current;

    /** Set to true to stop the thread. */
    public volatile boolean stopped;

    public final void post(Sexp task)
    {
        synchronized (queue) {queue.addElement(task);}
    }

    public final void run()
    {
        // stopped is cleared at start, so a stop requested before the thread starts has no effect;
        // setting it later ends the loop.
        stopped = false;
        for (;;)
            if (!stopped)
            {
                if (queue.size() > 0)
                {
                    Sexp task = (Sexp) queue.elementAt(0);
                    synchronized (queue) {queue.removeElementAt(0);}
                    try
                    {
                        if (Interpreter.traceLevel != 0)
                            Sexp.debugPrint("Executing s-exp: "+task.toString());
                        System.gc();
                        // current is cleared before each task, so only a screen set while this
                        // task runs is shown afterwards.
                        current = null;
                        task.force();
                        if (current != null)
                            if (current instanceof Alert)
                                Interpreter.instance.display.setCurrent((Alert)current, Interpreter.instance.canvas);
                            else
                                Interpreter.show(current);
                    }
                    catch (Exception ex)
                    {
                        Sexp.debugPrint("Exception in LispTask:");
                        Sexp.debugPrint(ex.getMessage());
                        ex.printStackTrace();
                        Alert msg = new Alert("Error", ex.getMessage(), null, AlertType.ERROR);
                        // FOREVER keeps the error on screen until the user dismisses it.
                        msg.setTimeout(Alert.FOREVER);
                        Interpreter.show(msg);
                    }
                    // Yields between tasks so other threads get a turn while the queue is busy.
                    yield();
                }
                else
                {
                    try { sleep(100); } catch (InterruptedException ex) {}
                }
            }
            else
                return;
    }
}
