/*
 * Full-screen canvas that passes every key press and key repeat to the interpreter, lets the
 * interpreter paint the contents, and then draws a menu icon in the bottom-left corner on full
 * repaints. The icon is loaded once when the class is initialised. If loading fails, menuIcon
 * stays null and no icon is ever drawn.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainCanvas extends FullCanvas
{
    /// fields

    public Interpreter app;

    /** True when running on a Nokia 7650. */
    private static final boolean isNokia7650 = System.getProperty("microedition.platform").toUpperCase().indexOf("NOKIA7650") >= 0;
    private static Image menuIcon;

    static
    {
        try
        {
            menuIcon = Image.createImage("/icons/menu.png");
        }
        catch (IOException ex) { }
    }

    public final void keyPressed(int keyCode)
    {
        app.handleKey(keyCode);
    }

    public final void keyRepeated(int keyCode)
    {
        app.handleKey(keyCode);
    }

    public final void paint(Graphics g)
    {
        final int w = getWidth();
        final int h = getHeight();

        /// Menu is drawn only on a full repaint
        final int clipHeight = g.getClipHeight();
        // A repaint counts as full when the clip covers the whole screen height; partial repaints
        // leave the icon out.
        boolean showMenu = clipHeight >= h;
        if (isNokia7650)
        {
            // On the 7650 this rule is replaced: the icon is shown only when the clip height is
            // exactly 144, and the clip is then widened to the full screen before the contents are
            // painted.
            showMenu = clipHeight == 144;
            if (showMenu)
                g.setClip(0, 0, w, h);
        }

        /// Display the contents
        app.paint(g);

        /// Draw the menu
        if (showMenu && menuIcon != null)
        {
            // The clip is reset so that no clip left by app.paint cuts off the icon.
            g.setClip(0, 0, w, h);
            g.drawImage(menuIcon, 0, h, Graphics.BOTTOM | Graphics.LEFT);
        }
    }
}
