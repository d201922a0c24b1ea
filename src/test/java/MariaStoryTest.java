/*
 * Plays Maria's recruitment. At village step 6 she asks for the Lying Mirror, and the Girl opens
 * the forest. Maria refuses until the mirror is fetched from the forest chest at (3, 3). Once she
 * joins, the village moves to step 8 and the cave to step 5.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MariaStoryTest
{
	@Test
	public void mariaJoinsWithTheLyingMirrorFromTheForest()
	{
		Phone phone = Phone.menu().newGame();
		QuestGame game = phone.game();
		TileMap village = game.world.getStage(1);
		phone.talkTo(8, 2);
		phone.travel(1);
		// The step is set by hand so Maria appears and the story starts from her request.
		phone.step(6);
		phone.talkTo(9, 3);
		assertEquals("Maria wants the Lying Mirror", 7, village.getStep());
		phone.talkTo(12, 6);
		assertTrue("the Girl opens the forest", game.world.unlocked[3]);
		phone.talkTo(9, 3);
		assertFalse("not without the mirror", game.recruited[2]);

		phone.travel(3);
		assertEquals("Lying Mirror", phone.open(3, 3).name);
		phone.travel(1);
		phone.talkTo(9, 3);
		assertTrue("Maria joins", game.recruited[2]);
		assertFalse("the mirror is hers", game.party[0].removeItem("Lying Mirror", false));
		assertEquals(8, village.getStep());
		assertEquals("Piago waits in the cave", 5, game.world.getStage(2).getStep());
		assertTrue("Maria speaks again", phone.player().getState() != 0);
	}
}
