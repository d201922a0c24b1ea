/*
 * Opens menu items 5 and 6 in turn. Their text must scroll one line per key down to its end and
 * back to the start, with '8' and '2' changing nothing at each limit. The right soft key then
 * returns to menu screen 3.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpAboutTest
{
	@Test
	public void helpAndAboutScrollWhileThereIsMoreAndGoBack()
	{
		Phone phone = Phone.menu();
		for (int item : new int[] {5, 6})
		{
			while (phone.canvas.selectedIndex < item) phone.press(Phone.DOWN);
			phone.press(Phone.FIRE);
			assertEquals(item, phone.screen());
			int lines = 0;
			while (lines < 200 && scroll(phone, Phone.DOWN) > lines) lines++;
			assertTrue("scrolls down while there is more", lines > 0 && lines < 200);
			assertEquals("stops at the end", lines, scroll(phone, '8'));
			while (scroll(phone, Phone.UP) < lines) lines--;
			assertEquals("scrolls back up to the start", 0, lines);
			assertEquals("stops at the start", 0, scroll(phone, '2'));
			phone.press(Phone.SOFT_RIGHT);
			assertEquals("back to the menu", 3, phone.screen());
		}
	}

	/**
	 * Presses the key once, then returns the text's scroll offset in lines.
	 */
	private static int scroll(Phone phone, int key)
	{
		phone.press(key);
		return (int) Phone.get(phone.canvas, "textScroll");
	}
}
