/*
 * Checks recruits waiting at the Base and the three-member party. Three recruits stand at their
 * spots. Talking to two of them fills party slots 1 and 2 and clears their spots. Talking to a
 * third drops the earliest joiner, shifts the other up, and sends the dropped member back to her
 * spot. Tiles are multiplied by 16 because findObjectAt takes pixel points.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class PartyTest
{
	@Test
	public void recruitsWaitAtTheBaseAndJoinThreeAtATime()
	{
		Phone phone = Phone.menu().newGame();
		QuestGame game = phone.game();
		phone.talkTo(8, 2);
		for (int recruit = 0; recruit < 3; recruit++) game.recruit(recruit);  // as the village and the cave do
		phone.travel(0);
		TileMap base = phone.place();
		assertEquals("Sofia waits", 0, base.findObjectAt(new Point(20 * 16, 4 * 16)));
		assertEquals("Goli waits", 1, base.findObjectAt(new Point(18 * 16, 4 * 16)));
		assertEquals("Maria waits", 2, base.findObjectAt(new Point(14 * 16, 4 * 16)));

		phone.talkTo(20, 4);
		phone.talkTo(18, 4);
		// partySize is static, so it is read through the class.
		assertEquals(3, QuestGame.partySize);
		assertSame(game.characters[0], game.party[1]);
		assertSame(game.characters[1], game.party[2]);
		assertEquals("Sofia has left her spot", -1, base.findObjectAt(new Point(20 * 16, 4 * 16)));
		phone.talkTo(14, 4);
		assertEquals("still three", 3, QuestGame.partySize);
		// Sofia joined first, so she leaves, Goli moves up to slot 1 and Maria takes slot 2.
		assertSame(game.characters[1], game.party[1]);
		assertSame(game.characters[2], game.party[2]);
		assertEquals("Sofia goes back", 0, base.findObjectAt(new Point(20 * 16, 4 * 16)));
		assertEquals(-1, base.findObjectAt(new Point(14 * 16, 4 * 16)));
	}
}
