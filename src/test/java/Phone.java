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
	/**
	 * The negative codes are the emulator's codes for the arrows, fire and soft keys. STAR and
	 * POUND are the character codes of '*' and '#'.
	 */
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
		// With --quit the JVM ends when the MIDlet ends, which ExitTest relies on.
		Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "--quit", "QuestCraftMIDlet"});
		// instance is set once the canvas is made.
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

	/** From the main menu: New Game, the opening text skipped, Fok's monologue read to its end. */
	public Phone newGame()
	{
		press(FIRE);
		waitFor("the opening text", () -> screen() == 0 && game().getState() == 9);
		press(FIRE);
		waitFor("the Base", () -> game().getState() == 2);
		read();
		press(FIRE);
		return this;
	}

	/** Scrolls the open dialog to its end. */
	public void read()
	{
		// State 1 is an open dialog. Each FIRE moves it on, with 300 ms to draw.
		while (player().getState() == 1)
		{
			press(FIRE);
			sleep(300);
		}
	}

	/** Talks to the npc ahead: opens its line, reads it, and runs what the story does. */
	public void talk()
	{
		press(FIRE);
		waitFor("the dialog", () -> player().getState() != 0);
		read();
		press(FIRE);
	}

	/** Holds a direction key until Fok stops: a wall, an npc or a chest is in the way. */
	public void walk(int key)
	{
		// Stops when two samples 300 ms apart show the same spot. The start of -1 keeps the first
		// sample from matching.
		int[] last = {-1, -1};
		walkUntil(key, () -> {
			sleep(300);
			boolean still = player().getPosX() == last[0] && player().getPosY() == last[1];
			last[0] = player().getPosX();
			last[1] = player().getPosY();
			return still;
		});
	}

	/** Holds a direction key until the condition holds. */
	public void walkUntil(int key, Condition until)
	{
		ready();
		display().keyPressed(key);
		waitFor("Fok to get there", until);
		display().keyReleased(key);
		settle();
	}

	/** Puts Fok on a tile, facing 0 up, 1 down, 2 left or 3 right. */
	public void stand(int col, int row, int direction)
	{
		// Tiles are 16 px, and Fok stands 8 px in and 5 px down. For example, tile (10, 7) gives
		// (168, 117).
		player().setPosX(col * 16 + 8);
		player().setPosY(row * 16 + 5);
		player().setDirection(direction);
		sleep(300);
	}

	/** Stands below an npc and talks to it. */
	public void talkTo(int col, int row)
	{
		// Direction 0 faces up toward the npc on the row above.
		stand(col, row + 1, 0);
		talk();
	}

	/** Stands below a chest, opens it and closes what it says. */
	public ItemData open(int col, int row)
	{
		stand(col, row + 1, 0);
		press(FIRE);
		// The item is read while its message is still open, between the two presses.
		ItemData found = player().getItem();
		press(FIRE);
		return found;
	}

	/** Opens the world map with the debug keys (1, 7) and travels to a place. */
	public void travel(int place)
	{
		keys('1', '7');
		waitFor("the world map", () -> game().getState() == 6);
		while ((int) get(game().world, "selected") != place) press(RIGHT);
		press(FIRE);
		waitFor("the place", () -> game().getState() == 2 && game().world.getCurrentIndex() == place);
	}

	/** Sets the story step of this place with the debug keys (a digit, 3, 7); the world map opened and closed shows its npcs. */
	public void step(int step)
	{
		// '0' + step gives the digit key, so step must be 0 to 9. Opening the world map with 1 and
		// 7 and closing it with the right soft key redraws the npcs.
		keys('0' + step, '3', '7', '1', '7');
		press(SOFT_RIGHT);
	}

	/** Waits for a battle and wins it with the debug keys (7, *). */
	public void winBattle()
	{
		waitFor("a battle", () -> game().getState() == 3);
		keys('7', STAR);
		// Winning and returning to the map gets up to 60 s.
		waitFor("the map again", () -> game().getState() == 2, 60000);
	}

	public Snake player()
	{
		return game().player;
	}

	public TileMap place()
	{
		return game().world.currentStage();
	}

	/** Presses and releases a key once the game takes keys again. */
	public void press(int key)
	{
		// Waiting first keeps a cooldown from dropping the press.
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
		// Counted as 125 ms a frame, so 2 frames hold the key for 250 ms.
		sleep(125 * frames);
		display().keyReleased(key);
		settle();
	}

	/** The emulator's display hands key events to the canvas on its event thread, as the phone does. */
	private static DisplayAccess display()
	{
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** Waits until the event thread has handled every key sent so far, and the game's loop has run after them. */
	private void settle()
	{
		boolean[] done = {false};
		// callSerially runs after the events queued before it, so done means they were handled.
		Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(() -> done[0] = true);
		waitFor("the keys to be handled", () -> done[0]);
		int frame = (int) get(canvas, "frameCount");
		// Waits for frame + 1 because a frame may already be under way. Two frames ensure one ran
		// wholly after the keys.
		waitFor("the next frame", () -> (int) get(canvas, "frameCount") > frame + 1);
	}

	private void ready()
	{
		int frame = (int) get(canvas, "frameCount");
		// A fresh frame first, so the cooldowns read below are current.
		waitFor("a frame", () -> (int) get(canvas, "frameCount") > frame);
		// Every cooldown that would drop a key must be zero: the canvas's, the game's, Fok's on
		// the map (state 2), and the battle's.
		waitFor("keys to be taken", () -> (int) get(canvas, "inputCooldown") == 0
				&& (game() == null || (int) get(game(), "inputDelay") == 0
						&& (game().getState() != 2 || (int) get(player(), "cooldown") == 0))
				&& (battle() == null || (int) get(battle(), "inputCooldown") == 0));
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

	/**
	 * Reads a declared, not inherited, field by reflection. A Class owner reads a static field. A
	 * missing name throws IllegalStateException.
	 */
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
			// Polls every 20 ms and fails naming what it waited for.
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			sleep(20);
		}
	}

	public static void waitFor(String what, Condition condition)
	{
		// The wait defaults to 20 s.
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
