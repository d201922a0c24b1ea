/*
 * Drives the settings screen by keys, checks that Sound and Vibrate toggle, that leaving stores
 * them, and that a fresh startApp reads them back.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SettingsTest
{
	@Test
	public void settingsToggleAndAreStoredAndReadBackAtTheNextStart()
	{
		Phone phone = Phone.menu();
		phone.keys(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		assertEquals("Settings", 4, phone.screen());
		phone.press(Phone.FIRE);
		assertFalse("Sound off", QuestCraftCanvas.soundOn);
		assertTrue(phone.canvas.vibrateOn);
		phone.keys('8', Phone.FIRE);
		assertFalse("Vibrate off", phone.canvas.vibrateOn);
		phone.keys(Phone.UP, '5', Phone.SOFT_RIGHT);
		assertTrue("Sound on again", QuestCraftCanvas.soundOn);
		assertEquals("back to the menu", 3, phone.screen());
		// Record 1 holds Sound, then Vibrate, one byte each, so Sound on and Vibrate off store {1,
		// 0}.
		assertArrayEquals(new byte[] {1, 0}, GameGraphics.readRecord("N40_EN_QuestCraft", 1));

		QuestCraftMIDlet midlet = (QuestCraftMIDlet) Phone.get(phone.canvas, "midlet");
		// soundOn is static, so clearing it first makes the later check prove that the value came
		// from the record and did not survive from this run.
		QuestCraftCanvas.soundOn = false;
		midlet.startApp();
		QuestCraftCanvas next = (QuestCraftCanvas) QuestCraftCanvas.instance;
		assertTrue("the next start reads Sound back", QuestCraftCanvas.soundOn);
		assertFalse("and Vibrate", next.vibrateOn);
	}
}
