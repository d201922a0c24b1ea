/*
 * Checks where random battles come. * then 7 brings none on the Base or in the village, while
 * walking in the cave brings one with three foes of the cave's kinds. Each foe's magic power must
 * grow with its level. Then 7 and * win the battle, # and 7 turn encounters off, and # again turns
 * them on, so * brings one at once.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class EncounterTest
{
	@Test
	public void encountersInTheCaveNoneOnTheBaseOrInTheVillage()
	{
		Phone phone = Phone.menu().newGame();
		QuestGame game = phone.game();
		phone.keys('*', '7');
		assertEquals("none on the Base", 2, game.getState());
		phone.keys('0', '7');  // every place open
		phone.travel(1);
		phone.keys('*', '7');
		assertEquals("none in the village", 2, game.getState());

		phone.travel(2);
		// Fok steps left and right until an encounter takes the game out of map state 2.
		while (game.getState() == 2)
		{
			phone.walk(Phone.LEFT);
			phone.walk(Phone.RIGHT);
		}
		phone.waitFor("the battle", () -> game.getState() == 3);
		Actor[] foes = (Actor[]) Phone.get(game.subScreen, "foes");
		assertEquals("three monsters", 3, foes.length);
		PlayerStats[] kinds = (PlayerStats[]) Phone.get(game.subScreen, "monsterTypes");
		for (Actor foe : foes)
		{
			assertTrue(Arrays.asList("Eyeball", "Mouse", "Jelly").contains(foe.battle.label));
			PlayerStats kind = kinds[foe.battle.kind];
			// Integer division gives one tick per full period plus one at level 0. For instance,
			// base 3, period 2 and level 5 give 3 + 2 + 1 = 6.
			assertEquals("a tick at level 0 and at each period's level up to his", kind.magicPower + foe.battle.level / kind.magicPeriod + 1, foe.battle.magicPower);
		}
		phone.keys('7', Phone.STAR);
		// State 5 is the won battle.
		assertEquals("7 then * wins it", 5, (int) Phone.get(game.subScreen, "state"));
		phone.waitFor("the map", () -> game.getState() == 2, 60000);

		phone.keys('#', '7', '*', '7');
		assertEquals("# turns them off", 2, game.getState());
		phone.keys('#', '7', '*', '7');
		phone.waitFor("# on again: * brings one now", () -> game.getState() == 3);
	}
}
