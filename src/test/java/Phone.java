import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the real MIDlet in MicroEmulator's Headless mode and presses keys on
 * its canvas, as the phone does; reads what the game shows and keeps.
 */
public class Phone
{
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	public static final int STAR = 42, POUND = 35;

	public final QuestCraftCanvas canvas;

	private Phone(QuestCraftCanvas canvas)
	{
		this.canvas = canvas;
	}

	/** Starts the MIDlet: its canvas is made, the intro shows. */
	public static Phone boot()
	{
		Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "--quit", "QuestCraftMIDlet"});
		waitFor("the canvas", () -> QuestCraftCanvas.instance != null);
		return new Phone((QuestCraftCanvas) QuestCraftCanvas.instance);
	}

	/** Starts the MIDlet and waits for its title screen. */
	public static Phone start()
	{
		Phone phone = boot();
		waitFor("the title", () -> phone.screen() == 2);
		return phone;
	}

	/** Starts the MIDlet and opens the main menu. */
	public static Phone menu()
	{
		Phone phone = start();
		phone.press(FIRE);
		return phone;
	}

	/** Presses and releases a key once the game takes keys again. */
	public void press(int key)
	{
		ready();
		display().keyPressed(key);
		display().keyReleased(key);
		settle();
	}

	/** Holds a direction key down for some frames of the game's loop. */
	public void hold(int key, int frames)
	{
		ready();
		display().keyPressed(key);
		sleep(125 * frames);
		display().keyReleased(key);
		settle();
	}

	/** The emulator's display hands key events to the canvas on its event thread, as the phone does. */
	private static DisplayAccess display()
	{
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** Waits until the event thread has handled every key sent so far. */
	private static void settle()
	{
		boolean[] done = {false};
		Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(() -> done[0] = true);
		waitFor("the keys to be handled", () -> done[0]);
	}

	private void ready()
	{
		waitFor("keys to be taken", () -> (int) get(canvas, "inputCooldown") == 0
				&& (game() == null || (int) get(game(), "inputDelay") == 0)
				&& (battle() == null || (int) get(battle(), "cdt") == 0));
	}

	/** Presses a digit key, '0' to '9'. */
	public void digit(int n)
	{
		press('0' + n);
	}

	/** Presses each key in turn. */
	public void keys(int... keys)
	{
		for (int key : keys) press(key);
	}

	public int screen()
	{
		return (int) get(canvas, "screen");
	}

	public QuestGame game()
	{
		return (QuestGame) get(canvas, "game");
	}

	public BattleScreen battle()
	{
		return game() == null ? null : game().subScreen;
	}

	public static Object get(Object owner, String name)
	{
		try
		{
			Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner instanceof Class ? null : owner);
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public static void waitFor(String what, Condition condition, long millis)
	{
		long end = System.currentTimeMillis() + millis;
		while (!condition.holds())
		{
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			sleep(20);
		}
	}

	public static void waitFor(String what, Condition condition)
	{
		waitFor(what, condition, 20000);
	}

	public static void sleep(long millis)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch (InterruptedException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public interface Condition
	{
		boolean holds();
	}
}
