/*
 * Walks to the exit and opens the world map. With only the Base open, RIGHT leaves the cursor
 * where it is and SOFT_RIGHT goes back; with every place open, FIRE travels to the cave.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WorldMapTest
{
	@Test
	public void theExitOpensTheWorldMapAndFireTravelsToAnOpenPlace()
	{
		Phone phone = Phone.menu().newGame();
		QuestGame game = phone.game();
		// Tiles are 16 pixels, so the walk stops once x reaches 196, four pixels into tile 12.
		phone.walkUntil(Phone.RIGHT, () -> phone.player().getPosX() >= 12 * 16 + 4);
		phone.walk(Phone.DOWN);
		assertTrue("Exit", (boolean) Phone.get(game, "canExit"));
		phone.press(Phone.FIRE);
		assertEquals("the world map", 6, game.getState());
		phone.press(Phone.RIGHT);
		assertEquals("only the Base is open", 0, (int) Phone.get(game.world, "selected"));
		phone.press(Phone.SOFT_RIGHT);
		assertEquals("back on the map", 2, game.getState());

		phone.keys('0', '7');  // every place open
		phone.press(Phone.FIRE);
		phone.keys(Phone.RIGHT, Phone.RIGHT, '6');
		assertEquals(3, (int) Phone.get(game.world, "selected"));
		phone.keys(Phone.LEFT, Phone.RIGHT, '4');
		assertEquals(2, (int) Phone.get(game.world, "selected"));
		phone.press(Phone.FIRE);
		assertEquals(2, game.getState());
		assertEquals("in the cave of Alos", 2, game.world.getCurrentIndex());
		// The cave's arrival spot is tile (6, 9), that is 96 by 144 pixels, and direction 1 stands
		// for facing down.
		assertEquals("at its arrival spot", 6 * 16, phone.player().getPosX());
		assertEquals(9 * 16, phone.player().getPosY());
		assertEquals("facing down", 1, phone.player().getDirection());
	}
}
