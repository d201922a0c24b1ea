/*
 * Starts the game: startApp builds a QuestCraftCanvas on each call, and quit ends the MIDlet
 * through notifyDestroyed.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Standard starting Midlet.
 *
 */
public class QuestCraftMIDlet extends MIDlet 
{
	private QuestCraftCanvas canvas;

	protected void startApp()
	{
		// Create the Canvas.
		Displayable d = Display.getDisplay(QuestCraftMIDlet.this).getCurrent();
		canvas = new QuestCraftCanvas(this, Display.getDisplay(this));
		
		// The canvas is shown only when no screen is current yet.
		if(d == null)
		{
			Display.getDisplay(QuestCraftMIDlet.this).setCurrent(canvas);
		}	
	}

	protected void pauseApp()
	{
		// Leave empty
	}

	protected void destroyApp(boolean unconditional)
	{
		// Leave empty
	}

	public void quit()
	{
		notifyDestroyed();
	}

}
