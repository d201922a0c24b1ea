/*
 * Walks up to the Butler and talks, then checks that FIRE and DOWN each scroll the line by three,
 * and that the story moves on only with a FIRE after the line has ended.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TalkTest
{
	@Test
	public void fireOpensTheLineScrollsItAndThenRunsTheStory()
	{
		Phone phone = Phone.menu().newGame();
		QuestGame game = phone.game();
		phone.walk(Phone.UP);
		assertTrue("Talk", (boolean) Phone.get(game, "canTalk"));
		phone.press(Phone.FIRE);
		assertEquals("the Butler's line opens", 1, phone.player().getState());
		assertTrue(phone.place().getEventText(5, 0).startsWith("Young master"));
		phone.press(Phone.FIRE);
		assertEquals("fire scrolls it", 3, (int) Phone.get(game, "textOffset"));
		phone.press(Phone.DOWN);
		assertEquals("and down", 6, (int) Phone.get(game, "textOffset"));
		// State 1 means the line is open; the test waits without pressing until it turns to 2 on
		// its own.
		phone.waitFor("the end of the line", () -> phone.player().getState() == 2);
		assertEquals("nothing happens yet", 0, phone.place().getStep());
		assertFalse(game.world.unlocked[1]);
		phone.press(Phone.FIRE);
		// This press moves step 0 to 1, unlocks stage 1 and sets the player's state back to 0.
		assertEquals("the next fire runs the story", 1, phone.place().getStep());
		assertTrue("Slang Village is open", game.world.unlocked[1]);
		assertEquals(0, phone.player().getState());
	}
}
