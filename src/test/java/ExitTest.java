import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Headless ends the JVM when the MIDlet ends: each exit runs in a process of its own. */
public class ExitTest
{
	@Test
	public void exitAndTheRightSoftKeyEndTheMidlet() throws Exception
	{
		for (String way : new String[] {"item", "soft"})
		{
			// Uses the same JVM and class path to run main below with the chosen way.
			Process midlet = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
					"-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"), "ExitTest", way)
					.inheritIO().start();
			assertTrue("the MIDlet ends by " + way, midlet.waitFor(60, TimeUnit.SECONDS));
			// Exit value 0 is the MIDlet's own end. Exit value 3 is main's timeout.
			assertEquals(0, midlet.exitValue());
		}
	}

	/** In the child process: open the menu and leave it one way; a MIDlet that stays fails after 20 s. */
	public static void main(String[] args)
	{
		Phone phone = Phone.menu();
		if (args[0].equals("soft"))
		{
			phone.press(Phone.SOFT_RIGHT);
		}
		else
		{
			while (phone.canvas.selectedIndex < 7) phone.press(Phone.DOWN);
			// Item 7 is Exit.
			phone.press(Phone.FIRE);
		}
		Phone.sleep(20000);
		// Reached only if the MIDlet did not end the JVM, so the parent sees exit value 3.
		System.exit(3);
	}
}
