/*
 * Runs one game session on a 128-pixel square screen, where update, render and handleKey branch on
 * an integer state: map walking (2), a battle sub-screen (3), a fade (4), the pause menu (5), the
 * world map (6), scrolling story text (8 and 9) and a loading screen (10). initGame must run
 * before the other entry points, because they use the world, player and party it builds. setState
 * switches state and frees or creates the matching resources, and each switch sets inputDelay so
 * keys are ignored for a few updates. Inside the menu, menuState moves through changeMenu and
 * edits the party's item lists in place. saveGame and loadGame write and read one fixed field
 * order in two records.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class QuestGame {

    /**
     * Per-character flag for the five recruitable characters, set by recruit and stored by
     * saveGame; it stays null until initGame runs, so drawHud and saveGame need initGame to have
     * run first.
     */
    public boolean[] recruited = null;

    /**
     * Screen state that update, render and handleKey branch on; setState changes it, and
     * enterStateWithLoading also writes 10 into it directly.
     */
    private int state = 0;
    /**
     * Top edge of the scrolling story text, which setState sets to 118 on entering state 8 or 9;
     * update then lowers it by 2 per call.
     */
    private int textScrollY = 0;
    /**
     * Set by setNeedsSave and cleared by resetGame and by entering state 7; isNeedsSave only reads
     * it.
     */
    private boolean needsSave = false;
    private boolean initialized = false;
    /**
     * Top edge of the black band that drawFade paints; updateFade moves it down by 128 / fadeSpeed
     * per update until it reaches 128.
     */
    private int fadeY = 0;
    private int fadeSpeed = 4;

    protected Snake player;
    protected PlayerStats[] characters;
    protected PlayerStats party[];
    /**
     * Filled by initGame with 0, 3 and 5 in slots 0 to 2.
     */
    protected int[] thresholds;
    /**
     * Count of filled party slots, including the leader in slot 0, so it ranges from 1 to 3; it is
     * static, so every instance shares it.
     */
    protected static int partySize = 0;
    /**
     * Indexed by character kind 0 to 4; true means placeRecruits draws that character at its cell
     * on stage 0.
     */
    protected boolean[] atBase = new boolean[5];
    protected BattleScreen subScreen;
    protected WorldMap world;
    protected QuestCraftCanvas canvas;
    /**
     * Number of update calls during which handleKey and handleMenuKey ignore input; setState and
     * changeMenu set it to 3, and update counts it down to 0.
     */
    private int inputDelay = 0;
    /**
     * When false, drawHud ignores the NPC ahead and shows the leader's own lines; when true it
     * asks the current map for event text.
     */
    public boolean eventMode = false;
    /**
     * Map cell on stage 0 for each recruitable character, indexed by kind, where placeRecruits
     * puts or clears that character's object.
     */
    private final Point[] recruitCells = {new Point(20, 4), new Point(18, 4), new Point(14, 4), new Point(12, 4), new Point(23, 3)};
    private int cameraX;
    private int cameraY;
    /**
     * Set by updateCamera when the camera had to be clamped to a map edge.
     */
    private boolean cameraClamped = false;
    /**
     * HUD prompt flags that updateCamera refreshes from the player each time it runs; drawHud
     * checks them in the order exit, talk, open and shows only the first true one.
     */
    private boolean canExit = false;
    private boolean canTalk = false;
    private boolean canOpen = false;
    /**
     * Dialog titles indexed by the NPC id that drawHud passes to drawChoiceBox; id 13 is the one
     * drawHud uses when eventMode is false.
     */
    private final String[] names = {"Sofia", "Goli", "Maria", "Ryan", "Piago", "Butler", "Old Man", "Wiz", "Knight", "Girl", "Jelly", "St. Knight", "Knight", "Fok"};
    /**
     * Character offset into the current dialog, passed to drawChoiceBox as charOffset; advanceText
     * raises it by 3 and resetText clears it.
     */
    private int textOffset = 0;
    private final String[] menuItems = {"Equip", "Save", "Back To Game"};
    /**
     * Menu sub-screen: 0 stats, 1 item list, 7 pick a receiver for Give, 8 the Equip/Give/Drop
     * popup, 9 a message box; prevMenuState holds the previous one so a message can return to it.
     */
    private int menuState = 0;
    private int prevMenuState = 0;
    private boolean menuOpen = false;
    private boolean blinkOn = false;
    private int headerIndex = 0;
    /**
     * Inventory cursor: itemIndex is the selected item, and itemScroll and itemWindowEnd are the
     * first and last of the four visible rows, so itemWindowEnd always stays itemScroll + 3.
     */
    private int itemIndex = 0;
    private int itemScroll = 0;
    private int itemWindowEnd = 3;
    /**
     * selectedMember is the party slot shown or targeted in the menu; sourceMember remembers the
     * giver while a Give target is being chosen.
     */
    private int selectedMember = 0;
    private int sourceMember = 0;
    private int actionIndex = 0;
    /**
     * Counter that tickAnimation advances while the menu is open; setState resets it to 0 on
     * entering the text states.
     */
    private int frame = 0;
    private String message = "";
    private boolean exitRequested = false;

    public QuestGame(QuestCraftCanvas canvas) {
        this.canvas = canvas;
    }

    /**
     * Adds a character to the two follower slots 1 and 2, and ignores negative indexes. If both
     * slots are full, the follower in slot 1 goes back to the base, slot 2 moves up, and the new
     * member takes slot 2, so partySize stays 3. Example: with followers Sofia (0) and Goli (1),
     * assigning Maria (2) leaves Goli and Maria in the party and puts Sofia back at her base cell.
     * This shift reads characters[party[2].kind], so it relies on each character's kind matching
     * its index in characters.
     */
    protected void assignToParty(int whichMember) {
        if (whichMember < 0) {
            return;
        }
        if (party[1] == null) {
            party[1] = characters[whichMember];
            partySize++;
        } else if (party[2] == null) {
            party[2] = characters[whichMember];
            partySize++;
        } else {
            int leaving = party[1].kind;
            party[1] = characters[party[2].kind];
            party[2] = characters[whichMember];
            // recruit also sets atBase for the leaving member; the next line repeats that.
            recruit(leaving);
            atBase[leaving] = true;
        }
        atBase[whichMember] = false;
        // Redraws the base cells on stage 0 so that the member who joined disappears from the map
        // and the one who left appears.
        placeRecruits();
        inputDelay = 3;
    }

    protected void recruit(int newMember) {
        atBase[newMember] = true;
        recruited[newMember] = true;
    }

    /**
     * For each of the five kinds, clears atBase when party slot 1 holds that character (the inner
     * loop covers slot 1 only). It then writes either the kind or -1 into that character's cell in
     * stage 0's object layer. Kinds already marked not at base stay cleared, because the loop
     * never sets atBase to true.
     */
    protected void placeRecruits() {
        TileMap map = world.getStage(0);
        for (int characterIndex = 0; characterIndex < 5; characterIndex++) {
            for (int memberIndex = 1; memberIndex < 2; memberIndex++) {
                if (party[memberIndex] != null && party[memberIndex].kind == characterIndex) {
                    atBase[characterIndex] = false;
                    break;
                }
            }
            if (atBase[characterIndex]) {
                map.setObjectAt(new Point(recruitCells[characterIndex].x, recruitCells[characterIndex].y), (byte) characterIndex);
            } else {
                map.setObjectAt(new Point(recruitCells[characterIndex].x, recruitCells[characterIndex].y), (byte) -1);
            }
        }
    }

    /**
     * Builds the world, player and characters, places the player on the current stage's exit cell,
     * and starts with Fok (characters[5]) alone in slot 0. setState(2) runs before recruited is
     * allocated, so anything that state change calls must not read recruited.
     */
    public void initGame() {
        world = new WorldMap(this);
        player = new Snake(this);
        createCharacters();
        // The player is placed before updateCamera, because the camera is derived from the
        // player's position.
        player.setPosX(world.currentStage().getExitX());
        player.setPosY(world.currentStage().getExitY());
        player.setState(1);
        partySize = 1;
        thresholds = new int[3];
        thresholds[1] = 3;
        thresholds[2] = 5;
        party = new PlayerStats[3];
        party[0] = characters[5];
        updateCamera();
        setState(2);
        recruited = new boolean[5];
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Creates the six playable characters at indexes 0 to 5, each with a kind equal to its index,
     * which assignToParty, drawPortrait and loadGame depend on. Slots 6 and 7 stay null. Each
     * character starts with one item already equipped, and Fok (5) starts with three, which is the
     * equip limit that handleMenuKey enforces. The same ItemData object goes into both items and
     * equippedItems, because the menu and saveGame match equipped entries against the item list.
     */
    private void createCharacters() {
        characters = new PlayerStats[8];
        characters[0] = new PlayerStats(0, "Sofia", 0, 0, 42, 80, 6, 6, 8, 8, 5, 5, 5, 2, 1, 0, 1, 1, 1, 1, 1, 1, 1, 1, new Vector(10));
        ItemData item0 = new ItemData(3, 0);
        characters[0].items.addElement(item0);
        characters[0].equippedItems.addElement(item0);
        characters[1] = new PlayerStats(1, "Goli", 0, 0, 155, 10, 9, 4, 1, 4, 5, 1, 2, 5, 3, 0, 1, 1, 1, 1, 1, 1, 1, 1, new Vector(10));
        ItemData item1 = new ItemData(1, 0);
        characters[1].items.addElement(item1);
        characters[1].equippedItems.addElement(item1);
        characters[2] = new PlayerStats(2, "Maria", 0, 0, 56, 92, 4, 6, 9, 3, 5, 4, 5, 1, 3, 0, 1, 1, 1, 1, 1, 1, 1, 1, new Vector(10));
        ItemData item2 = new ItemData(3, 0);
        characters[2].items.addElement(item2);
        characters[2].equippedItems.addElement(item2);
        characters[3] = new PlayerStats(3, "Ryan", 0, 0, 98, 21, 7, 9, 2, 2, 5, 2, 1, 5, 5, 3, 1, 1, 1, 1, 1, 1, 1, 1, new Vector(10));
        ItemData item3 = new ItemData(0, 0);
        characters[3].items.addElement(item3);
        characters[3].equippedItems.addElement(item3);
        characters[4] = new PlayerStats(4, "Piago", 0, 0, 60, 20, 5, 5, 2, 9, 5, 3, 4, 5, 1, 0, 1, 1, 1, 1, 1, 1, 1, 1, new Vector(10));
        ItemData item4 = new ItemData(0, 0);
        characters[4].items.addElement(item4);
        characters[4].equippedItems.addElement(item4);
        characters[5] = new PlayerStats(5, "Fok", 0, 0, 88, 39, 8, 8, 2, 7, 5, 2, 2, 5, 1, 0, 1, 1, 1, 1, 1, 1, 1, 1, new Vector(10));
        ItemData item5 = new ItemData(0, 0);
        characters[5].items.addElement(item5);
        characters[5].equippedItems.addElement(item5);
        ItemData item6 = new ItemData(5, 0);
        characters[5].items.addElement(item6);
        characters[5].equippedItems.addElement(item6);
        ItemData item7 = new ItemData(5, 0);
        characters[5].items.addElement(item7);
        characters[5].equippedItems.addElement(item7);
    }

    /**
     * Advances one tick of the current state. In state 5 it keeps animating while the menu is
     * open; once the menu is closed it moves to 7 if an exit was requested and to 2 otherwise.
     */
    public void update() {
        switch (state) {
            case 2:
                player.update();
                updateCamera();
                break;

            case 3:
                subScreen.update();
                break;

            case 4:
                updateFade();
                break;

            case 5:
                if (isMenuOpen()) {
                    tickAnimation();
                } else if (isExitRequested()) {
                    setState(7);
                } else {
                    setState(2);
                }
                break;

            case 8:
                // The ending text starts at y 118 and drops 2 per tick, so it passes -250 after
                // 185 ticks (118 - 370 = -252); canvas.initGame then restarts the game.
                textScrollY -= 2;
                if (textScrollY < -250) {
                    canvas.initGame();
                }
                break;

            case 9:
                // The intro passes -180 after 150 ticks (118 - 300 = -182) and then hands over to
                // map walking; in handleKey, any of four keys skips it early.
                textScrollY -= 2;
                if (textScrollY < -180) {
                    setState(2);
                }
                break;

            case 6:
            case 7:
            default:
                break;
        }
        // Counts the key delay down and never below 0; in the menu, tickAnimation also counts it
        // down, so there it falls by 2 per update.
        inputDelay = --inputDelay < 0 ? 0 : inputDelay;
    }

    public void render(Graphics graphics) {
        switch (state) {
            case 2:
                drawMap(graphics);
                break;

            case 3:
                subScreen.paint(graphics);
                break;

            case 4:
                drawFade(graphics);
                break;

            case 6:
                world.paint(graphics);
                break;

            case 8:
                // frame is reset to 0 when states 8 and 9 are entered and only tickAnimation
                // advances it, so this check passes while the text scrolls.
                if (frame % 8 == 0) {
                    drawScrollingText(graphics, "FOK has successfully toppled the Reign of Righteousness. The Era of Devil Reign has come again! However, heroes and heroines will not easily be exterminated. More and more people join them. Can FOK preserve his kingship and power?\n\n\n\n\n\nThe End.\n\n\n\nThank you for playing.");
                }
                break;

            case 9:
                if (frame % 8 == 0) {
                    drawScrollingText(graphics, "Since 500 A.D, the evil warlords longed to dominate the Faith Empire. Battlefields were widespread but the disturbances from devils were suppressed by the heroes, bringing enduring peace to the Faith Empire. Yet, Fok, the powerless Devil Prince was unsatisfied with the status quo and declared to bring the dark ages to Faith Empire again.");
                }
                break;

            case 10:
                drawLoading(graphics);
                break;

            case 5:
                drawMenu(graphics);
                break;

            default:
                break;
        }
    }

    /**
     * Writes state 10 directly, skipping setState's side effects, and forces a repaint so that
     * "Loading..." is on screen while setState(newState) does its slower work, such as building a
     * BattleScreen.
     */
    public void enterStateWithLoading(int newState) {
        state = 10;
        canvas.repaint();
        canvas.serviceRepaints();
        setState(newState);
    }

    private void drawLoading(Graphics graphics) {
        GameGraphics.fillRect(graphics, 0, 0, 128, 128, 0);
        GameGraphics.drawString(graphics, "Loading...", 64, 64, 1);
    }

    /**
     * Clears the screen and clips to a 108-pixel-wide column that starts at the text's current
     * top, so the wrapped text appears to scroll upward as textScrollY falls.
     */
    protected void drawScrollingText(Graphics graphics, String text) {
        GameGraphics.fillRect(graphics, 0, 0, 128, 128, 0);
        graphics.setClip(10, textScrollY, 108, 384);
        GameGraphics.drawWrappedText(graphics, text, 10, textScrollY, 0, 0);
    }

    /**
     * With fadeSpeed 4 the band moves by 32 each tick, going 0, 32, 64, 96 and 128, so the fifth
     * tick after entering state 4 starts the battle.
     */
    public void updateFade() {
        if (fadeY >= 128) {
            setState(3);
        } else {
            fadeY += 128 / fadeSpeed;
        }
    }

    public void drawFade(Graphics graphics) {
        // Paints one band of height 128 / fadeSpeed at fadeY; earlier bands are not repainted
        // here.
        GameGraphics.fillRect(graphics, 0, fadeY, 128, 128 / fadeSpeed, 0);
    }

    /**
     * Returns control to the canvas: it resets the canvas list selection to the first entry with a
     * window ending at 2, releases five cached images, resets the current stage's events, clears
     * the save flag and asks the canvas to show screen 3 behind a loading screen.
     */
    public void resetGame() {
        canvas.selectedIndex = 0;
        canvas.windowStart = 0;
        canvas.windowEnd = 2;
        GameGraphics.releaseImage(3);
        GameGraphics.releaseImage(30);
        GameGraphics.releaseImage(33);
        GameGraphics.releaseImage(7);
        GameGraphics.releaseImage(2);
        world.currentStage().resetEvents();
        needsSave = false;
        canvas.setScreenWithLoading(3);
    }

    /**
     * Routes one key press by state, and drops it while inputDelay is above 0. In map walking, key
     * -7 opens the menu, key -6 leaves through resetGame, and every other key goes to the player.
     */
    public void handleKey(int keyInput) {
        if (inputDelay > 0) {
            return;
        }
        canvas.serviceRepaints();
        switch (state) {
            case 2:
                if (keyInput == -7) {
                    setState(5);
                } else if (keyInput == -6) {
                    subScreen = null;
                    resetGame();
                } else {
                    player.onKeyPressed(keyInput);
                }
                break;

            case 3:
                if (keyInput == -6) {
                    resetGame();
                } else {
                    subScreen.keyPressed(keyInput);
                }
                break;

            case 6:
                world.onKey(keyInput);
                break;

            case 9:
                if (keyInput == -5 || keyInput == 53 || keyInput == -6 || keyInput == -7) {
                    setState(2);
                }
                break;

            case 5:
                handleMenuKey(keyInput);
                break;

            default:
                break;
        }
    }

    public void releaseKey(int key) {
        player.onKeyReleased(key);
    }


    /**
     * Runs the setup for the state being entered, then stores it and sets a 3-tick key delay.
     * Entering 2 drops the battle screen, clears cached images and applies the stage events;
     * entering 3 builds and starts a new battle; entering 5 opens the menu; entering 4 restarts
     * the fade from the top; entering 8 or 9 restarts the text scroll at y 118.
     */
    public void setState(int newState) {
        switch (newState) {
            case 2:
                subScreen = null;
                GameGraphics.clearImages();
                world.currentStage().applyEvents();
                break;

            case 3:
                GameGraphics.releaseImage(3);
                subScreen = new BattleScreen(this);
                subScreen.startBattle();
                break;

            case 5:
                GameGraphics.releaseImage(2);
                GameGraphics.releaseImage(3);
                openMenu();
                break;

            case 6:
                GameGraphics.releaseImage(3);
                GameGraphics.releaseImage(2);
                break;

            case 4:
                fadeY = 0;
                break;

            case 7:
                needsSave = false;
                canvas.selectedIndex = 0;
                canvas.windowStart = 0;
                canvas.windowEnd = 2;
                GameGraphics.clearImages();
                break;

            case 8:
            case 9:
                textScrollY = 118;
                frame = 0;
                break;

            default:
                break;
        }
        state = newState;
        inputDelay = 3;
    }

    public int getState() {
        return state;
    }

    public boolean isNeedsSave() {
        return needsSave;
    }

    public void setNeedsSave() {
        needsSave = true;
    }

    /**
     * Stores the sound and vibration flags as two booleans in record 1. If writing fails, the
     * bytes written so far are still saved.
     */
    public void saveSettings() {
        ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
        DataOutputStream dataStream = new DataOutputStream(bytesOut);
        try {
            dataStream.writeBoolean(QuestCraftCanvas.soundOn);
            dataStream.writeBoolean(canvas.vibrateOn);
        } catch (Exception e) {
        }
        GameGraphics.writeRecord("N40_EN_QuestCraft", 1, bytesOut.toByteArray());
    }

    /**
     * Reads the two booleans back in the order saveSettings wrote them; a missing record leaves
     * the current settings unchanged.
     */
    public void loadSettings() {
        byte[] data = GameGraphics.readRecord("N40_EN_QuestCraft", 1);
        if (data == null) {
            return;
        }
        ByteArrayInputStream bytesIn = new ByteArrayInputStream(data);
        DataInputStream dataStream = new DataInputStream(bytesIn);
        try {
            QuestCraftCanvas.soundOn = dataStream.readBoolean();
            canvas.vibrateOn = dataStream.readBoolean();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the settings, then writes the game to record 2 in the exact order loadGame reads it:
     * atBase and recruited pairs, current stage index, 40 object-removed flags, player position
     * and direction, party, six characters, unlocked stages, the triggers and step of stages 0 to
     * 3, and the player distance.
     */
    public void saveGame() {
        saveSettings();
        ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
        DataOutputStream dataStream = new DataOutputStream(bytesOut);
        try {
            for (int i = 0; i < 5; i++) {
                dataStream.writeBoolean(atBase[i]);
                dataStream.writeBoolean(recruited[i]);
            }
            dataStream.writeInt(world.getCurrentIndex());
            Point[] mapObjects = world.currentStage().objects;
            // One flag per object of the current stage, true when its z is -1; the padding loop
            // below fills up to 40 flags so that loadGame can always read a fixed 40.
            for (int i = 0; i < mapObjects.length; i++) {
                dataStream.writeBoolean(mapObjects[i].z == -1);
            }
            for (int i = 0; i < 40 - mapObjects.length; i++) {
                dataStream.writeBoolean(false);
            }
            dataStream.writeInt(player.getPosX());
            dataStream.writeInt(player.getPosY());
            dataStream.writeInt(player.getDirection());
            dataStream.writeInt(partySize);
            // Slot 0 is not stored, because initGame always puts the leader there.
            for (int i = 1; i < partySize; i++) {
                dataStream.writeInt(party[i].kind);
            }
            // Save all 6 characters (stats + items + equippedItems)
            for (int ci = 0; ci < 6; ci++) {
                PlayerStats character = characters[ci];
                dataStream.writeInt(character.kind);
                dataStream.writeInt(character.level);
                dataStream.writeInt(character.experience);
                dataStream.writeInt(character.damageTaken);
                dataStream.writeInt(character.maxHealth);
                dataStream.writeInt(character.health);
                dataStream.writeInt(character.maxMagic);
                dataStream.writeInt(character.magic);
                dataStream.writeInt(character.attack);
                dataStream.writeInt(character.tickB);
                dataStream.writeInt(character.magicPower);
                dataStream.writeInt(character.tickD);
                // Save items vector
                dataStream.writeInt(character.items.size());
                for (int ii = 0; ii < character.items.size(); ii++) {
                    ItemData item = (ItemData) character.items.elementAt(ii);
                    dataStream.writeInt(item.itemId);
                    dataStream.writeInt(item.level);
                }
                // Save equippedItems as indices into items vector
                dataStream.writeInt(character.equippedItems.size());
                for (int pi = 0; pi < character.equippedItems.size(); pi++) {
                    ItemData equippedItem = (ItemData) character.equippedItems.elementAt(pi);
                    // Equipped items are stored as positions in the item list rather than as
                    // copies, so loadGame can point equippedItems back at the same objects it
                    // rebuilds in items.
                    dataStream.writeInt(character.items.indexOf(equippedItem));
                }
            }
            for (int i = 0; i < world.unlocked.length; i++) {
                dataStream.writeBoolean(world.unlocked[i]);
            }
            for (int i = 0; i < 4; i++) {
                TileMap map = world.getStage(i);
                // A stage without triggers writes a count of 0, so loadGame reads no trigger
                // values for it.
                if (map.triggers == null) {
                    dataStream.writeInt(0);
                } else {
                    dataStream.writeInt(map.triggers.length);
                    for (int t = 0; t < map.triggers.length; t++) {
                        dataStream.writeInt(map.triggers[t].z);
                    }
                }
                dataStream.writeInt(map.getStep());
            }
            dataStream.writeInt(player.distance);
            world.currentStage().applyEvents();
        } catch (IOException e) {
        }
        GameGraphics.writeRecord("N40_EN_QuestCraft", 2, bytesOut.toByteArray());
    }

    /**
     * Reads record 2 in saveGame's field order; one field read out of order would shift every
     * later value. Characters are updated field by field on the existing PlayerStats objects, so
     * the party slots that point at them see the loaded values.
     */
    public void loadGame() {
        byte[] data = GameGraphics.readRecord("N40_EN_QuestCraft", 2);
        ByteArrayInputStream bytesIn = new ByteArrayInputStream(data);
        DataInputStream dataStream = new DataInputStream(bytesIn);
        try {
            for (int i = 0; i < 5; i++) {
                atBase[i] = dataStream.readBoolean();
                recruited[i] = dataStream.readBoolean();
            }
            world.select(dataStream.readInt());
            for (int i = 0; i < 40; i++) {
                // All 40 flags are always read to stay aligned with the save; only indexes within
                // the current stage's object count are applied, and a false flag leaves that
                // object as it is.
                if (dataStream.readBoolean() && i < world.currentStage().objects.length) {
                    world.currentStage().objects[i].z = -1;
                }
            }
            player.setPosX(dataStream.readInt());
            player.setPosY(dataStream.readInt());
            player.setDirection(dataStream.readInt());
            // The camera is recomputed as soon as the position is known, so the HUD flags match
            // the loaded spot.
            updateCamera();
            partySize = dataStream.readInt();
            for (int i = 1; i < partySize; i++) {
                int selectedCharacter = dataStream.readInt();
                party[i] = characters[selectedCharacter];
            }
            // Load all 6 characters (stats + items + equippedItems)
            for (int ci = 0; ci < 6; ci++) {
                PlayerStats character = characters[ci];
                character.kind = dataStream.readInt();
                character.level = dataStream.readInt();
                character.experience = dataStream.readInt();
                character.damageTaken = dataStream.readInt();
                character.maxHealth = dataStream.readInt();
                character.health = dataStream.readInt();
                character.maxMagic = dataStream.readInt();
                character.magic = dataStream.readInt();
                character.attack = dataStream.readInt();
                character.tickB = dataStream.readInt();
                character.magicPower = dataStream.readInt();
                character.tickD = dataStream.readInt();
                // Load items vector
                int itemCount = dataStream.readInt();
                character.items = new Vector();
                for (int ii = 0; ii < itemCount; ii++) {
                    int itemId = dataStream.readInt();
                    int level = dataStream.readInt();
                    character.items.addElement(new ItemData(itemId, level));
                }
                // Load equippedItems by mapping indices back to items vector
                int equippedCount = dataStream.readInt();
                character.equippedItems = new Vector();
                for (int pi = 0; pi < equippedCount; pi++) {
                    int equippedIndex = dataStream.readInt();
                    // Each stored index picks an element of the item list just rebuilt, so
                    // equipped entries are the same objects as list entries, which the identity
                    // checks in drawInventory depend on.
                    character.equippedItems.addElement(character.items.elementAt(equippedIndex));
                }
            }
            for (int i = 0; i < world.unlocked.length; i++) {
                world.unlocked[i] = dataStream.readBoolean();
            }
            for (int i = 0; i < 4; i++) {
                TileMap map = world.getStage(i);
                int triggerCount = dataStream.readInt();
                // Every saved trigger value is read even when the map has no matching trigger, so
                // the stream stays aligned; only triggers that exist get the value.
                for (int t = 0; t < triggerCount; t++) {
                    int kind = dataStream.readInt();
                    if (map.triggers != null && map.triggers[t] != null) {
                        map.triggers[t].z = kind;
                    }
                }
                map.setStep(dataStream.readInt());
            }
            world.currentStage().applyEvents();
            player.distance = dataStream.readInt();
            dataStream.close();
            bytesIn.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the player centered in the 128-pixel view unless that would show space past a map
     * edge. The target is clamped to between 64 and the map size minus 64, and the camera's top
     * left sits 64 pixels before it. Example: on a 320-pixel-wide map with the player at x 300,
     * the target is clamped to 256 and cameraX becomes 192, so the player is drawn at screen x
     * 108.
     */
    protected void updateCamera() {
        int centerX = 0;
        int centerY = 0;
        int mapPixelWidth = world.currentStage().getPixelWidth();
        int mapPixelHeight = world.currentStage().getPixelHeight();
        cameraClamped = false;
        int targetX = player.getPosX();
        int targetY = player.getPosY();
        if (targetX < 64) {
            targetX = 64;
            cameraClamped = true;
        }
        if (targetX > mapPixelWidth - 64) {
            targetX = mapPixelWidth - 64;
            cameraClamped = true;
        }
        if (targetY < 64) {
            targetY = 64;
            cameraClamped = true;
        }
        if (targetY > mapPixelHeight - 64) {
            targetY = mapPixelHeight - 64;
            cameraClamped = true;
        }
        cameraX = targetX - 64;
        cameraY = targetY - 64;
        canExit = player.isOnExit();
        canTalk = player.npcAhead() >= 0;
        canOpen = player.chestAhead();
    }

    /**
     * The map is drawn shifted by the negative camera offset, and the player at world position
     * minus camera, so both share one view.
     */
    protected void drawMap(Graphics graphics) {
        world.currentStage().drawMap(graphics, -cameraX, -cameraY);
        int playerScreenX = player.getPosX() - cameraX;
        int playerScreenY = player.getPosY() - cameraY;
        player.paint(graphics, playerScreenX, playerScreenY);
        drawHud(graphics);
    }

    /**
     * With the player in any state other than 1, 2 or 3, it shows at most one action prompt. In
     * state 3 it shows the found item, or a full-inventory note when getItem returns null. In
     * states 1 and 2 it shows a titled dialog whose text depends on eventMode, the stage step and
     * which characters are still missing.
     */
    private void drawHud(Graphics graphics) {
        int choice = 0;
        int playerState = player.getState();
        if (playerState != 3 && playerState != 1 && playerState != 2) {
            if (canExit) {
                drawDialogBox(graphics, "Exit", 35, 20, 1);
            } else if (canTalk) {
                drawDialogBox(graphics, "Talk", 35, 20, 1);
            } else if (canOpen) {
                drawDialogBox(graphics, "Open", 35, 20, 1);
            }
        } else {
            TileMap map = world.currentStage();
            if (playerState == 3) {
                ItemData foundItem = player.getItem();
                if (foundItem != null) {
                    drawDialogBox(graphics, "You have found a\n" + foundItem.name + "!", 110, 25, 0);
                } else {
                    drawDialogBox(graphics, "Inventory Full.", 100, 15, 0);
                }
            } else {
                int npcId = player.npcAhead();
                int step = map.getStep();
                String dialogText = "";
                // When eventMode is off, the speaker is forced to id 13 and the line names the
                // first character still missing, checked in the order Sofia, Goli, Ryan, Maria,
                // Piago; once all five have joined, a final line is shown.
                if (!eventMode) {
                    npcId = 13;
                    dialogText = "How come my father did not leave wealth and power to me? His attendants left me alone. I hereby declare I will bring the Era of Devil and take revenge on the betrayal!";
                    if (world.getStage(0).getStep() == 0) {
                        dialogText = "How come my father did not leave wealth and power to me? His attendants left me alone. I hereby declare I will bring the Era of Devil and take revenge on the betrayal!";
                    } else if (!recruited[0]) {
                        dialogText = "I need Sofia to join me.";
                    } else if (!recruited[1]) {
                        dialogText = "I need Goli to join me.";
                    } else if (!recruited[3]) {
                        dialogText = "I need Ryan to join me.";
                    } else if (!recruited[2]) {
                        dialogText = "I need Maria to join me.";
                    } else if (!recruited[4]) {
                        dialogText = "I need Piago to join me.";
                    } else {
                        dialogText = "We got enough power to fight against the St. knight now.";
                    }
                } else {
                    // In event mode, nothing is drawn when no NPC is ahead.
                    if (player.npcAhead() == -1) {
                        return;
                    }
                    dialogText = map.getEventText(npcId, step);
                }
                // NPC 5 at step 1 replaces its event text with a hint about the next missing
                // character, using the same recruit order as above.
                if (npcId == 5 && step == 1) {
                    if (!recruited[0]) {
                        dialogText = "Go and find SOFIA. She's in the village. Heard that she fancies you a lot!";
                    } else if (!recruited[1]) {
                        dialogText = "GOLI is a very strong warrior. He betrayed us since we lost our strength and power!";
                    } else if (!recruited[3]) {
                        dialogText = "RYAN used to be a loyal attendant. He became snobbish and drew into St. Knight right after we were defeated.";
                    } else if (!recruited[2]) {
                        dialogText = "MARIA likes glamour.  She cares a lot about her appearance. Let's flatter her to achieve our aims.";
                    } else if (!recruited[4]) {
                        dialogText = "To PIAGO, money is his first priority. We would need to pay him vast amount of money for him to join us.";
                    }
                }
                choice = drawChoiceBox(graphics, names[npcId], dialogText, 128, 50, textOffset, 0);
            }
            // If bit 0x2 of drawWrappedText's result is set, it draws frame 66, the same frame the
            // menus use when more rows lie below. Otherwise a player still in state 1 is moved to
            // state 2.
            if ((choice & 0x2) == 2) {
                GameGraphics.drawFrame(graphics, 69, 125, 66);
            } else if (playerState == 1) {
                player.setState(2);
            }
        }
    }

    public void advanceText() {
        textOffset += 3;
    }

    public void resetText() {
        textOffset = 0;
    }

    /**
     * Toggles blinkOn on every fourth call (frames 0, 4, 8 and so on), which makes equipped item
     * icons and the menu scroll arrows blink.
     */
    protected void tickAnimation() {
        if (frame % 4 == 0) {
            blinkOn = !blinkOn;
        }
        frame++;
        inputDelay = --inputDelay < 0 ? 0 : inputDelay;
    }

    /**
     * Handles one key in the current menu sub-screen; keys without a case return without changing
     * anything. Most accepted keys end in changeMenu, which sets the delay that rejects the next
     * few presses.
     */
    public void handleMenuKey(int keyInput) {
        if (inputDelay > 0) {
            return;
        }
        switch (menuState) {
            case 0:
                switch (keyInput) {
                    case -1:
                    case 50:
                    case 52:
                    case -3:
                        // In the stats view the selection is kept between 0 and partySize - 1;
                        // with only the leader, both directions stay at 0.
                        selectedMember = --selectedMember < 0 ? 0 : selectedMember;
                        break;

                    case -2:
                    case 54:
                    case 56:
                    case -4:
                        selectedMember = ++selectedMember > partySize - 1 ? partySize - 1 : selectedMember;
                        break;

                    case -6:
                    case -5:
                    case 53:
                        changeMenu(1);
                        break;

                    case -7:
                        // Closing the menu clears menuOpen, releases four images and returns
                        // directly to map walking.
                        menuOpen = false;
                        initAssets();
                        setState(2);
                        break;

                    default:
                        return;
                }
                break;

            case 1:
                switch (keyInput) {
                    case -1:
                    case 50:
                        if (party[selectedMember].items.size() == 0) {
                            break;
                        }
                        // Moves the cursor up; when it goes above the first visible row, the
                        // four-row window slides up by one.
                        itemIndex--;
                        if (itemIndex < 0) {
                            itemIndex = 0;
                        }
                        if (itemIndex < itemScroll) {
                            itemScroll--;
                            itemWindowEnd--;
                        }
                        break;

                    case -2:
                    case 56:
                        int itemCount = party[selectedMember].items.size();
                        if (itemCount == 0) {
                            break;
                        }
                        // Moves the cursor down and clamps it to the last item; passing the last
                        // visible row slides the window down. Example: with rows 0 to 3 visible,
                        // moving to item 4 gives itemScroll 1 and itemWindowEnd 4.
                        itemIndex++;
                        if (itemIndex > itemCount - 1) {
                            itemIndex = itemCount - 1;
                        }
                        if (itemIndex > itemWindowEnd) {
                            itemScroll++;
                            itemWindowEnd++;
                        }
                        break;

                    case -6:
                    case -5:
                    case 53:
                        if (party[selectedMember].items.size() > 0) {
                            changeMenu(8);
                        }
                        break;

                    case -7:
                        changeMenu(0);
                        break;

                    default:
                        return;
                }
                break;

            case 7:
                switch (keyInput) {
                    case -1:
                    case 50:
                        selectedMember--;
                        if (selectedMember < 0) {
                            selectedMember = 0;
                        }
                        break;

                    case -2:
                    case 56:
                        selectedMember++;
                        if (selectedMember > partySize - 1) {
                            selectedMember = partySize - 1;
                        }
                        break;

                    case -6:
                    case -5:
                    case 53:
                        // Gives the selected item to the chosen member when that member holds
                        // fewer than 10 items, unequipping it from the giver. Because addElement
                        // appends, giving to oneself moves the item to the end of the list and
                        // unequips it.
                        Vector sourceItems = party[sourceMember].items;
                        Vector destItems = party[selectedMember].items;
                        ItemData item = (ItemData) sourceItems.elementAt(itemIndex);
                        Vector equippedItems = party[sourceMember].equippedItems;
                        if (destItems.size() < 10) {
                            destItems.addElement(item);
                            if (equippedItems.contains(item)) {
                                equippedItems.removeElement(item);
                            }
                            sourceItems.removeElementAt(itemIndex);
                            selectedMember = sourceMember;
                            // Going back to the list from here resets the cursor to the first
                            // item, because the previous sub-screen was not 1.
                            changeMenu(1);
                        } else {
                            message = "Inventory Full.";
                            // The message sub-screen returns to the receiver list on the next key,
                            // because changeMenu(-1) restores the sub-screen shown before the
                            // message.
                            changeMenu(9);
                            selectedMember = sourceMember;
                        }
                        break;

                    case -7:
                        selectedMember = sourceMember;
                        changeMenu(8);
                        break;

                    default:
                        return;
                }
                break;

            case 8:
                switch (keyInput) {
                    case -1:
                    case 50:
                        actionIndex--;
                        if (actionIndex < 0) {
                            actionIndex = 0;
                        }
                        break;

                    case -2:
                    case 56:
                        actionIndex++;
                        if (actionIndex > 2) {
                            actionIndex = 2;
                        }
                        break;

                    case -6:
                    case -5:
                    case 53:
                        // The three popup rows are equip or remove (0), give (1) and drop (2).
                        // Equipping is refused at 3 equipped items or when the member's level is
                        // below the item's level, and the message then leads back to this popup.
                        switch (actionIndex) {
                            case 0:
                                Vector equippedItems = party[selectedMember].equippedItems;
                                Vector itemList = party[selectedMember].items;
                                ItemData selectedItem = (ItemData) itemList.elementAt(itemIndex);
                                if (equippedItems.contains(selectedItem)) {
                                    equippedItems.removeElement(selectedItem);
                                } else if (equippedItems.size() >= 3) {
                                    message = "Cannot equip more than 3 items.";
                                    changeMenu(9);
                                    break;
                                } else if (party[selectedMember].level < selectedItem.level) {
                                    message = "Unable to equip at this level.";
                                    changeMenu(9);
                                    break;
                                } else {
                                    equippedItems.addElement(itemList.elementAt(itemIndex));
                                }
                                changeMenu(1);
                                break;

                            case 1:
                                // The giver is remembered, because the receiver list changes
                                // selectedMember.
                                sourceMember = selectedMember;
                                changeMenu(7);
                                break;

                            case 2:
                                Vector items = party[selectedMember].items;
                                ItemData targetItem = (ItemData) items.elementAt(itemIndex);
                                Vector equipped = party[selectedMember].equippedItems;
                                if (equipped.contains(targetItem)) {
                                    equipped.removeElement(targetItem);
                                }
                                // After a drop, the cursor is reset to the first item, and the
                                // delay is cleared so that the re-run up-key handler is not
                                // rejected; that call leaves itemIndex at 0 and does nothing when
                                // the list is now empty.
                                items.removeElementAt(itemIndex);
                                changeMenu(1);
                                inputDelay = 0;
                                handleMenuKey(-1);
                        }
                        break;

                    case -7:
                        changeMenu(1);
                        break;

                    default:
                        return;
                }
                break;

            case 9:
                changeMenu(-1);
                break;

            default:
                changeMenu(0);
                break;
        }
    }

    /**
     * Draws the header, body and footer panels, then the current sub-screen's content. Each panel
     * call clips to that panel's bounds, so the clip is reset to the full screen before the body
     * and again before the header text.
     */
    public void drawMenu(Graphics graphics) {
        drawFrame(graphics, 0, 0, 128, 22);
        drawFrame(graphics, 0, 22, 128, 90);
        drawFrame(graphics, 0, 112, 128, 16);
        GameGraphics.setClipRect(graphics, 0, 0, 128, 128);
        switch (menuState) {
            case 0:
                drawCharacterStats(graphics);
                break;

            case 1:
                drawInventory(graphics);
                break;

            case 9:
                drawDialogBox(graphics, message, 80, 35, 0);
                break;

            case 7:
                drawPartyList(graphics);
                break;

            case 8:
                drawInventory(graphics);
                drawItemPopup(graphics, 74, 37);
                break;

            case 5:
                drawDialogBox(graphics, "Game Saved.", 80, 20, 0);
                break;

            default:
                break;
        }
        GameGraphics.setClipRect(graphics, 0, 0, 128, 128);
        GameGraphics.drawString(graphics, menuItems[headerIndex], 24, 10, 0);
        QuestCraftCanvas.drawSoftKeys(graphics, "View", "Back");
    }

    /**
     * Lists each party member's label 13 pixels apart, starting at y 52, with the cursor frame
     * placed 5 pixels left of the names on the selected row.
     */
    private void drawPartyList(Graphics graphics) {
        int xPos = 72;
        int yPos = 52;
        for (int i = 0; i < partySize; i++) {
            GameGraphics.drawString(graphics, party[i].label, xPos, yPos, 0);
            yPos += 13;
        }
        int frameIndex = 34;
        GameGraphics.drawFrame(graphics, xPos - (GameGraphics.frames[frameIndex].width + 5), 52 + 13 * selectedMember, frameIndex);
    }

    /**
     * Draws the action popup for the selected item; its first row reads Remove when the item is
     * equipped and Equip otherwise, so row 0 always toggles. The cursor steps 13 pixels per
     * actionIndex, as the rows do.
     */
    private void drawItemPopup(Graphics graphics, int x, int y) {
        Vector equippedItems = party[selectedMember].equippedItems;
        ItemData item = (ItemData) party[selectedMember].items.elementAt(itemIndex);
        int popupX = x;
        int popupY = y;
        drawFrame(graphics, popupX, popupY, 46, 42);
        GameGraphics.setClipRect(graphics, 0, 0, 128, 128);
        popupX += 5;
        popupY += 5;
        String action = "Equip";
        if (equippedItems.contains(item)) {
            action = "Remove";
        }
        GameGraphics.drawString(graphics, action, popupX, popupY, 0);
        popupY += 13;
        GameGraphics.drawString(graphics, "Give", popupX, popupY, 0);
        popupY += 13;
        GameGraphics.drawString(graphics, "Drop", popupX, popupY, 0);
        int frameIndex = 34;
        GameGraphics.drawFrame(graphics, x - GameGraphics.frames[frameIndex].width + 5, y + 5 + 13 * actionIndex, frameIndex);
    }

    /**
     * Shows up to four items starting at itemScroll, 13 pixels apart. Equipped items are found by
     * object identity, and their icon is drawn only while blinkOn is set. Frame 42 marks type 5
     * items and frame 36 all others. Level and attack appear only for a selected item that is not
     * type 5, and the list cursor appears only in sub-screen 1, since the popup has its own.
     */
    private void drawInventory(Graphics graphics) {
        GameGraphics.setClipRect(graphics, 0, 0, 128, 128);
        Vector inventory = party[selectedMember].items;
        Vector equippedItems = party[selectedMember].equippedItems;
        int itemCount = inventory.size();
        for (int i = 0; i < 4; i++) {
            if (i + itemScroll < itemCount) {
                ItemData item = (ItemData) inventory.elementAt(itemScroll + i);
                int itemX = 43;
                boolean isEquipped = false;
                for (int j = 0; j < equippedItems.size(); j++) {
                    if (item == equippedItems.elementAt(j)) {
                        isEquipped = true;
                        break;
                    }
                }
                if (!isEquipped || (isEquipped && blinkOn)) {
                    int itemY = 37 + 13 * i - 2;
                    int frameIndex;
                    if (item.type == 5) {
                        frameIndex = 42;
                    } else {
                        frameIndex = 36;
                    }
                    GameGraphics.drawFrame(graphics, itemX, itemY, frameIndex);
                }
                GameGraphics.drawString(graphics, item.name, 55, 37 + 13 * i, 0);
            }
        }
        if (itemScroll > 0) {
            GameGraphics.drawFrame(graphics, 71, 30, 65);
        }
        // The lower arrow shows while items remain beyond the last visible row; example: with 6
        // items and rows 0 to 3 visible, 3 < 5, so the arrow shows.
        if (itemWindowEnd < itemCount - 1) {
            GameGraphics.drawFrame(graphics, 71, 87, 66);
        }
        ItemData selectedItem = null;
        if (itemIndex < inventory.size()) {
            selectedItem = (ItemData) inventory.elementAt(itemIndex);
        }
        if (selectedItem != null && selectedItem.type != 5) {
            int statsX = 35;
            int statsY = 95;
            String itemStats = "LV " + selectedItem.level + "           ATK " + selectedItem.power;
            GameGraphics.setClipRect(graphics, 0, 0, 128, 128);
            GameGraphics.drawString(graphics, itemStats, statsX, statsY, 0);
        }
        if (menuState == 1) {
            int cursorFrame = 34;
            GameGraphics.drawFrame(graphics, 45 - GameGraphics.frames[cursorFrame].width - 5, 37 + 13 * (itemIndex - itemScroll), cursorFrame);
        }
    }

    /**
     * Centers portrait frame 23 + characterId in a 32-pixel-wide slot and draws the name under it;
     * characterId must be a kind from 0 to 5, because the name table has six entries. Example: a
     * frame 20 pixels wide drawn at x 14 starts at 14 + 16 - 10 = 20.
     */
    public static void drawPortrait(Graphics graphics, int characterId, int x, int y) {
        int portraitX = x;
        int portraitY = y;
        String[] characterNames = {"Sofia", "Goli", "Maria", "Ryan", "Piago", "Fok"};
        portraitX += 16 - GameGraphics.frames[23 + characterId].width / 2;
        portraitY += 0;
        GameGraphics.drawFrame(graphics, portraitX, portraitY, 23 + characterId);
        GameGraphics.drawString(graphics, characterNames[characterId], portraitX + 8, portraitY + 18, 1);
    }

    /**
     * Shows the selected member's portrait, HP and MP, attack and second stat, level, experience
     * percentage and equipped items, with blinking arrows when another member lies above or below.
     */
    private void drawCharacterStats(Graphics graphics) {
        int statsY = 5;
        PlayerStats character = party[selectedMember];
        graphics.setClip(0, 0, 128, 128);
        statsY += 26;
        int nameX = 14;
        drawPortrait(graphics, character.kind, nameX, statsY);
        GameGraphics.drawString(graphics, "HP", 49, statsY, 0);
        GameGraphics.drawFrame(graphics, 63, statsY, 64);
        GameGraphics.drawString(graphics, "" + character.maxHealth, 110, statsY, 2);
        statsY += 9;
        GameGraphics.drawString(graphics, "MP", 49, statsY, 0);
        GameGraphics.drawFrame(graphics, 63, statsY, 64);
        int magicBarWidth = 22;
        // Computes the width of the black strip that covers the spent part of the 22-pixel MP bar
        // from its right end; example: magic 20 of 40 gives 22 - 11 = 11 pixels starting at x 76.
        // Full magic gives 0, so the bar stays whole.
        int magicBarHeight = magicBarWidth - character.magic * magicBarWidth / character.maxMagic;
        GameGraphics.fillRect(graphics, 77 + magicBarWidth - magicBarHeight - 12, statsY + 2, magicBarHeight, 2, 0);
        GameGraphics.setClipRect(graphics, 0, 0, 128, 128);
        GameGraphics.drawString(graphics, "" + character.magic, 110, statsY, 2);
        statsY = 63;
        GameGraphics.drawFrame(graphics, 14, statsY, 36);
        statsY += 11;
        GameGraphics.drawFrame(graphics, 14, statsY, 39);
        statsY += 12;
        GameGraphics.drawString(graphics, "LV", 14, statsY, 0);
        statsY += 9;
        GameGraphics.drawString(graphics, "Exp", 14, statsY, 0);
        statsY = 64;
        GameGraphics.drawString(graphics, "" + character.attack, 46, statsY, 2);
        statsY += 11;
        GameGraphics.drawString(graphics, "" + character.tickB, 46, statsY, 2);
        statsY += 11;
        GameGraphics.drawString(graphics, "" + character.level, 46, statsY, 2);
        statsY += 9;
        int expNum = 46;
        // Example: 57 experience at level 1 gives 57 * 100 / 57 / 2 = 50; the value is capped at
        // 99 so it fits two digits.
        int expPercentage = character.experience * 100 / 57 / (character.level + 1);
        if (expPercentage > 99) {
            expPercentage = 99;
        }
        GameGraphics.drawString(graphics, "" + expPercentage, expNum, statsY, 2);
        statsY = 52;
        int itemCount = character.equippedItems.size();
        for (int i = 0; i < itemCount; i++) {
            ItemData item = (ItemData) character.equippedItems.elementAt(i);
            int itemX = 51;
            int frameIndex;
            if (item.type == 5) {
                frameIndex = 42;
            } else {
                frameIndex = 36;
            }
            GameGraphics.drawFrame(graphics, itemX, statsY - 2, frameIndex);
            GameGraphics.drawString(graphics, item.name, 63, statsY, 0);
            statsY += 13;
        }
        if (blinkOn) {
            if (selectedMember > 0) {
                GameGraphics.drawFrame(graphics, 71, 25, 65);
            }
            if (selectedMember < partySize - 1) {
                GameGraphics.drawFrame(graphics, 71, 104, 66);
            }
        }
    }

    /**
     * Fills the rectangle with a gradient between two fixed colors, outlines it with a black
     * rounded border inside its bounds, and leaves the clip set to the rectangle, so callers reset
     * the clip before drawing elsewhere.
     */
    public static void drawFrame(Graphics graphics, int x, int y, int width, int height) {
        GameGraphics.drawGradient(graphics, x, y, width, height, -3245005, -7250391, 10);
        graphics.setColor(0);
        GameGraphics.setClipRect(graphics, x, y, width, height);
        graphics.drawRoundRect(x, y, width - 1, height - 1, 2, 2);
    }

    public boolean isMenuOpen() {
        return menuOpen;
    }

    public void openMenu() {
        exitRequested = false;
        menuOpen = true;
    }

    public boolean isExitRequested() {
        return exitRequested;
    }

    /**
     * Moves the menu to newState after mapping the special values: -2 picks 1 or 0 from
     * headerIndex, and -1 returns to the previous sub-screen. Entering 0 always resets the item
     * cursor, and entering 1 resets it unless the previous sub-screen was already 1. Each change
     * records the previous sub-screen and sets a 3-tick key delay.
     */
    public void changeMenu(int newState) {
        switch (newState) {
            case -2:
                if (headerIndex == 0) {
                    newState = 1;
                } else {
                    newState = 0;
                }
                break;

            case -1:
                newState = prevMenuState;
                break;

            case 0:
                itemIndex = 0;
                itemScroll = 0;
                itemWindowEnd = 3;
                break;

            case 1:
                if (prevMenuState != 1) {
                    itemIndex = 0;
                    itemScroll = 0;
                    itemWindowEnd = 3;
                }
                break;

            default:
                break;
        }
        prevMenuState = menuState;
        menuState = newState;
        inputDelay = 3;
    }

    /**
     * Centers a box of the given size on the screen and wraps the message inside a 5-pixel inset;
     * example: 80 by 35 leaves a 70 by 25 text area. A nonzero textOffset moves the text's start
     * to x 64.
     */
    public static void drawDialogBox(Graphics graphics, String message, int boxWidth, int boxHeight, int textOffset) {
        int startX = boxWidth;
        int startY = boxHeight;
        int boxX = GameGraphics.centerOffset(128, startX);
        int boxY = GameGraphics.centerOffset(128, startY);
        drawFrame(graphics, boxX, boxY, startX, startY);
        boxX = boxX + 5;
        boxY = boxY + 5;
        startX = startX - 10;
        startY = startY - 10;
        GameGraphics.setClipRect(graphics, boxX, boxY, startX, startY);
        GameGraphics.drawWrappedText(graphics, message, textOffset == 0 ? boxX : 64, boxY, 0, textOffset);
    }

    /**
     * Draws a dialog box anchored to the bottom of the screen, with the title in the alternate
     * font and the message wrapped 12 pixels below it in the default font. It returns
     * drawWrappedText's result, which drawHud checks for bit 0x2. Example: a 128 by 50 box starts
     * at y 78, the title at 83 and the text at 95, clipped to 20 pixels high.
     */
    public static int drawChoiceBox(Graphics graphics, String title, String message, int boxWidth, int boxHeight, int charOffset, int lineOffset) {
        int startX = boxWidth;
        int startY = boxHeight;
        int boxX = GameGraphics.centerOffset(128, startX);
        int boxY = 128 - startY;
        drawFrame(graphics, boxX, boxY, startX, startY);
        boxX += 5;
        boxY += 5;
        startX -= 10;
        startY -= 30;
        GameGraphics.setClipRect(graphics, boxX, boxY, startX, startY);
        GameGraphics.setAltFont();
        GameGraphics.drawString(graphics, title, boxX, boxY, 0);
        boxY += 12;
        GameGraphics.setClipRect(graphics, boxX, boxY, startX, startY);
        boxX = lineOffset == 0 ? boxX : 64;
        GameGraphics.setDefaultFont();
        return GameGraphics.drawWrappedText(graphics, message, boxX, boxY, charOffset, lineOffset);
    }

    /**
     * Releases four cached images; it is called when the menu closes back to the map.
     */
    public void initAssets() {
        GameGraphics.releaseImage(30);
        GameGraphics.releaseImage(33);
        GameGraphics.releaseImage(7);
        GameGraphics.releaseImage(10);
    }
}
