/*
 * Plays the village story by talks and travels: Sofia joins and leaves once Fok travels, Goli asks
 * for the Devil Spear, the Old Man unlocks the cave, and Goli joins only once the spear is found
 * there.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VillageStoryTest
{
	@Test
	public void sofiaJoinsThenGoliWithTheDevilSpear()
	{
		Phone phone = Phone.menu().newGame();
		QuestGame game = phone.game();
		TileMap village = game.world.getStage(1);
		phone.talkTo(8, 2);
		phone.travel(1);
		assertEquals(1, village.getStep());
		phone.talkTo(3, 3);
		assertTrue("Sofia joins", game.recruited[0]);
		assertEquals("the village waits for Fok to leave", 1, village.getStep());
		phone.travel(1);
		assertEquals("and goes one step on when he does", 2, village.getStep());
		// Positions are tiles times 16 pixels; -1 from findObjectAt means that nothing stands at
		// tile (3, 3) any more.
		assertEquals("Sofia has left", -1, village.findObjectAt(new Point(3 * 16, 3 * 16)));

		phone.talkTo(6, 3);
		assertEquals("Goli wants the Devil Spear", 3, village.getStep());
		phone.talkTo(12, 3);
		assertTrue("the Old Man opens the cave", game.world.unlocked[2]);
		phone.talkTo(6, 3);
		assertFalse("not without the spear", game.recruited[1]);

		phone.travel(2);
		assertEquals("Devil Spear", phone.open(3, 3).name);
		assertEquals(2, game.world.getStage(2).getStep());
		phone.travel(1);
		phone.talkTo(6, 3);
		assertTrue("Goli joins", game.recruited[1]);
		// A false result shows that party[0] no longer holds the spear once Goli has joined.
		assertFalse("the spear is his", game.party[0].removeItem("Devil Spear", false));
		assertEquals(4, village.getStep());
		assertEquals("Ryan waits in the cave", 3, game.world.getStage(2).getStep());
		// A nonzero state means that a new line is open; read() and one FIRE bring the state back
		// to 0.
		assertTrue("Goli speaks again", phone.player().getState() != 0);
		phone.read();
		phone.press(Phone.FIRE);
		assertEquals(0, phone.player().getState());
	}
}
