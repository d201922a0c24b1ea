/*
 * With no game begun, menu items 0, 2 and 3 leave the canvas on the menu, screen 3, and play the
 * second sound clip. Each pass moves the selection up or down to its item, so it does not rely on
 * where the last pass left it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class MenuRefusalTest
{
	@Test
	public void resumeLoadAndSaveRefuseWithASoundWithoutAGame()
	{
		Phone phone = Phone.menu();
		SoundManager sounds = phone.canvas.sounds;
		Object fanfare = ((Object[]) Phone.get(sounds, "soundClips"))[1];
		for (int item : new int[] {0, 2, 3})
		{
			while (phone.canvas.selectedIndex > item) phone.press(Phone.UP);
			while (phone.canvas.selectedIndex < item) phone.press(Phone.DOWN);
			phone.press(Phone.FIRE);
			assertEquals("stays on the menu", 3, phone.screen());
			assertSame("refused with the fanfare", fanfare, Phone.get(sounds, "currentSound"));
			phone.press(Phone.DOWN);
		}
	}
}
