/*
 * Boots the app and checks the screen order: intro (1), then title (2), then any key opens the
 * main menu (3) with item 1 selected.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest
{
	@Test
	public void introThenTitleThenAnyKeyOpensTheMenu()
	{
		Phone phone = Phone.boot();
		assertEquals("the intro shows first", 1, phone.screen());
		Phone.waitFor("the title", () -> phone.screen() == 2);
		phone.press('3');
		assertEquals("any key opens the main menu", 3, phone.screen());
		assertEquals("New Game is selected", 1, phone.canvas.selectedIndex);
	}
}
