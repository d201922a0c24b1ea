/*
 * Runs a turn-based battle between the game's party and three enemies. startBattle builds the
 * actors, update advances the phase held in state on every tick, paint draws the scene with an
 * overlay for that phase, and keyPressed drives the command menus. The phases are: 0 intro, 1 pick
 * hero, 2 pick item or defence, 7 pick skill, 3 or 8 pick an enemy or party target, 4 turns
 * playing, 5 victory, 6 defeat, 9 level-up display. Heroes give commands in row order through
 * activeByRow, and once that row wraps around, beginTurns hands control to update, which lets
 * units act one at a time by randomized initiative. setState expects party and foes to be built
 * already, because it touches foes[0..2].
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class BattleScreen
{
	/**
	 * Hero positions by party slot; startBattle and placeCursor index these arrays, so partySize
	 * must not exceed three.
	 */
	private final int[] partyX  = { 113, 97, 100 };
	private final int[] partyY  = {  94, 72, 125 };
	/**
	 * Enemy positions by foe slot; spawnEnemies always creates exactly three foes to match.
	 */
	private final int[] enemyX  = {  33, 60,  35 };
	private final int[] enemyY  = {  64, 86, 116 };
	/**
	 * Optional monsterTypes indices for the three foes. Null makes spawnEnemies pick random kinds,
	 * and entering victory or defeat sets it back to null.
	 */
	private int[] enemyKinds = null;
	/**
	 * Set by awardExperience for each hero that gained a level; state 9 steps the cursor only
	 * through heroes whose flag is set.
	 */
	private boolean[] doneLeveling = null;

	private Actor us = null;  // actor whose turn is being played
	private Actor[] party = null;
	private Actor[] foes = null;
	private int partySize = 0;
	private int foesSize = 0;
	/**
	 * Party slot chosen as the target in state 8; it wraps around in both directions.
	 */
	private int targetIndex = 0;
	/**
	 * Slot of the hero whose commands are being entered. It also indexes activeByCol and
	 * foesByCol, so each hero's last menu row and enemy choice are remembered.
	 */
	private int activeByRow = 0;
	private int[] activeByCol = { 0, 0, 0 };
	private int[] foesByCol = { 0, 0, 0 };
	private QuestGame game;
	private int state = 0;
	/**
	 * Ticks since the last setState; it drives the intro scroll speed, the end-screen delays, the
	 * level-up pacing and the MP-cost blink.
	 */
	private int t = 0;
	private Animation cursor;
	/**
	 * Scroll offsets of the two background layers, kept within 0 to 128 by update; layer 1 moves
	 * twice as fast.
	 */
	private int bkg0x = 0;
	private int bkg1x = 0;
	private int text1y = 0;
	/**
	 * Previous key code, used only by the two-key check at the end of keyPressed.
	 */
	private int lastKey = 0;
	private boolean showHUD = false;
	private boolean isPlaying = false;
	private int inputCooldown = 0;  // input cooldown in ticks
	/**
	 * Template stats per enemy kind, indexed by the values given to setEnemyKinds or by the random
	 * pick in spawnEnemies. Each foe gets a new PlayerStats built from a template and a level.
	 */
	private final PlayerStats[] monsterTypes = {
		new PlayerStats(0,"Knight"  ,0,20,1050,2022,8,15,12,17,15,1,1,3,1,3,4,1,4,2,3,3,3,3,new Vector(10)),  // 0
		new PlayerStats(1,"Knight"  ,0,10, 150, 200,5,12,12,12,12,1,1,3,1,3,3,1,3,2,3,3,3,3,new Vector(10)),
		new PlayerStats(2,"Eyeball" ,0, 7,  60,  20,2, 3, 2, 7, 5,1,2,3,2,3,1,2,1,3,3,3,1,7,new Vector(10)),
		new PlayerStats(3,"Mouse"   ,0, 5,  18,  20,1, 9, 2, 7, 5,1,2,3,2,3,2,3,3,3,5,1,5,1,new Vector(10)),  // 3
		new PlayerStats(4,"Jelly"   ,0, 3,  32,  20,3, 1, 2, 7, 5,1,1,3,3,3,1,3,2,3,1,7,7,7,new Vector(10)),
	};

	protected BattleScreen(QuestGame ctx)
	{
		game = ctx;
	}

	private void resetBattle()
	{
	}

	/**
	 * Fixes the kinds of the three foes for the next battle; each argument must be a valid
	 * monsterTypes index, 0 to 4.
	 */
	protected void setEnemyKinds(int first, int second, int third)
	{
		enemyKinds = new int[3];
		enemyKinds[0] = first;
		enemyKinds[1] = second;
		enemyKinds[2] = third;
	}

	/**
	 * Builds a fresh battle from the game's party: one Actor per member at its slot, three new
	 * foes, and a cursor, then enters the intro. The party must exist before spawnEnemies, which
	 * reads party[0], and the foes must exist before setState, which touches foes[0..2].
	 */
	protected void startBattle()
	{
		partySize = QuestGame.partySize;
		party = new Actor[partySize];
		for (int i = 0; i < partySize; i++)
		{
			PlayerStats pstats = game.party[i];
			party[i] = new Actor(pstats,0,16);
			party[i].setScreenX(partyX[i]);
			party[i].setScreenY(partyY[i]);
		}
		for (int i = 0; i < partySize; i++)  // HP refilled:
		{
			// Only health is restored here; magic is left as it was.
			party[i].battle.health = party[i].battle.maxHealth;
		}
		spawnEnemies();
		cursor = new Animation(0,34,2);
		cursor.originX = (partyX[activeByRow] - 30);
		cursor.originY = (partyY[activeByRow] - 20);
		cursor.speed = 1;
		cursor.range = 2;
		cursor.reset();
		us = null;
		// Always three entries, matching the three party positions, whatever the party size.
		doneLeveling = new boolean[]{ false,false,false };
		setState(0);
	}

	/**
	 * Each foe's level is the first hero's level minus 3 plus randomInt(6), clamped to 1..99. For
	 * example, a hero at level 2 with a roll of 0 gives -1, which is raised to 1.
	 */
	private void spawnEnemies()
	{
		int i;
		// enemy level is spread around the first party member's level
		int level = party[0].battle.level;
		foesSize = 3;
		foes = new Actor[foesSize];
		for (i = 0; i < foesSize; i++)
		{
			PlayerStats stats = null;
			int foeLevel = level - 3 + GameGraphics.randomInt(6);
			if (foeLevel < 1) foeLevel = 1;
			if (foeLevel > 99) foeLevel = 99;
			if (enemyKinds != null)
				stats = new PlayerStats(monsterTypes[enemyKinds[i]],foeLevel);
			else
				stats = new PlayerStats(monsterTypes[2+GameGraphics.randomInt(2)],foeLevel);
			foes[i] = new Actor(stats,1,29);
			foes[i].setScreenX(enemyX[i]);
			foes[i].setScreenY(enemyY[i]);
			// Each foe gets this one item, which beginTurns later makes its active item through
			// firstElement.
			foes[i].battle.equippedItems.addElement(new ItemData(4,0));
		}
	}

	/** called every tick to update graphics and logic */
	protected void update()
	{
		cursor.update();
		bkg0x++;
		while (bkg0x > 128) bkg0x -= 128;
		while (bkg0x < 0) bkg0x += 128;
		bkg1x += 2;
		while (bkg1x > 128) bkg1x -= 128;
		while (bkg1x < 0) bkg1x += 128;
		// States 1, 2, 3, 7 and 8 do nothing here; they wait for keyPressed.
		switch (state)
		{
		case  0:  // starting (intro message scrolls in)
			// The text moves down by t pixels per tick, so it speeds up. Starting from -10 and
			// adding 0, 1, 2 and so on, it reaches 68 after t is 12, and state 1 follows once t
			// reaches 17.
			if (text1y > 64)
			{
				if (t > 16)
					setState(1);
			}
			else
				text1y += t;
			break;
		case  4:  // turns are being played
			// When the current unit is flagged as done or dead, the next one is chosen by
			// initiative. If its skill type is neither 6 nor 7 and its target has died, it gets a
			// random target on the other side. Types 6 and 7 keep their party target. When no unit
			// is left to act, the round ends and state 0 starts the next command round.
			if (us.isDead()||us.isFlagged())
			{
				us = nextActor();
				if (us != null)
				{
					Step skill = us.getItem().skills[us.getStepIndex()];
					if (skill.type != 6)
					{
						if (skill.type != 7)
						{
							if (us.getTarget().isDead())
							{
								if (us.getTeam() == 0)
									us.setTarget(pickRandomEnemy());
								else
									us.setTarget(pickRandomPartyMember());
							}
						}
					}
					us.setState(1);
				}
				else
					setState(0);
			}
			for (int i = 0; i < party.length; i++)
				party[i].update();
			for (int i = 0; i < foes.length; i++)
				foes[i].update();
			// Victory is checked first, so if both sides fall in the same tick the later
			// setState(6) decides the outcome.
			if (allEnemiesDown())
				setState(5);
			if (allPartyDown())
				setState(6);
			break;
		// After 24 ticks the victory view moves to state 9, which awards experience.
		case  5: for (int i = 0; i < party.length; i++) party[i].update();  // ...victory!
			 for (int i = 0; i < foes.length; i++) foes[i].update();
			 if (t > 24) setState(9); break;

		case  6: for (int i = 0; i < party.length; i++) party[i].update();  // ...defeated...
			 for (int i = 0; i < foes.length; i++) foes[i].update();
			 // Defeat switches the canvas to screen 9 after 24 ticks rather than calling
			 // endBattle.
			 if (t > 24) game.canvas.setScreen(9); break;

		// Every 16 ticks the cursor moves to the next hero that leveled up, skipping the others.
		// The battle ends when there is only one hero or the row wraps back to a row not above the
		// previous one. Example: with three heroes and only slot 2 leveled, stepping from row 2
		// gives row 0, which is not above 2, so endBattle runs.
		case  9: if ((t+1)%16==0)
			 {
				 int lastRow = activeByRow;
				 do {
					nextPartyMember();
					if (partySize == 1 || activeByRow <= lastRow)
					{
						endBattle();
						break;
					}
					placeCursor(1);
					lastRow = activeByRow;
				 } while (!doneLeveling[activeByRow]);
			 }
			 break;
		}
		t++;
		// Counts down to zero and stays there; keyPressed ignores keys until it reaches zero.
		inputCooldown = --inputCooldown < 0 ? 0 : inputCooldown;
	}

	/**
	 * Releases the actors and cached images before the game loads state 2. Afterwards party and
	 * foes are null, so update and paint must not run this battle again.
	 */
	private void endBattle()
	{
		party = null;
		foes = null;
		GameGraphics.clearImages();
		game.enterStateWithLoading(2);
	}

	/** picks the not yet acted unit with the highest randomized initiative */
	private Actor nextActor()
	{
		// Each living, unflagged foe and then each hero rolls level plus randomInt(20). Because
		// the test is strictly greater, ties keep the earlier unit, so foes win ties against
		// heroes. Example: a level 5 foe rolling 12 and a level 8 hero rolling 9 both reach 17,
		// and the foe stays chosen. The result is null when everyone has acted or died.
		Actor next = null;
		int best = -1;
		for (int i = 0; i < foes.length; i++)
		{
			if (!foes[i].isDead()&&!foes[i].isFlagged())
			{
				int roll = foes[i].battle.level+GameGraphics.randomInt(20);
				if (roll > best)
				{
					best = roll;
					next = foes[i];
				}
			}
		}
		for (int i = 0; i < party.length; i++)
		{
			if (!party[i].isDead()&&!party[i].isFlagged())
			{
				int roll = party[i].battle.level+GameGraphics.randomInt(20);
				if (roll > best)
				{
					best = roll;
					next = party[i];
				}
			}
		}
		return next;
	}

	/**
	 * Draws back to front: sky, ground, units, then one overlay chosen by state. State 4 has no
	 * overlay, and every menu state goes through drawHud.
	 */
	protected void paint(Graphics g)
	{
		drawBackground(g);
		drawGround(g);
		drawUnits(g);
		switch (state)
		{
		case  0: drawStartMessage(g);
		 break;
		case  4: break;
		case  5: drawWinMessage(g);
		 break;
		case  6: drawLoseMessage(g);
		 break;
		default: drawHud(g);
		}
	}

	/** draws party, enemies (selected one on top), then the us unit and its target */
	private void drawUnits(Graphics g)
	{
		for (int i = 0; i < partySize; i++)
		{
			party[i].render(g, partyX[i],partyY[i]);
		}
		// Foes with showInfo set are drawn in a second pass, so the highlighted foe appears above
		// the others.
		for (int i = 0; i < foesSize; i++)
		{
			if (!foes[i].showInfo)
				foes[i].render(g, enemyX[i],enemyY[i]);
		}
		for (int i = 0; i < foesSize; i++)
		{
			if (foes[i].showInfo)
				foes[i].render(g, enemyX[i],enemyY[i]);
		}
		// The acting unit and its target are drawn again last so they sit on top of overlapping
		// sprites; both team branches draw the same way.
		if (us != null)
		{
			Actor target = us.getTarget();
			if (target != null)
			{
				if (target.getTeam() == 0)
				{
					target.render(g, target.getScreenX(),target.getScreenY());
				}
				else
				{
					target.render(g, target.getScreenX(),target.getScreenY());
				}
			}
			if (us.getTeam() == 0)
			{
				us.render(g, us.getScreenX(),us.getScreenY());
			}
			else
			{
				us.render(g, us.getScreenX(),us.getScreenY());
			}
		}
	}

	private void drawStartMessage(Graphics g)
	{
		final String message = "Let the battle begin";
		GameGraphics.setClipRect(g, 0,0,128,128);
		GameGraphics.drawString(g, message, 128/2, text1y, 1);
	}

	private void drawWinMessage(Graphics g)
	{
		final String message = "You win the battle";
		GameGraphics.setClipRect(g, 0,0,128,128);
		GameGraphics.drawString(g, message, 128/2,128/2,1);
	}

	private void drawLoseMessage(Graphics g)
	{
		final String mess = "You lose";
		GameGraphics.setClipRect(g, 0,0,128,128);
		GameGraphics.drawString(g, mess, 128/2,128/2,1);
	}

	/**
	 * Backdrop 1 is a plain black sky. Any other backdrop gets a filled sky and two scrolling
	 * layers of frame 63, each drawn twice, 128 pixels apart, so the strip shows no gap as its
	 * offset wraps.
	 */
	private void drawBackground(Graphics g)
	{
		int tj = 0;
		int frame;
		switch (game.world.currentStage().getBackdrop())
		{
		default:
			g.setColor(0x66ee);  // (light blue)
			g.setClip(0,0, 128,68);
			g.fillRect(0,0, 128,68);
			tj = 35;
			frame = 63;
			GameGraphics.drawFrame(g, bkg0x,    tj,frame);
			GameGraphics.drawFrame(g, bkg0x-128,tj,frame);
			tj = 25;
			GameGraphics.drawFrame(g, bkg1x,    tj,frame);
			GameGraphics.drawFrame(g, bkg1x-128,tj,frame);
			break;
		case 1:
			g.setColor(0x0000);
			g.setClip(0,0, 128,68);
			g.fillRect(0,0, 128,68);
		}
	}

	/** draws the ground strip below the sky */
	private void drawGround(Graphics g)
	{
		int frame = 0;
		switch (game.world.currentStage().getBackdrop())
		{
		case 1:
			frame = 15;
			// With backdrop 1 the edge tiles end at y 60, overlapping the fill that starts at 56.
			// The default edge ends at y 68, the bottom of the sky, with the fill covering 68 to
			// 128.
			GameGraphics.drawTiled(g, 0,  56-GameGraphics.frames[frame].height+4, 128, GameGraphics.frames[frame].height, frame);
			frame = 14;
			GameGraphics.drawTiled(g, 0,  56, 128,68+4, frame);
			break;
		default:
			frame = 13;
			GameGraphics.drawTiled(g, 0,  68-GameGraphics.frames[frame].height, 128, GameGraphics.frames[frame].height, frame);
			frame = 12;
			GameGraphics.drawTiled(g, 0,  68, 128,60, frame);
		}
	}

	/** draws the menu panel and the cursor */
	private void drawHud(Graphics g)
	{
		if (state != 3)  // (no hero image for enemy-select)
		{
			QuestGame.drawFrame(g,0,0, 128,38);
			Actor as = party[activeByRow];
			QuestGame.drawPortrait(g, as.battle.kind, 2,4);
		}
		// State 3 draws only the cursor, and state 8 adds the panel and portrait but no list.
		switch (state)
		{
		case 1:
		case 9:
			drawStatusPanel(g);
			break;
		case 2:
			drawSkillMenu(g);
			break;
		case 7:
			drawItemMenu(g);
			break;
		}
		cursor.paint(g);
	}

	/** HP/MP status of the current hero */
	private void drawStatusPanel(Graphics g)
	{
		final int barWidth = 22;
		final int barFrame = 64;
		PlayerStats ps = party[activeByRow].battle;
		GameGraphics.drawString(g, "HP",  38,4,0);
		GameGraphics.drawString(g, "MP",  38,12,0);
		GameGraphics.drawFrame(g, 52,4,   barFrame);
		GameGraphics.drawFrame(g, 52,12,  barFrame);
		// Width of the cover over the empty part of the bar. Example: with a 22-pixel bar, 30 of
		// 40 HP gives 22 - 16 = 6, filled at the right end from x 70. maxHealth and maxMagic must
		// be non-zero.
		int value = barWidth  -  ps.health*barWidth/ps.maxHealth;
		GameGraphics.fillRect( g, 54+barWidth-value,6,  value,2, 0 );
		        value = barWidth  -  ps.magic*barWidth/ps.maxMagic;
		GameGraphics.fillRect( g, 54+barWidth-value,14, value,2, 0 );
		GameGraphics.setClipRect(g, 0,0,128,128);
		GameGraphics.drawString(g, ""+ps.health+"/"+ps.maxHealth, 82,4,0);
		GameGraphics.drawString(g, ""+ps.magic+"/"+ps.maxMagic, 82,12,0);
		String nxt = "Select";
		if (state == 9)
			nxt = "Level up!";
		GameGraphics.drawString(g, nxt,   75,27,1);
	}

	/** list of the hero's items, last row is "Defence" */
	private void drawSkillMenu(Graphics g)
	{
		int x = 82;
		int y = 4;
		Vector equipped = party[activeByRow].battle.equippedItems;
		if (equipped == null)
			return;
		// Always four rows. Rows 0 to 2 show an item name or the empty marker, and row 3 shows
		// Defence unless a fourth item fills it; keyPressed treats row 3 as defend either way.
		for (int i = 0; i < 4; i++)
		{
			String mess = null;
			if (i < equipped.size()  &&  equipped.elementAt(i) != null)
				mess = ((ItemData)equipped.elementAt(i)).name;
			else
				if (i == 3)
					mess = "Defence";
				else
					mess = "( empty )";
			GameGraphics.drawString(g,mess,  x,y,1);
			y += GameGraphics.lineHeight() + 1;
		}
	}

	/** list of the skills of the selected item; the selected one blinks its MP cost */
	private void drawItemMenu(Graphics g)
	{
		int x = 82;
		int y = 4;
		Actor hero = party[activeByRow];
		int skillIndex = hero.getStepIndex();
		int itemIndex = activeByCol[activeByRow];
		Vector equipped = hero.battle.equippedItems;
		// Relies on activeByCol pointing at an existing item; state 7 is only first entered after
		// that size check in keyPressed.
		Step[] skills = ((ItemData)equipped.elementAt(itemIndex)).skills;
		if (skills == null) return;
		for (int i = 0; i < skills.length; i++)
		{
			String mess = null;
			if (skills[i] != null)
				if (i == skillIndex &&  skills[i].cost != 0  &&  t/8%2 == 0)
					mess = "MP: " + skills[i].cost;
				else
					mess = skills[i].name;
			else
					mess = "( empty )";
			GameGraphics.drawString(g,mess,  x,y,1);
			y += GameGraphics.lineHeight() + 1;
		}
	}

	/**
	 * Routes one key to the menu of the current state. Each confirm moves deeper (hero, item,
	 * skill, target), or, after the last hero's command, starts the turns. Keys that arrive during
	 * the cooldown are dropped before lastKey is updated.
	 */
	protected void keyPressed(int key)
	{
		int nv = 0;
		if (inputCooldown > 0)
			return;
		switch (state)
		{
		case 1:
			switch (key)
			{
			case -7:  // back
				nv = activeByRow;
				prevPartyMember();
				// Stepping back past the first living hero wraps to a higher row; that returns to
				// the intro state instead of selecting the last hero.
				if (activeByRow > nv)
					setState(0);
				else
					placeCursor(1);
				game.canvas.sounds.playFanfare();
				break;
			case  -6: case -5: case  53:  // confirm
				setState(2);
				game.canvas.sounds.playChime();
			 break;
			}
			break;
		case 2:
			switch (key)
			{
			case -7:  // back
				setState(1);
				game.canvas.sounds.playFanfare();
				break;
			case  -2: case 56:  // down
				nv = activeByCol[activeByRow];
				// Clamped to rows 0 to 3, the fourth row being Defence.
				if (++nv > 3)
					nv = 3;
				activeByCol[activeByRow] = nv;
				placeCursor(2);
				break;
			case  -6: case -5: case  53:  // confirm
				Actor hero = party[activeByRow];
				nv = activeByCol[activeByRow];
				// Defending needs no item or target: the hero is shielded, and the same hand-off
				// as a confirmed target follows.
				if (nv == 3)  // defend
				{
					hero.setShielded(true);
					nv = activeByRow;
					nextPartyMember();
					// A higher row means more heroes still need commands. A wrap to the same or a
					// lower row means every living hero has one, so the turns begin.
					if (activeByRow > nv)
						setState(1);
					else
						beginTurns();
				}
				else
				if (nv < party[activeByRow].battle.equippedItems.size())
				{
					party[activeByRow].setItem((ItemData)party[activeByRow].battle.equippedItems.elementAt(nv));
					setState(7);
				}
				// The chime plays for every confirm here, including an empty slot, which leaves
				// the state unchanged.
				game.canvas.sounds.playChime();
				break;
			case  -1: case 50:  // up
				nv = activeByCol[activeByRow];
				if (--nv < 0)
					nv = 0;
				activeByCol[activeByRow] = nv;
				placeCursor(2);
			}
			break;
		case 3:
			switch (key)
			{
			case -7:  // back
				setState(7);
				game.canvas.sounds.playFanfare();
				break;
			case  -2: case 56:  // down
				nextEnemy();
				placeCursor(3);
				// Only the foe under the cursor keeps showInfo, which drawUnits uses to draw it on
				// top.
				foes[0].showInfo = false;
				foes[1].showInfo = false;
				foes[2].showInfo = false;
				foes[foesByCol[activeByRow]].showInfo = true;
				break;
			case  -6: case -5: case  53:  // confirm the selected target
				nv = activeByRow;
				// The hero keeps this foe as its target; update replaces it only if that foe has
				// died by the hero's turn.
				party[activeByRow].setTarget(foes[foesByCol[activeByRow]]);
				nextPartyMember();
				if (activeByRow > nv)
					setState(1);
				else
					beginTurns();
				game.canvas.sounds.playChime();
				break;
			case  -1: case 50:  // up
				prevEnemy();
				placeCursor(3);
				foes[0].showInfo = false;
				foes[1].showInfo = false;
				foes[2].showInfo = false;
				foes[foesByCol[activeByRow]].showInfo = true;
			}
			break;
		case 7:
			switch (key)
			{
			case -7:  // back
				setState(2);
				game.canvas.sounds.playFanfare();
				break;
			case  -2: case 56:  // down
				nv = party[activeByRow].getStepIndex();
				int skillCount = ((ItemData)party[activeByRow].battle.equippedItems.elementAt(activeByCol[activeByRow])).skills.length;
				// Clamped to the last skill of the selected item. The step index is stored on the
				// Actor, so it persists when the menu is reopened.
				if (++nv > (skillCount-1))
					nv = (skillCount-1);
				party[activeByRow].setStepIndex(nv);
				placeCursor(7);
				break;
			case  -6: case -5: case  53:  // confirm
			 // Any exception while looking up the skill is caught, and the key then does nothing.
			 try {
				Step skill = null;
				Actor hero = party[activeByRow];
				nv = activeByCol[activeByRow];
				if (nv < 3)
				skill = ((ItemData)party[activeByRow].battle.equippedItems.elementAt(activeByCol[activeByRow])).skills[hero.getStepIndex()];
				// A missing skill, or one whose cost is higher than the hero's current magic, is
				// refused with the back sound.
				if (skill == null ||  skill.cost > hero.battle.magic)
				{
					game.canvas.sounds.playFanfare();
				}
				else
				{
					// Types 6 and 7 target a party member in state 8; every other type targets a
					// foe in state 3.
					if (skill.type == 6 || skill.type == 7)
						setState(8);
					else
						setState(3);
					game.canvas.sounds.playChime();
				}
			 } catch (Exception oops) {}
				break;
			case  -1: case 50:  // up
				nv = party[activeByRow].getStepIndex();
				if (--nv < 0)
					nv = 0;
				party[activeByRow].setStepIndex(nv);
				placeCursor(7);
			}
			break;
		case 8:
			switch (key)
			{
			case -7:  // back
				setState(7);
				game.canvas.sounds.playFanfare();
				break;
			case  -2: case 56:  // down
				// Cycles through all party slots, living or dead, wrapping at both ends.
				if (++targetIndex > (partySize-1))
					targetIndex = 0;
				placeCursor(8);
				break;
			case  -6: case -5: case  53:  // confirm the selected party target
				nv = activeByRow;
				party[activeByRow].setTarget(party[targetIndex]);
				nextPartyMember();
				if (activeByRow > nv)
					setState(1);
				else
					beginTurns();
				game.canvas.sounds.playChime();
				break;
			case  -1: case 50:  // up
				if (--targetIndex < 0)
					targetIndex = (partySize-1);
				placeCursor(8);
				break;
			}
		}
		if (key == 42 && lastKey == 55)
			setState(5);  // '7' then '*' wins the battle at once
		lastKey = key;
	}

	/**
	 * Moves activeByRow to the next living hero, wrapping past the end. It returns null without
	 * moving when every hero is dead, which also keeps the loop from running forever. Callers
	 * compare the row before and after to detect the wrap.
	 */
	private Actor nextPartyMember()
	{
		if (allPartyDown())
			return null;
		Actor actor;
		do {
			if (++activeByRow >= party.length)
				activeByRow = 0;
			actor = party[activeByRow];
		} while (actor.isDead());
		return actor;
	}

	private Actor prevPartyMember()
	{
		if (allPartyDown())
			return null;
		Actor actor;
		do {
			if (--activeByRow < 0)
				activeByRow = (party.length-1);
			actor = party[activeByRow];
		} while (actor.isDead());
		return actor;
	}

	/**
	 * Same walk over the foes, but the position is kept per hero in foesByCol[activeByRow].
	 */
	private Actor nextEnemy()
	{
		if (allEnemiesDown())
			return null;
		Actor actor;
		do {
			if (++foesByCol[activeByRow] >= foes.length)
				foesByCol[activeByRow] = 0;
			actor = foes[foesByCol[activeByRow]];
		} while (actor.isDead());
		return actor;
	}

	private Actor prevEnemy()
	{
		if (allEnemiesDown())
			return null;
		Actor actor;
		do {
			if (--foesByCol[activeByRow] < 0)
				foesByCol[activeByRow] = (foes.length-1);
			actor = foes[foesByCol[activeByRow]];
		} while (actor.isDead());
		return actor;
	}

	/**
	 * Starts a round. Shielded heroes are flagged as done so nextActor skips them, and their
	 * shields are cleared when setState(0) opens the next command round. Every foe gets a fresh
	 * random hero target and its first item. nextActor must find a unit here, since the result is
	 * used without a null check.
	 */
	private void beginTurns()
	{
		for (int x = 0; x < party.length; x++)
		{
			if (party[x].isShielded())  // defending heroes skip their turn
				party[x].setFlagged(true);
			else
				party[x].setFlagged(false);
		}
		for (int x = 0; x < foes.length; x++)
		{
			foes[x].setFlagged(false);
			Actor target = pickRandomPartyMember();
			foes[x].setTarget(target);
			foes[x].setItem((ItemData)foes[x].battle.equippedItems.firstElement());
		}
		us = nextActor();
		us.setState(1);
		setState(4);
	}

	/**
	 * True only if every hero is dead; an empty party also gives true.
	 */
	private boolean allPartyDown()
	{
		boolean down = true;
		for (int i = 0; i < party.length; i++)
		{
			down &= party[i].isDead();
		}
		return down;
	}

	/**
	 * Pools the experience of all three foes, dead or alive, and adds the full pool to each living
	 * hero. A hero whose total reaches (level+1)*57 gains one level, and experience resets to 0.
	 * Example: level 4 needs 285; at 270 with a pool of 40 the total is 310, so the hero reaches
	 * level 5 with 0 experience. Each stat whose period divides the new level rises by one, then
	 * max HP and MP grow by attack or magicPower plus the level.
	 */
	private void awardExperience()
	{
		int bank = 0;
		for (int i = 0; i < foes.length; i++)
		{
			if (foes[i] != null)
				bank += foes[i].battle.experience;
		}
		for (int i = 0; i < party.length; i++)
		{
			if (party[i] != null  &&  !party[i].isDead())
			{
				PlayerStats stats = party[i].battle;
				stats.experience += bank;
				if (stats.experience >= (stats.level+1)*57)
				{
					stats.experience = 0;
					stats.level++;
					if (stats.level%stats.attackPeriod == 0)
						stats.attack++;
					if (stats.level%stats.periodB == 0)
						stats.tickB++;
					if (stats.level%stats.magicPeriod == 0)
						stats.magicPower++;
					if (stats.level%stats.periodD == 0)
						stats.tickD++;
					stats.maxHealth += (stats.attack + stats.level);
					stats.maxMagic += (stats.magicPower + stats.level);
					doneLeveling[i] = true;
				}
			}
		}
	}

	private boolean allEnemiesDown()
	{
		boolean down = true;
		for (int i = 0; i < foes.length; i++)
		{
			down &= foes[i].isDead();
		}
		return down;
	}

	/**
	 * Draws random slots until it finds a living hero; the all-down check first keeps the loop
	 * from spinning forever.
	 */
	private Actor pickRandomPartyMember()
	{
		Actor ret = null;
		if (allPartyDown())
			return null;
		while (ret == null)
		{
			int i = GameGraphics.randomInt(party.length-1);
			if (!party[i].isDead())
				ret = party[i];
		}
		return ret;
	}

	private Actor pickRandomEnemy()
	{
		Actor ret = null;
		if (allEnemiesDown())
			return null;
		while (ret == null)
		{
			int i = GameGraphics.randomInt(foes.length-1);
			if (!foes[i].isDead())
				ret = foes[i];
		}
		return ret;
	}

	/**
	 * Places the cursor for a menu state. Mode 1 is beside the active hero, 2 and 7 are beside a
	 * menu row spaced by lineHeight+1 as the lists are drawn, 3 is above the selected foe with
	 * frame 1, and 8 is beside the targeted hero. Example: menu row 2 with a line height of 8
	 * gives y 3 + 2*9 = 21.
	 */
	private void placeCursor(int which)
	{
		switch (which)
		{
		case 1:
			cursor.setFrame(0);
			cursor.originX = (partyX[activeByRow] - 30);
			cursor.originY = (partyY[activeByRow] - 20);
			break;
		case 2:
			cursor.setFrame(0);
			cursor.originX = 37;
			cursor.originY = 3 + activeByCol[activeByRow]*(GameGraphics.lineHeight()+1);
			break;
		case 3:
			cursor.setFrame(1);
			cursor.originX = enemyX[foesByCol[activeByRow]];
			cursor.originY = (enemyY[foesByCol[activeByRow]] - 20);
			break;
		case 7:
			cursor.setFrame(0);
			cursor.originX = 37;
			cursor.originY = 3 + party[activeByRow].getStepIndex()*(GameGraphics.lineHeight()+1);
			break;
		case 8:
			cursor.setFrame(0);
			cursor.originX = (partyX[targetIndex] - 30);
			cursor.originY = (partyY[targetIndex] - 20);
			break;
		}
		cursor.reset();
	}

	/**
	 * Switches phase and does the entry work for it. showInfo is cleared for all foes first, and t
	 * and the input cooldown are reset last for every state.
	 */
	private void setState(int value)
	{
		int nv = 0;
		state = value;
		foes[0].showInfo = false;
		foes[1].showInfo = false;
		foes[2].showInfo = false;
		switch (state)
		{
		case  0:  // start battle / intro message
			text1y = -10;
			// Each command round restarts at the first living hero and removes the shields from
			// the last round.
			activeByRow = 0;
			while (party[activeByRow].isDead())
				nextPartyMember();
			for (int j = 0; j < partySize; j++)
			{
				party[j].setShielded(false);
			}
			game.canvas.sounds.playTap();
			break;
		case  1:  // select party member
			if (party[activeByRow].isDead())
				nextPartyMember();
			placeCursor(1);
			break;
		case  2:  // select item / defence
			placeCursor(2);
			break;
		case  3:  // select enemy target
			if (foes[foesByCol[activeByRow]].isDead())
				nextEnemy();
			foes[0].showInfo = false;
			foes[1].showInfo = false;
			foes[2].showInfo = false;
			foes[foesByCol[activeByRow]].showInfo = true;
			placeCursor(3);
			break;
		// Victory plays the jingle and then falls through into the same cleanup as defeat,
		// dropping enemyKinds so the next battle has random foes.
		case  5:
			game.canvas.sounds.playJingle();
		case  6:
			enemyKinds = null;
			resetBattle();
			t = 0;
			break;
		case  7:
			placeCursor(7);
			break;
		case  8:
			placeCursor(8);
			break;
		case  9:  // award experience and show the heroes that leveled up
			// Experience is granted once on entry. The cursor then moves to the first hero that
			// leveled, or the battle ends at once when the row wraps or there is only one hero.
			activeByRow = 0;
			awardExperience();
			nv = activeByRow;
			while (!doneLeveling[activeByRow])
			{
				nextPartyMember();
				if (partySize == 1 || activeByRow <= nv)
				{
					endBattle();
					break;
				}
				placeCursor(1);
				nv = activeByRow;
			}
			placeCursor(1);
			break;
		}
		t = 0;
		inputCooldown = 3;
	}
}
