/*
 * Drives one cave battle through its menu states with Phone and reads the battle's private state
 * through Phone.get. Fok uses a Sword skill on the second enemy, Sofia is refused Ice Arrow and
 * casts Heal, and the turns play out. Stats are set by hand so the party wins and Fok rises
 * exactly one level. A loop then answers each state until the map returns: states 1, 2, 3 and 8
 * take FIRE, state 7 picks Attack, and the other states are only waited out.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BattleTest
{
	@Test
	public void heroesChooseThenTheTurnsPlayOutUntilEveryEnemyFalls()
	{
		Phone phone = Phone.menu().newGame();
		QuestGame game = phone.game();
		PlayerStats fok = game.party[0];
		game.assignToParty(0);  // Sofia joins, as at the Base
		PlayerStats sofia = game.party[1];
		phone.keys('0', '7');  // every place open
		phone.travel(2);
		fok.experience = 56;  // one point from his next level
		sofia.magic = 10;
		fok.maxHealth = sofia.maxHealth = 999;  // strong enough to win
		// The debug keys * then 7 bring an encounter at once, as EncounterTest shows.
		phone.keys('*', '7');
		phone.waitFor("the battle", () -> game.getState() == 3);
		BattleScreen battle = game.subScreen;
		phone.waitFor("Fok's turn", () -> state(battle) == 1);

		phone.press(Phone.FIRE);
		assertEquals("his items", 2, state(battle));
		phone.press(Phone.SOFT_RIGHT);
		assertEquals("the right soft key steps back", 1, state(battle));
		// The first FIRE opens his items and the second FIRE picks the Sword, which lists its
		// skills.
		phone.keys(Phone.FIRE, Phone.FIRE);
		assertEquals("the Sword's skills", 7, state(battle));
		phone.press(Phone.FIRE);
		assertEquals("an enemy", 3, state(battle));
		// DOWN moves the cursor to the second enemy, index 1 in foes, which the next line reads.
		phone.keys(Phone.DOWN, Phone.FIRE);
		Actor target = ((Actor[]) Phone.get(battle, "foes"))[1];
		// activeByRow 1 is the second party row, Sofia.
		assertEquals("Sofia's turn", 1, (int) Phone.get(battle, "activeByRow"));
		// She opens her items, picks the first one, moves to its second skill, Ice Arrow, and is
		// refused. The state stays at 7.
		phone.keys(Phone.FIRE, Phone.FIRE, Phone.DOWN, Phone.FIRE);
		assertEquals("Ice Arrow costs more MP than she has", 7, state(battle));
		phone.keys(Phone.DOWN, Phone.FIRE);
		assertEquals("Heal: a party member", 8, state(battle));
		phone.press(Phone.FIRE);
		assertEquals("the turns", 4, state(battle));
		phone.waitFor("the turns to play out", () -> state(battle) != 4, 60000);
		assertTrue("the enemy took the Sword's damage", target.battle.health < target.battle.maxHealth);
		// A negative value is the damage shown above the enemy.
		assertTrue("shown as a number", (int) Phone.get(target, "value") < 0);
		// She started with 10 MP, and 10 - 5 leaves 5.
		assertEquals("Heal cost her 5 MP", 5, sofia.magic);

		// won keeps true once state 5 is seen, because the loop may leave the battle before it
		// looks at the state again.
		boolean[] won = {false};
		long end = System.currentTimeMillis() + 240000;
		while (game.getState() == 3)
		{
			assertTrue("the battle ends", System.currentTimeMillis() < end);
			int state = state(battle);
			won[0] |= state == 5;
			// Two UP presses bring the cursor back to the first skill.
			if (state == 7) phone.keys(Phone.UP, Phone.UP, Phone.FIRE);  // Attack
			else if (state == 1 || state == 2 || state == 3 || state == 8) phone.press(Phone.FIRE);
			else Phone.sleep(50);
			// State 9 shows a level up, so the first member's doneLeveling flag must be set by
			// then.
			if (state == 9) assertTrue("Level up!", ((boolean[]) Phone.get(battle, "doneLeveling"))[0]);
		}
		assertTrue("You win the battle", won[0]);
		assertEquals("Fok rose a level", 1, fok.level);
		assertTrue("Sofia gained experience", sofia.experience > 0 || sofia.level == 1);
		phone.waitFor("the map", () -> game.getState() == 2);
	}

	private static int state(BattleScreen battle)
	{
		return (int) Phone.get(battle, "state");
	}
}
