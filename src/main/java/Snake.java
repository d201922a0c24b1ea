/*
 * Moves the player character over the current stage of game.world. Key presses set direction
 * flags, and update moves one step per tick, checks the stage for blocked points and scrolls the
 * map to follow. Walking adds to a distance that, once past a random threshold, switches the game
 * to state 4. Walking also feeds an accumulator that refills party magic. The state field routes
 * input: 0 walking, 1 dialogue text, 2 awaiting a confirm to talk, 3 chest opened. Every setState
 * starts a short cooldown during which presses are ignored.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Snake
{
    private int state = 0;
    private int lastKey = 0;
    private int prevKey = 0;
    private int speed = 5;
    private int encounterRange = 500;
    private boolean pressedUp = false;
    private boolean pressedDown = false;
    private boolean pressedLeft = false;
    private boolean pressedRight = false;
    private boolean onExit = false;
    private boolean facingNpc = false;
    private boolean facingChest = false;
    private boolean ignoreCollision = false;
    /**
     * 0 up, 1 down, 2 left, 3 right; set by the move methods and read by getAheadPoint and paint.
     */
    private int direction = 1;
    private boolean animFrame = false;
    private int posX = 0;
    private int posY = 0;
    /**
     * Pixels walked that have not yet been turned into magic refill.
     */
    private int moveAccum = 0;
    /**
     * Pixels walked since the last encounter or setDirection, compared against encounterDistance.
     */
    public int distance = 0;
    private int encounterDistance = 0;
    private ItemData item;
    QuestGame game;
    /**
     * Ticks during which onKeyPressed ignores presses; set to 3 by setState and counted down in
     * update.
     */
    private int cooldown = 0;

    protected Snake(QuestGame game)
    {
        this.game = game;
        // The threshold is half of encounterRange plus randomInt(encounterRange / 2), so with 500
        // it starts at 250.
        this.encounterDistance = this.encounterRange / 2 + GameGraphics.randomInt(this.encounterRange / 2);
    }

    protected void update()
    {
        // The else-if chain moves only one way per tick even when several keys are held, with up
        // taking priority.
        if (this.pressedUp)
        {
            this.moveUp();
        }
        else if (this.pressedDown)
        {
            this.moveDown();
        }
        else if (this.pressedLeft)
        {
            this.moveLeft();
        }
        else if (this.pressedRight)
        {
            this.moveRight();
        }

        if (this.encounterDue())
        {
            this.game.setState(4);
            this.distance = 0;
            // A fresh threshold is drawn, so the next encounter needs another walk.
            this.encounterDistance = this.encounterRange / 2 + GameGraphics.randomInt(this.encounterRange / 2);
        }

        // The test is strictly greater than 10. At speed 5, two moves reach 10 and refill nothing;
        // the third reaches 15, gives each member one magic capped at maxMagic, and leaves 5.
        while (this.moveAccum > 10)
        {
            this.moveAccum -= 10;

            for (int member = 0; member < QuestGame.partySize; ++member)
            {
                int newMagic = this.game.party[member].magic + 1;

                if (newMagic > this.game.party[member].maxMagic)
                {
                    newMagic = this.game.party[member].maxMagic;
                }

                this.game.party[member].magic = newMagic;
            }
        }

        // Cached for onKeyPressed, so a confirm press acts on the position as of the last update.
        this.onExit = this.isOnExit();
        this.facingNpc = this.npcAhead() >= 0;
        this.facingChest = this.chestAhead();
        // Counts down by one per tick and floors at 0.
        this.cooldown = --this.cooldown < 0 ? 0 : this.cooldown;
    }

    protected boolean isOnExit()
    {
        return this.game.world.currentStage().isInZone(this.posX, this.posY);
    }

    protected int npcAhead()
    {
        return this.game.world.currentStage().findObjectAt(this.getAheadPoint());
    }

    protected boolean chestAhead()
    {
        // Any trigger value of 1 or more counts as a chest here; openChest gives items only for 1,
        // 2, 5, 6, 8 and 9.
        return this.game.world.currentStage().findTriggerAt(this.getAheadPoint()) >= 1;
    }

    /**
     * Each action accepts both a negative game-action code and a digit keycode: 50, 52, 53, 54 and
     * 56 are keypad 2, 4, 5, 6 and 8.
     */
    protected void onKeyPressed(int keyCode)
    {
        if (this.cooldown > 0)
        {
            return;
        }

        switch (this.state)
        {
            case 0:
                switch (keyCode)
                {
                    case -5:
                    case 53:
                        // On confirm, an exit takes priority over a character ahead, which takes
                        // priority over a chest.
                        if (this.onExit)
                        {
                            this.game.setState(6);
                        }
                        else if (this.facingNpc)
                        {
                            this.game.canvas.sounds.playChime();
                            this.setState(1);
                        }
                        else if (this.facingChest)
                        {
                            this.setState(3);
                        }

                        break;

                    case -4:
                    case 54:
                        this.pressedRight = true;
                        break;

                    case -3:
                    case 52:
                        this.pressedLeft = true;
                        break;

                    case -2:
                    case 56:
                        this.pressedDown = true;
                        break;

                    case -1:
                    case 50:
                        this.pressedUp = true;
                        break;

                    case 55:
                        // Debug cheats: key 7 acts on the key pressed before it
                        switch (this.lastKey)
                        {
                            case 35:
                                this.game.world.currentStage().setEncounters(!this.game.world.currentStage().hasEncounters());
                                break;

                            case 42:
                                this.distance = this.encounterDistance + 1;
                                break;

                            case 48:
                                this.game.world.unlocked = new boolean[] {true, true, true, true};
                                this.game.recruited = new boolean[] {true, true, true, true, true};
                                break;

                            case 49:
                                this.game.setState(6);
                                break;

                            case 51:
                                // prevKey - 48 turns a digit keycode into its number: pressing 4,
                                // then 3, then 7 sets the stage step to 4.
                                this.game.world.currentStage().setStep(this.prevKey - 48);
                                break;

                            case 57:
                                this.ignoreCollision = !this.ignoreCollision;
                        }

                        break;
                }

                break;

            case 1:
                // In dialogue, confirm or down advances the text.
                switch (keyCode)
                {
                    case -5:
                    case -2:
                    case 53:
                    case 56:
                        this.game.canvas.sounds.playChime();
                        this.game.advanceText();
                        break;
                }

                break;

            case 2:
                switch (keyCode)
                {
                    case -5:
                    case 53:
                        TileMap map = this.game.world.currentStage();
                        // Returns to walking before starting the talk, then marks the game as
                        // being in event mode.
                        this.setState(0);
                        int objectId = map.findObjectAt(this.getAheadPoint());
                        this.game.world.currentStage().talkTo(objectId);
                        this.game.eventMode = true;
                }

                break;

            case 3:
                // Any key in the chest state plays the fanfare and returns to walking.
                this.game.canvas.sounds.playFanfare();
                this.setState(0);
        }

        // Keys are recorded even when they did nothing, but not when the cooldown returned early.
        this.prevKey = this.lastKey;
        this.lastKey = keyCode;
    }

    /**
     * Not gated by cooldown or state, so releasing a key always clears its movement flag.
     */
    protected void onKeyReleased(int keyCode)
    {
        switch (keyCode)
        {
            case -4:
            case 54:
                this.pressedRight = false;
                break;

            case -3:
            case 52:
                this.pressedLeft = false;
                break;

            case -2:
            case 56:
                this.pressedDown = false;
                break;

            case -1:
            case 50:
                this.pressedUp = false;
        }
    }

    private void moveUp()
    {
        // Probes two points 4 px either side of posX on the destination row; ignoreCollision skips
        // the test. Only a move that is allowed changes position, distance and scroll. Direction
        // and animFrame change regardless, so pushing against a wall still turns and animates the
        // character.
        if (this.ignoreCollision || !this.game.world.currentStage().isBlocked(this.posX - 4, this.posY - this.speed) && !this.game.world.currentStage().isBlocked(this.posX + 4, this.posY - this.speed))
        {
            this.posY -= this.speed;
            this.distance += this.speed;
            this.moveAccum += this.speed;
            this.game.world.currentStage().scrollY(-this.speed);
        }

        this.direction = 0;
        this.animFrame = !this.animFrame;
    }

    private void moveDown()
    {
        // Probes 5 px further below than moveUp probes above, matching paint, where the sprite's
        // bottom edge sits 5 px below posY.
        if (this.ignoreCollision || !this.game.world.currentStage().isBlocked(this.posX - 4, this.posY + this.speed + 5) && !this.game.world.currentStage().isBlocked(this.posX + 4, this.posY + this.speed + 5))
        {
            this.posY += this.speed;
            this.distance += this.speed;
            this.moveAccum += this.speed;
            this.game.world.currentStage().scrollY(this.speed);
        }

        this.direction = 1;
        this.animFrame = !this.animFrame;
    }

    private void moveLeft()
    {
        // Left and right probe at posY and at posY+5, the two rows the character occupies.
        if (this.ignoreCollision || !this.game.world.currentStage().isBlocked(this.posX - this.speed - 4, this.posY) && !this.game.world.currentStage().isBlocked(this.posX - this.speed - 4, this.posY + 5))
        {
            this.posX -= this.speed;
            this.distance += this.speed;
            this.moveAccum += this.speed;
            this.game.world.currentStage().scrollX(-this.speed);
        }

        this.direction = 2;
        this.animFrame = !this.animFrame;
    }

    private void moveRight()
    {
        if (this.ignoreCollision || !this.game.world.currentStage().isBlocked(this.posX + this.speed + 4, this.posY) && !this.game.world.currentStage().isBlocked(this.posX + this.speed + 4, this.posY + 5))
        {
            this.posX += this.speed;
            this.distance += this.speed;
            this.moveAccum += this.speed;
            this.game.world.currentStage().scrollX(this.speed);
        }

        this.direction = 3;
        this.animFrame = !this.animFrame;
    }

    private boolean encounterDue()
    {
        boolean needed;

        // Stages with encounters turned off never trigger one, whatever the distance.
        if (!this.game.world.currentStage().hasEncounters())
        {
            needed = false;
        }
        else if (this.distance > this.encounterDistance)
        {
            needed = true;
        }
        else
        {
            needed = false;
        }

        return needed;
    }

    protected void paint(Graphics g, int x, int y)
    {
        // Frames 4..7 are the four directions and 8..11 the alternate walk frames: facing left
        // with animFrame set gives 4+2+4 = 10.
        int frame = 4 + this.direction + (this.animFrame ? 4 : 0);
        // Centred horizontally on x, with the bottom edge 5 px below y.
        GameGraphics.drawFrame(g, x - GameGraphics.frames[frame].width / 2, y - GameGraphics.frames[frame].height + 5, frame);
    }

    protected int getPosX()
    {
        return this.posX;
    }

    protected int getPosY()
    {
        return this.posY;
    }

    /**
     * One 16 px step ahead in the facing direction; any other direction value leaves the
     * character's own position.
     */
    protected Point getAheadPoint()
    {
        Point ahead = new Point(this.posX, this.posY);

        if (this.direction == 0)
        {
            ahead.y -= 16;
        }
        else if (this.direction == 1)
        {
            ahead.y += 16;
        }

        if (this.direction == 2)
        {
            ahead.x -= 16;
        }
        else if (this.direction == 3)
        {
            ahead.x += 16;
        }

        return ahead;
    }

    protected void setPosX(int posX)
    {
        this.posX = posX;
    }

    protected void setPosY(int posY)
    {
        this.posY = posY;
    }

    /**
     * Entering 1 resets the text. Entering 3 opens the chest at once and keeps the result for
     * getItem. Every state change starts a 3-tick cooldown.
     */
    protected void setState(int state)
    {
        switch (state)
        {
            case 1:
                this.game.resetText();
                break;

            case 3:
                this.item = this.openChest();
        }

        this.state = state;
        this.cooldown = 3;
    }

    protected int getState()
    {
        return this.state;
    }

    public int getDirection()
    {
        return this.direction;
    }

    /**
     * Turning also clears the walked distance, which postpones the next encounter.
     */
    public void setDirection(int direction)
    {
        this.direction = direction;
        this.distance = 0;
    }

    private ItemData openChest()
    {
        TileMap map = this.game.world.currentStage();
        int trigger = map.findTriggerAt(this.getAheadPoint());
        ItemData newItem = null;
        int roll = GameGraphics.randomInt(99);
        // The item level is the leader's level minus 9 plus randomInt(18), floored at 1. A level
        // 12 leader with a draw of 4 gets level 7.
        int level = this.game.party[0].level - 9 + GameGraphics.randomInt(18);

        if (level < 1)
        {
            level = 1;
        }

        switch (trigger)
        {
            case 1:
                if (roll < 20)
                {
                    newItem = new ItemData(7, 0);
                }
                else
                {
                    newItem = new ItemData(5, 0);
                }

                break;

            case 2:
                // Splits roll into bands: below 33 gives type 5, 33..39 type 6, 40..49 type 10,
                // 50..69 type 0, 70..79 type 3, 80..89 type 2, and the rest type 1.
                if (roll < 33)
                {
                    newItem = new ItemData(5, level);
                }
                else if (roll < 40)
                {
                    newItem = new ItemData(6, level);
                }
                else if (roll < 50)
                {
                    newItem = new ItemData(10, level);
                }
                else if (roll < 70)
                {
                    newItem = new ItemData(0, level);
                }
                else if (roll < 80)
                {
                    newItem = new ItemData(3, level);
                }
                else if (roll < 90)
                {
                    newItem = new ItemData(2, level);
                }
                else
                {
                    newItem = new ItemData(1, level);
                }

                break;

            case 5:
                // At stage steps 3 and 7 this chest gives type 9 and advances the step; otherwise
                // it gives type 5.
                if (map.getStep() != 3 && map.getStep() != 7)
                {
                    newItem = new ItemData(5, 0);
                }
                else
                {
                    newItem = new ItemData(9, 0);
                    map.setStep(map.getStep() + 1);
                }

                break;

            case 6:
                if (map.getStep() == 5)
                {
                    newItem = new ItemData(9, 0);
                    map.setStep(map.getStep() + 1);
                }
                else
                {
                    newItem = new ItemData(5, 0);
                }

                break;

            case 8:
                // Only on map 3 at step 1 does this chest give type 8 and advance the step.
                if (map.getMapId() == 3 && map.getStep() == 1)
                {
                    newItem = new ItemData(8, 0);
                    map.setStep(map.getStep() + 1);
                }
                else
                {
                    newItem = new ItemData(5, 0);
                }

                break;

            case 9:
                // On map 2 at step 1 it gives type 6, advances the step and applies the stage's
                // events.
                if (map.getMapId() == 2 && map.getStep() == 1)
                {
                    newItem = new ItemData(6, 0);
                    map.setStep(map.getStep() + 1);
                    map.applyEvents();
                }
                else
                {
                    newItem = new ItemData(5, 0);
                }
        }

        Vector items = this.game.party[0].items;

        // With 10 or more items the roll is discarded and null returned, leaving the chest trigger
        // in place. Otherwise the item is added and the trigger ahead is cleared. Trigger values
        // not listed leave newItem null, so nothing is added.
        if (items.size() >= 10)
        {
            newItem = null;
        }
        else if (newItem != null)
        {
            items.addElement(newItem);
            map.clearTriggerInDirection(this.posX, this.posY, this.direction);
        }

        return newItem;
    }

    public ItemData getItem()
    {
        return this.item;
    }
}
