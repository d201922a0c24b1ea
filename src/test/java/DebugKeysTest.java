/*
 * Checks the debug keys, each pair ended by 7. 9 lets Fok walk through walls and 9 again stops
 * him. 0 opens every place and recruits all five. A digit then 3 sets the current place's story
 * step, and 1 opens the world map.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DebugKeysTest
{
	@Test
	public void theKeyBeforeSevenChoosesWhatItDoes()
	{
		Phone phone = Phone.menu().newGame();
		QuestGame game = phone.game();
		Snake fok = phone.player();
		// He walks to the wall first, so wall holds the x where it blocks him.
		phone.walk(Phone.LEFT);
		int wall = fok.getPosX();
		phone.keys('9', '7');
		// walkUntil keeps the key held past the wall, which walk would not, since walk stops as
		// soon as Fok stops moving.
		phone.walkUntil(Phone.LEFT, () -> fok.getPosX() < wall - 16);
		assertTrue("9 walks through walls", fok.getPosX() / 16 < 1);
		phone.keys('9', '7');
		int x = fok.getPosX();
		// Two frames hold the key for 250 ms.
		phone.hold(Phone.LEFT, 2);
		assertEquals("and 9 again stops him", x, fok.getPosX());

		phone.keys('0', '7');
		assertArrayEquals("0 opens every place", new boolean[] {true, true, true, true}, game.world.unlocked);
		assertArrayEquals("and recruits all five", new boolean[] {true, true, true, true, true}, game.recruited);
		phone.keys('5', '3', '7');
		assertEquals("a digit then 3 sets the step", 5, phone.place().getStep());
		phone.keys('1', '7');
		assertEquals("1 opens the world map", 6, game.getState());
	}
}
