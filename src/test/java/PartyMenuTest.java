/*
 * Drives the party menu on Fok's inventory with Sofia in the party. It shows each member's stats
 * and opens the item options Equip, Give and Drop. It also checks their refusals: a fourth worn
 * item, a Spear above Fok's level, and a gift while Sofia holds ten. A Spear for level 3 and an
 * item of kind 7 are added so Fok holds known items. The DOWN counts follow Fok's starting
 * inventory with these two added at its end.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class PartyMenuTest
{
	@Test
	public void statsInventoryEquipGiveAndDrop()
	{
		Phone phone = Phone.menu().newGame();
		QuestGame game = phone.game();
		game.assignToParty(0);  // Sofia joins, as at the Base
		Vector items = game.party[0].items;
		Vector equipped = game.party[0].equippedItems;
		Vector hers = game.party[1].items;
		items.addElement(new ItemData(2, 3));  // a Spear for level 3
		items.addElement(new ItemData(7, 0));

		phone.press(Phone.SOFT_RIGHT);
		assertEquals("the party menu", 5, game.getState());
		phone.press(Phone.RIGHT);
		assertEquals("Sofia's stats", 1, (int) Phone.get(game, "selectedMember"));
		phone.keys(Phone.LEFT, Phone.FIRE);
		assertEquals("Fok's inventory", 1, (int) Phone.get(game, "menuState"));
		// Three DOWN presses reach item index 3, and FIRE opens its options, which is menu state
		// 8.
		phone.keys(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		assertEquals("Equip, Give, Drop", 8, (int) Phone.get(game, "menuState"));
		// Equip is the first option, and it is refused while three items are worn.
		phone.press(Phone.FIRE);
		assertEquals("Cannot equip more than 3 items.", Phone.get(game, "message"));
		// FIRE closes the message and the right soft key leaves the options. Two more DOWN presses
		// reach a worn item, and its first option takes it off, leaving two worn.
		phone.keys(Phone.FIRE, Phone.SOFT_RIGHT, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.FIRE);
		assertEquals("a Potion (S) removed", 2, equipped.size());
		phone.keys(Phone.DOWN, Phone.FIRE, Phone.FIRE);
		assertEquals("Unable to equip at this level.", Phone.get(game, "message"));
		phone.keys(Phone.FIRE, Phone.SOFT_RIGHT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.FIRE);
		// Index 4 holds the Potion (L), which was just equipped.
		ItemData potion = (ItemData) items.elementAt(4);
		assertTrue("the Potion (L) equipped", equipped.contains(potion));

		while (hers.size() < 10) hers.addElement(new ItemData(5, 0));
		phone.keys(Phone.FIRE, Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE);
		assertEquals("Inventory Full.", Phone.get(game, "message"));
		// One free slot lets the next gift go through.
		hers.removeElementAt(9);
		phone.keys(Phone.FIRE, Phone.DOWN, Phone.FIRE);
		assertTrue("given to Sofia", hers.contains(potion));
		assertFalse(items.contains(potion));
		// Giving also takes the item out of Fok's worn list.
		assertFalse(equipped.contains(potion));

		int count = items.size();
		phone.keys(Phone.FIRE, Phone.DOWN, Phone.FIRE);
		assertEquals("dropped", count - 1, items.size());
		while ((int) Phone.get(game, "itemIndex") < items.size() - 1) phone.press(Phone.DOWN);
		phone.keys(Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		assertEquals("the last one dropped", count - 2, items.size());
		// After two drops the last index is count - 3, and the cursor moves there.
		assertEquals("the cursor on the new last", count - 3, (int) Phone.get(game, "itemIndex"));
		ItemData last = (ItemData) items.lastElement();
		boolean worn = equipped.contains(last);
		// Two UP presses go back from Drop to the first option, which wears or removes the item by
		// its current state.
		phone.keys(Phone.FIRE, Phone.UP, Phone.UP, Phone.FIRE);
		assertEquals("Equip or Remove works on it", !worn, equipped.contains(last));
		phone.keys(Phone.SOFT_RIGHT, Phone.SOFT_RIGHT);
		assertEquals("back to the map", 2, game.getState());
	}
}
