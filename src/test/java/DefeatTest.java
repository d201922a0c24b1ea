/*
 * Loses a battle on purpose. Fok, with 1 maximum health, starts a cave encounter and picks an
 * action. The test then waits for the lose state 6, the Game Over screen 9 and then the intro
 * screen 1, which brings a new game not yet set up.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DefeatTest
{
	@Test
	public void whenEveryHeroFallsYouLoseThenGameOverThenTheIntro()
	{
		Phone phone = Phone.menu().newGame();
		QuestGame game = phone.game();
		phone.keys('0', '7');  // every place open
		phone.travel(2);
		game.party[0].maxHealth = 1;  // Fok falls at the first blow
		phone.keys('*', '7');
		phone.waitFor("the battle", () -> game.getState() == 3);
		BattleScreen battle = game.subScreen;
		phone.waitFor("Fok's turn", () -> (int) Phone.get(battle, "state") == 1);
		// '8' moves down like DOWN, as it does on the main menu.
		phone.keys(Phone.FIRE, Phone.DOWN, '8', Phone.DOWN, Phone.FIRE);
		phone.waitFor("You lose", () -> (int) Phone.get(battle, "state") == 6, 60000);
		assertEquals(0, game.party[0].health);
		phone.waitFor("Game Over", () -> phone.screen() == 9);
		phone.waitFor("the intro", () -> phone.screen() == 1);
		assertTrue("a new game waits", !phone.game().isInitialized());
	}
}
