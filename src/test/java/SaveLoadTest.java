/*
 * Builds a game state through story talks, a chest and stats set by hand, saves it from the main
 * menu, resumes the same game, then restarts the canvas and loads. The loaded game must give back
 * the place, and Fok's position and facing. It must also restore the party and its size, stats,
 * items and worn items, unlocked places, story steps, the opened chest and recruits. Values are
 * taken before saving so they can be compared after loading.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SaveLoadTest
{
	@Test
	public void saveThenResumeThenLoadInALaterStart()
	{
		Phone phone = Phone.menu().newGame();
		QuestGame game = phone.game();
		phone.talkTo(8, 2);
		phone.travel(1);
		phone.talkTo(3, 3);
		phone.travel(0);
		phone.talkTo(20, 4);
		String found = phone.open(8, 8).name;
		game.party[0].experience = 30;
		game.party[1].magic = 17;
		// It is set by hand so the load is seen to keep a grown value, not one worked out again
		// from her level.
		game.party[1].magicPower = 9;  // as her level 2 raises it
		// stand puts him at x 10 * 16 + 8 = 168 and y 7 * 16 + 5 = 117, facing 2, which is left.
		phone.stand(10, 7, 2);
		String[] items = names(game.party[0]);

		phone.press(Phone.SOFT_LEFT);
		assertEquals("the main menu", 3, phone.screen());
		// Three DOWN presses reach item 3, Save, and screen 10 shows the saved message.
		phone.keys(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		assertEquals("Game Saved.", 10, phone.screen());
		// The save is looked for in the record store by this name, as record 2.
		assertTrue(GameGraphics.hasRecord("N40_EN_QuestCraft", 2));
		// FIRE closes the message, and three UP presses go back to item 0, Resume.
		phone.keys(Phone.FIRE, Phone.UP, Phone.UP, Phone.UP, Phone.FIRE);
		assertEquals("Resume", 0, phone.screen());
		assertSame(game, phone.game());
		assertEquals(2, game.getState());
		assertEquals(10 * 16 + 8, phone.player().getPosX());

		// initGame restarts the canvas from its title, so the load runs without this game in
		// memory.
		phone.canvas.initGame();  // the MIDlet starts over
		phone.waitFor("the title", () -> phone.screen() == 2);
		// Two DOWN presses reach item 2, Load.
		phone.keys(Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		phone.waitFor("the loaded game", () -> phone.screen() == 0);
		QuestGame loaded = phone.game();
		assertEquals("the Base", 0, loaded.world.getCurrentIndex());
		assertEquals("Fok's spot", 10 * 16 + 8, phone.player().getPosX());
		assertEquals(7 * 16 + 5, phone.player().getPosY());
		assertEquals("and facing", 2, phone.player().getDirection());
		assertEquals("the party", 2, QuestGame.partySize);
		assertSame(loaded.characters[0], loaded.party[1]);
		assertEquals("stats", 30, loaded.party[0].experience);
		assertEquals(17, loaded.party[1].magic);
		assertEquals("her magic's growth", 9, loaded.party[1].magicPower);
		assertArrayEquals("items", items, names(loaded.party[0]));
		assertEquals(found, items[3]);
		assertEquals("equipped", 3, loaded.party[0].equippedItems.size());
		assertTrue("places unlocked", loaded.world.unlocked[1]);
		assertEquals("steps", 1, loaded.world.getStage(0).getStep());
		assertEquals(2, loaded.world.getStage(1).getStep());
		assertEquals("the chest stays open", 0, phone.place().findTriggerAt(new Point(8 * 16, 8 * 16)));
		assertTrue(loaded.recruited[0]);
	}

	/**
	 * Lists a member's item names in inventory order, so two inventories can be compared with
	 * assertArrayEquals.
	 */
	private static String[] names(PlayerStats member)
	{
		String[] names = new String[member.items.size()];
		for (int i = 0; i < names.length; i++) names[i] = ((ItemData) member.items.elementAt(i)).name;
		return names;
	}
}
