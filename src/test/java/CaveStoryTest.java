/*
 * Walks the cave's story. Fok wins Ryan's battle, Ryan joins and waits at the Base, and then Piago
 * takes three Gem Stones, one per round. In each round, asking Piago without a stone moves the
 * forest's step on by two: 3, then 5, then 7. Fok then opens that round's forest chest and brings
 * the stone back. Each stone moves the cave's step on from 5 to 6, 7 and 8.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CaveStoryTest
{
	@Test
	public void ryanJoinsAfterHisBattleAndPiagoForThreeGemStones()
	{
		Phone phone = Phone.menu().newGame();
		QuestGame game = phone.game();
		TileMap cave = game.world.getStage(2);
		TileMap forest = game.world.getStage(3);
		phone.keys('0', '7');  // every place open
		phone.travel(2);
		// step(3) sets the cave's step and reopens the world map, so its npcs appear.
		phone.step(3);
		phone.talkTo(7, 3);
		phone.winBattle();
		assertEquals(4, cave.getStep());
		phone.talkTo(7, 3);
		assertTrue("Ryan joins and waits at the Base", game.atBase[3]);
		assertEquals("Maria waits in the village", 6, game.world.getStage(1).getStep());
		phone.travel(2);
		assertEquals("Piago is there when Fok comes back", 5, cave.getStep());

		// The tile column and row of each forest chest, one per round.
		int[][] chests = {{8, 3}, {14, 3}, {14, 10}};
		for (int gem = 0; gem < 3; gem++)
		{
			phone.talkTo(10, 3);
			assertEquals("no Gem Stone: the forest holds the next", 3 + 2 * gem, forest.getStep());
			phone.travel(3);
			assertEquals("Gem Stone", phone.open(chests[gem][0], chests[gem][1]).name);
			phone.travel(2);
			phone.talkTo(10, 3);
			assertEquals("a Gem Stone moves Piago on", 6 + gem, cave.getStep());
			assertTrue("and he speaks again", phone.player().getState() != 0);
			phone.read();
			phone.press(Phone.FIRE);
		}
		assertTrue("Piago joins", game.atBase[4]);
		// Fok no longer holds any Gem Stone once Piago has all three.
		assertFalse(game.party[0].removeItem("Gem Stone", false));
	}
}
