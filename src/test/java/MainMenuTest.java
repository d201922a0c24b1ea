import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MainMenuTest
{
	@Test
	public void selectionMovesThroughTheThreeLineWindow()
	{
		Phone phone = Phone.menu();
		QuestCraftCanvas menu = phone.canvas;
		// '8' moves down like DOWN. Three steps from Resume reach index 4, and the three-line
		// window becomes 2..4.
		phone.keys(Phone.DOWN, '8', Phone.DOWN);
		assertEquals("Settings", 4, menu.selectedIndex);
		assertEquals(2, menu.windowStart);
		assertEquals(4, menu.windowEnd);
		phone.keys(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN);
		assertEquals("stops at Exit", 7, menu.selectedIndex);
		assertEquals(5, menu.windowStart);
		phone.keys(Phone.UP, '2', Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.UP);
		assertEquals("stops at Resume", 0, menu.selectedIndex);
		assertEquals(0, menu.windowStart);
		assertEquals(2, menu.windowEnd);
	}
}
