/*
 * Runs one battle participant as a tick-driven state machine: 0 idle, 1 charging, 6 moving an
 * effect toward the target, 2 showing a received hit, 4 showing the number. setState resets the
 * timer and does each state's entry work, update advances by ticks, and render draws what the
 * current state implies. An attack goes from charge through move, then calls receiveAttack on the
 * target, which changes the target's health and plays its own hit and text states. When the
 * target's text ends it flags the attacker.
 */
import javax.microedition.lcdui.Graphics;

/**
 * An Actor is a battle participant. Every actor has a target it attacks and a flag that is set once its attack has been resolved.
 *
 */
public class Actor
{
	private Animation effect;

	/**
	 * Offsets handed to the hit Animation, which is painted for melee-style hits in state 2.
	 */
	private final int[] offsetX = {  5,  0, -6 };
	private final int[] offsetY = { -5,  0,  6 };

	/**
	 * First equipped item at construction; its skills[step] gives the Step whose type, power, cost
	 * and duration drive charge, move and damage.
	 */
	private ItemData item = null;
	private int step = 0;
	
	
	/**
	 * Ticks since the last setState; update increments it after its switch, so a new state's first
	 * check sees 0.
	 */
	private int timer = 0;
	private int state = 0;
	
	public PlayerStats battle;
	public boolean showInfo = false;
	/**
	 * Set by receiveAttack; flagged when this actor's number display ends.
	 */
	private Actor attacker = null;
	private Actor target = null;
	/**
	 * Computed once when charging starts and delivered unchanged to the target when the move ends.
	 */
	private int effectAmount = 0;
	/**
	 * Amount applied to health after shield or resistance; negative is damage, positive healing,
	 * as drawn in state 4.
	 */
	private int value = 0;
	private int duration = 0;

	/**
	 * Anchor set from outside; hit icons and the move start point are placed relative to it.
	 */
	private int screenX = 0;
	private int screenY = 0;
	
	private int effectX = 0;
	private int effectY = 0;
	
	private int sprite = 0;
	
	/**
	 * Raised on the attacker once its hit's number has shown, or on itself when it has no target.
	 */
	private boolean flagged = false;
	private boolean dead = false;
	
	private boolean shielded = false;
	private int team;
	private int effectType = 0;

	protected Actor(PlayerStats p, int t, int s)
	{
		battle = p;
		team = t;
		sprite = s;
		effect = new Animation(2, 60, 3, offsetX, offsetY);
		if(p.equippedItems.size() > 0)
		{
			item = (ItemData)p.equippedItems.firstElement();
		}
	}

	protected void update()
	{
		// Death is recomputed every tick from health, so healing above 0 clears it.
		if(battle.health <= 0)
		{
			dead = true;
		}
		else
		{
			dead = false;
		}
		
		switch(state)
		{
			case 1:
			{
				// CHARGE
				if(timer == duration)
				{
					setState(6);
				}
			}
			break;
			case 6:
			{
				// MOVE
				if(item != null)
				{
					Step skill = item.skills[step];
					// Once timer passes the step's duration the hit lands, with the step's type as
					// the target's effect.
					if(timer > skill.duration)
					{
						setState(0);
						if(target != null)
						{
							target.receiveAttack(this, effectAmount, skill.type);
						}
						else
						{
							// Without a target the attack counts as resolved at once.
							System.err.println("target == null");
							setFlagged(true);
						}
					}
					else
					{
						moveTowardTarget();
					}
				}
			}
			break;
			case 2:
			{
				// ATTACKED
				int limit = 0;
				// Type 6 hits animate for 8 ticks, others for 3, before the number is shown.
				if(effectType == 6)
				{
					limit = 8;
				}
				else
				{
					limit = 3;
				}
				
				if(timer < limit)
				{
					effect.update();
				}
				else
				{
					setState(4);
				}
			}
			break;
			case 4:
			{
				// TEXT
				if(timer > 8)
				{
					attacker.setFlagged(true);
					setState(0);
				}
			}
			break;
		}
		timer++;
	}
	
	private void moveTowardTarget()
	{
		try
		{
			// MOVE TOWARD TARGET.
			Step skill = item.skills[step];
			// When the target is on team 1 the start point sits half a sprite width left of this
			// actor, otherwise right.
			boolean flip = target.getTeam() == 1;
			Point s = GameGraphics.stepTowards(effectX, effectY, target.getScreenX(), target.getScreenY() - 25, 5, 4);
			effectX = s.x;
			effectY = s.y;
			
			int targetX = target.getScreenX();
			int targetY = target.getScreenY() - GameGraphics.frames[target.getSpriteIndex() + target.battle.kind].height / 2;
			
			int endY = screenY - GameGraphics.frames[sprite + battle.kind].height / 2;
			int endX = screenX + GameGraphics.frames[sprite + battle.kind].width / 2 * (flip? -1 : 1);
			
			// Linear move from start to the target's mid-height; endX 40, targetX 100, timer 5,
			// duration 15 gives 40 + 60*5/15 = 60.
			effectX = endX + (targetX - endX) * timer / skill.duration;
			effectY = endY + (targetY - endY) * timer / skill.duration;
		}
		catch(Exception e)
		{
			
		}		
	}

	protected void render(Graphics g, int x, int y)
	{
		int left = 0;
		
		int stringY = y;
		int stringX = x;
		
		int frame = 0;
		

		// ACTOR.
		if(dead)
		{
			// Dead team 1 actors are not drawn; dead team 0 actors show frame 69.
			if(team == 0)
			{
				frame = 69;
				left = x - GameGraphics.frames[frame].width / 2;
				GameGraphics.drawFrame(g, left, y - GameGraphics.frames[frame].height, frame);
			}
		}
		else
		{
			// Frames are indexed by base sprite plus the stats' kind, centred on x with the bottom
			// at y.
			frame = sprite + battle.kind;
			left = x - GameGraphics.frames[frame].width / 2;
			GameGraphics.drawFrame(g, left, y - GameGraphics.frames[frame].height, frame);
		}
		
		// TEXT.
		switch(state)
		{
			case 0:
			{
				// NORMAL
				if(showInfo && team == 1)
				{
					GameGraphics.setClipRect(g, 0, 0, 128, 128);
					GameGraphics.drawString(g, battle.label + " lv" + battle.level, stringX, stringY, Graphics.HCENTER);
				}
			}
			break;
			case 1:
			{
				// CHARGE
				if(team == 1)
				{
					GameGraphics.setClipRect(g, 0, 0, 128, 128);
					GameGraphics.drawString(g, battle.label + " lv" + battle.level, stringX, stringY, Graphics.HCENTER);
				}
				else
				// Show the item in use.
				try
				{
					// Outside team 1 the charge shows the item's icon up and left of the sprite:
					// 58 for type 7 steps, else 44 plus the item type.
					if(battle.equippedItems != null && item != null)
					{
						int ico = 0;
						
						switch(item.skills[step].type)
						{
							case 7:
							ico = 58;
							break;
							default:
							ico = 44 + item.type;
						}
						
						GameGraphics.drawFrame(g, left - GameGraphics.frames[ico].width / 2 - 5, y - GameGraphics.frames[ico].height - 5, ico);
					}
				}
				catch(Exception e)
				{
					
				}				
			}
			break;
			case 6:
			{
				// MOVE
				renderIcon(g);
			}
			break;
			case 2:
			{
				// ATTACKED
				int ico = 0;
				switch(effectType)
				{
					case 6:
					{
						ico = 57;
						// Types 6 and 7 draw frame 57 at a random point in the sprite's box and
						// return before the shared draw below.
						GameGraphics.drawFrame(g, screenX + GameGraphics.frames[sprite + battle.kind].width / 2 - GameGraphics.randomInt(GameGraphics.frames[sprite + battle.kind].width), screenY - GameGraphics.randomInt(GameGraphics.frames[sprite + battle.kind].height), ico);
						return;
					}
					
					case 7:
					{
						ico = 57;
						GameGraphics.drawFrame(g, screenX + GameGraphics.frames[sprite + battle.kind].width / 2 - GameGraphics.randomInt(GameGraphics.frames[sprite + battle.kind].width), screenY - GameGraphics.randomInt(GameGraphics.frames[sprite + battle.kind].height), ico);
						return;
					}
					
					case 2:
					{
						ico = 50;
					}
					break;
					
					case 3:
					{
						ico = 53;
					}
					break;
					
					case 4:
					{
						ico = 56;
					}
					break;
					
					case 0:
					case 1:
					case 8:
					case 9:
					case 10:
					case 11:
					{
						// Melee-style hits paint the Animation at the sprite's mid-height, reset
						// before each paint.
						effect.originX = x;
						effect.originY = y - GameGraphics.frames[sprite + battle.kind].height / 2;
						effect.reset();
						effect.paint(g);
						return;
					}
					
					default:
					return;
				}
				// Types 2, 3 and 4 share this draw, centred on screenX with the bottom at screenY.
				GameGraphics.drawFrame(g, screenX - GameGraphics.frames[ico].width / 2, screenY - GameGraphics.frames[ico].height, ico);
			}
			break;
			case 4:
			{
				// TEXT
				GameGraphics.setClipRect(g, 0, 0, 128, 128);
				// Negative values are damage and use the alternate font; the default font is
				// restored after.
				if(value < 0)
				{
					GameGraphics.setAltFont();
				}
				else
				{
					GameGraphics.setDefaultFont();
				}
				GameGraphics.drawString(g, "" + value, stringX, stringY - GameGraphics.lineHeight(), Graphics.HCENTER);
				GameGraphics.setDefaultFont();
			}
			break;
		}
	}

	private void renderIcon(Graphics g)
	{
		int frame = 0;
		try
		{
			switch(item.skills[step].type)
			{
				case 2:
				// Adding team picks one of two frames per element; other step types draw nothing
				// while moving.
				frame = 48 + team;
				break;
				
				case 3:
				frame = 51 + team;
				break;
				
				case 4:
				frame = 54 + team;
				break;
				
				default:
				return;
			}
			GameGraphics.drawFrame(g, effectX - GameGraphics.frames[frame].width / 2, effectY - GameGraphics.frames[frame].height / 2, frame);
		}
		catch(Exception e)
		{
			
		}
	}

	private int calcEffect()
	{
		int cp = 0;
		int amount = 0;

		try
		{
			// ITEM
			Step current = item.skills[step];
			// Type 6 scales by magicPower and stays positive; magicPower 30 and power 1000 give 60
			// plus GameGraphics.randomInt(15).
			if(current.type == 6)
			{
				amount = battle.magicPower * 2 * current.power / 1000;
				amount += GameGraphics.randomInt(amount / 4);
			}
			else
			if(current.type == 7)
			{
				// Type 7 uses the item's own power and removes the item from both equipped and
				// owned lists.
				amount = item.power;
				if(battle.equippedItems.contains(item))
				{
					battle.equippedItems.removeElement(item);
				}
				battle.items.removeElement(item);
			}
			else
			{
				int attack = battle.attack;
				if(current.type != 1)
				{
					cp = item.power;
				}
				else
				{
					// Type 1 scales attack by party size; attack 20 with partySize 3 becomes 30,
					// and cp 15.
					attack = attack * QuestGame.partySize / 2;
					cp = attack / 2;
				}
				
				// power is per mille; attack 20, item power 10 and power 1000 give 60 before the
				// random part, then negated into damage.
				amount = (attack + cp) * 2 * current.power / 1000;
				amount += GameGraphics.randomInt(amount / 4);

				// MAKE NEGATIVE FOR ADDITION.
				if(amount < 0)
				{
					amount = 0;
				}
				else
				{
					amount = -amount;
				}

			}
			// Cost is paid at charge start; if an exception is thrown first, amount may stay 0 and
			// no cost is taken.
			battle.magic -= current.cost;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return amount;
	}

	protected void receiveAttack(Actor a, int val, int effect)
	{
		effectType = effect;
		attacker = a;
		value = val;
		// Shielded damage is halved and skips the resistance checks; healing is not halved but is
		// still divided by a matching resistance.
		if(shielded && value < 0)
		{
			value /= 2;
		}
		else
		if(effect == 8)
		{
			// Resistance divides the value: -60 sword damage with swordResistance 2 becomes -30.
			value = value / battle.swordResistance;
		}
		else
		if(effect == 10)
		{
			value = value / battle.spearResistance;
		}
		else
		if(effect == 9)
		{
			value = value / battle.axeResistance;
		}
		else
		if(effect == 11)
		{
			value = value / battle.caneResistance;
		}
		else
		if(effect == 3)
		{
			value = value / battle.fireResistance;
		}
		else
		if(effect == 4)
		{
			value = value / battle.iceResistance;
		}
		else
		if(effect == 2)
		{
			value = value / battle.windResistance;
		}
		
		battle.health += value;

		// Health is clamped to 0..maxHealth after every hit or heal.
		if(battle.health > battle.maxHealth)
		{
			battle.health = battle.maxHealth;
		}
		else
		if(battle.health < 0)
		{
			battle.health = 0;
		}
		setState(2);
		// Vibrates only for damage from a team 1 attacker, judged after shield and resistance.
		if(a.team == 1 && value < 0)
		{
			SoundManager.vibrate();
		}
	}

	protected void setState(int state)
	{
		this.state = state;

		timer = 0;
		switch(state)
		{
			case 1:
			{
				// CHARGE METER
				duration = 10;
				// Effect, magic cost and item use are all settled as charging begins.
				effectAmount = calcEffect();
			}
			break;
			// Places the effect at its start point on entry, with timer 0.
			case 6:
			{
				// MOVE
				moveTowardTarget();
			}
			break;
		}
	}


	public void setTarget(Actor a)
	{
		target = a;
	}

	public boolean isFlagged()
	{
		return flagged;
	}
	
	public boolean isDead()
	{
		return dead;
	}

	public void setFlagged(boolean b)
	{
		flagged = b;
	}

	public Actor getTarget()
	{
		return target;
	}

	public int getTeam()
	{
		return team;
	}

	public ItemData getItem()
	{
		return item;
	}

	public int getStepIndex()
	{
		return step;
	}
	
	public void setItem(ItemData i)
	{
		item = i;
	}
	
	public void setStepIndex(int i)
	{
		step = i;
	}

	public int getScreenX()
	{
		return screenX;
	}
	
	public void setScreenX(int x)
	{
		screenX = x;
	}
	
	public void setScreenY(int y)
	{
		screenY = y;
	}

	public int getScreenY()
	{
		return screenY;
	}
	
	public int getSpriteIndex()
	{
		return sprite;
	}

	public boolean isShielded()
	{
		return shielded;
	}
	
	public void setShielded(boolean b)
	{
		shielded = b;
	}

}
