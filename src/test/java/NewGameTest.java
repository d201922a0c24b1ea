/*
 * Starts a new game by hand. The opening text, state 9, scrolls and FIRE skips it. Fok stands on
 * tile (8, 6) with his monologue open and walks once it is read. Each walk runs until he stops,
 * which checks that the chest, the Butler and a wall block him. The camera keeps him 64 pixels
 * from its left edge, and 6 walks him right and faces him in direction 3.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest
{
	@Test
	public void openingTextThenFokWalksAndStopsAtWallsNpcsAndChests()
	{
		Phone phone = Phone.menu();
		phone.press(Phone.FIRE);
		phone.waitFor("the opening text", () -> phone.game().getState() == 9);
		int scroll = (int) Phone.get(phone.game(), "textScrollY");
		phone.waitFor("the opening text to scroll", () -> (int) Phone.get(phone.game(), "textScrollY") < scroll);
		phone.press(Phone.FIRE);
		assertEquals("fire skips it", 2, phone.game().getState());
		Snake fok = phone.player();
		assertEquals("on the New Game spot", 8 * 16, fok.getPosX());
		assertEquals(6 * 16, fok.getPosY());
		assertEquals("his monologue opens", 1, fok.getState());
		assertFalse(phone.game().eventMode);
		phone.read();
		phone.press(Phone.FIRE);

		// '8' and '2' walk down and up like the direction keys.
		phone.walk('8');
		// Dividing by 16 turns a pixel position into its tile row or column.
		assertEquals("stops above the chest, which lies under his right half", 7, fok.getPosY() / 16);
		assertTrue("Open", (boolean) Phone.get(phone.game(), "canOpen"));
		phone.walk('2');
		assertEquals("stops below the Butler", 3, fok.getPosY() / 16);
		assertTrue("Talk", (boolean) Phone.get(phone.game(), "canTalk"));
		phone.walk(Phone.LEFT);
		assertEquals("stops at the wall", 5, fok.getPosX() / 16);
		// For example, with Fok at x 88 the view starts at x 24.
		assertEquals("the view follows him", fok.getPosX() - 64, (int) Phone.get(phone.game(), "cameraX"));
		int x = fok.getPosX();
		phone.hold('6', 2);
		assertTrue("6 walks right", fok.getPosX() > x);
		assertEquals(3, fok.getDirection());
	}
}
