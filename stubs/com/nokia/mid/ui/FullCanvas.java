/*
 * Stand-in for the Nokia UI API's FullCanvas, which no package registry serves: a plain Canvas
 * that asks the phone for full-screen mode, so that MainCanvas runs in MicroEmulator.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas
{
    protected FullCanvas()
    {
        setFullScreenMode(true);
    }
}
