/*
 * Checks the chest just below Fok's starting spot on the Base. While Fok carries ten items,
 * opening it shows a message with no item, the inventory stays at ten and the chest stays shut.
 * With one slot free it gives a Potion as his tenth item, and after that it opens no more.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class ChestTest
{
	@Test
	public void aChestGivesItsItemOnceAndNothingWhenFokCarriesTen()
	{
		Phone phone = Phone.menu().newGame();
		QuestGame game = phone.game();
		Vector items = game.party[0].items;
		phone.walk(Phone.DOWN);
		assertTrue("Open", (boolean) Phone.get(game, "canOpen"));
		while (items.size() < 10) items.addElement(new ItemData(5, 0));
		phone.press(Phone.FIRE);
		// Player state 3 is the chest's message box.
		assertEquals(3, phone.player().getState());
		assertNull("Inventory Full.", phone.player().getItem());
		assertEquals(10, items.size());
		phone.press(Phone.FIRE);
		assertTrue("the chest stays closed", (boolean) Phone.get(game, "canOpen"));

		// Dropping the last filler leaves one slot free.
		items.removeElementAt(9);
		phone.press(Phone.FIRE);
		ItemData found = phone.player().getItem();
		assertTrue("You have found a potion", found.name.startsWith("Potion"));
		assertEquals(found, items.lastElement());
		phone.press(Phone.FIRE);
		assertEquals(0, phone.player().getState());
		assertFalse("the chest is open", (boolean) Phone.get(game, "canOpen"));
		// No trigger is found at the chest's tile (8, 8) once it is opened.
		assertEquals(0, phone.place().findTriggerAt(new Point(8 * 16, 8 * 16)));
		phone.press(Phone.FIRE);
		assertEquals("and stays open", 0, phone.player().getState());
		assertEquals(10, items.size());
	}
}
