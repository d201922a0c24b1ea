/*
 * Plays the Base's story to its end through Phone and checks the Base's story step after each talk
 * or won battle. The Butler's news comes after all five are recruited, then there is a battle in
 * the village, then three rows of knights on the Base. The steps must run 3, 4, 5 to 7, then 8 to
 * 10, in that order. The ending is checked by drawing one frame into an off-screen 128 by 128
 * image and reading its pixels, and the test then waits for the intro.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class BaseStoryTest
{
	@Test
	public void theKnightsAndTheStKnightFallThenTheEndingAndTheIntro()
	{
		Phone phone = Phone.menu().newGame();
		QuestGame game = phone.game();
		TileMap base = game.world.getStage(0);
		phone.talkTo(8, 2);
		phone.keys('0', '7');  // all five recruited
		phone.talkTo(8, 2);
		assertEquals("the Butler has news", 3, base.getStep());
		assertEquals("knights in the village", 10, game.world.getStage(1).getStep());
		phone.read();
		phone.press(Phone.FIRE);

		phone.travel(1);
		phone.talkTo(3, 6);
		phone.winBattle();
		assertEquals(4, base.getStep());
		phone.travel(0);
		// findObjectAt takes pixel points, so tile (2, 3) is passed as (32, 48).
		assertEquals("no knights yet", -1, base.findObjectAt(new Point(2 * 16, 3 * 16)));
		for (int step = 5; step <= 7; step++)
		{
			phone.talkTo(8, 2);
			assertEquals(step, base.getStep());
		}
		// Rows go from 3 up to 1, so the step reached is 11 - row: row 3 gives 8, row 2 gives 9
		// and row 1 gives 10. Object 11 stands on row 1 and object 12 stands on the other rows.
		for (int row = 3; row >= 1; row--)
		{
			assertEquals(row == 1 ? 11 : 12, base.findObjectAt(new Point(2 * 16, row * 16)));
			phone.talkTo(2, row);
			phone.winBattle();
			assertEquals(11 - row, base.getStep());
			// Row 1 is left out because its knight is talked to again after the loop.
			if (row > 1) assertEquals("that row is gone", -1, base.findObjectAt(new Point(16, row * 16)));
		}
		while ((int) Phone.get(game, "frame") % 8 == 0) phone.keys(Phone.SOFT_RIGHT, Phone.SOFT_RIGHT);  // the party menu's frames counted
		phone.talkTo(2, 1);
		assertEquals("the ending", 8, game.getState());
		// Scrolling lowers textScrollY, so a value under 60 shows the ending text has moved up.
		phone.waitFor("the text to scroll up", () -> (int) Phone.get(game, "textScrollY") < 60);
		Image screen = Image.createImage(128, 128);
		game.render(screen.getGraphics());
		int[] pixels = new int[128 * 128];
		screen.getRGB(pixels, 0, 128, 0, 0, 128, 128);
		// pixels[0] is the top-left corner, and the mask drops the alpha byte so only the colour
		// is compared with black.
		assertEquals("the screen cleared", 0, pixels[0] & 0xFFFFFF);
		assertTrue("the text drawn", Arrays.stream(pixels).anyMatch(pixel -> (pixel & 0xFFFFFF) != 0));
		// The ending runs longer than the default 20 s of waitFor, so this wait allows 60 s.
		phone.waitFor("the intro", () -> phone.screen() == 1, 60000);
		assertTrue(phone.game() != game);
	}
}
