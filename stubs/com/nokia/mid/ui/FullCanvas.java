package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the Nokia UI API's FullCanvas, which no registry serves:
 * a MIDP Canvas in full-screen mode, so that the soft keys reach keyPressed
 * as -6 (left) and -7 (right), as on a Series 40 phone.
 */
public abstract class FullCanvas extends Canvas
{
	protected FullCanvas()
	{
		setFullScreenMode(true);
	}
}
