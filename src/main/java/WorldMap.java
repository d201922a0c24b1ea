/*
 * Runs the stage-selection screen for four stages. It keeps map points, names, unlock flags and
 * TileMaps in parallel arrays, all indexed by stage. onKey moves the cursor cyclically over
 * unlocked stages only. On confirm it calls select, which swaps the loaded TileMap and places the
 * player at the new stage's start before switching the game to state 2. paint draws the cursor,
 * the unlocked stages and the current stage.
 */
import javax.microedition.lcdui.Graphics;

public class WorldMap {
    private QuestGame game;
    private int selected = 0;
    private int currentIndex = 0;
    /**
     * Marker positions in the 128×128 drawing area; this array's length sets how far the cursor
     * can move, so the parallel arrays must match it.
     */
    private Point[] points = {
        new Point(0x1e, 0x22), new Point(0x32, 0x28), new Point(0x46, 0x58), new Point(0x32, 0x46)
    };
    private String[] locationNames = {
        "Base", "Slang Village", "The cave of Alos", "The Forest of Stan"
    };
    /**
     * Only stage 0 starts unlocked; the loops in onKey rely on at least one entry being true.
     */
    public boolean[] unlocked = {true, false, false, false};
    /**
     * Stays null until the first select replaces it with three false flags.
     */
    public boolean[] visited = null;
    private TileMap[] stages = null;

    /**
     * The old stage is unloaded and its events reset before the new one loads; choosing the
     * current stage therefore reloads it with fresh events. For the new stage, the event file is
     * loaded first, then the map, then applyEvents. An idx outside 0–3 throws only after the
     * current stage has been unloaded.
     */
    public void select(int idx) {
        this.selected = idx;
        // 現在のタイルマップをアンロード
        this.stages[this.currentIndex].unloadMap();
        this.stages[this.currentIndex].resetEvents();
        // 選択されたステージ用タイルマップをロード
        this.stages[this.selected].loadEventFile();
        this.stages[this.selected].loadMap();
        this.stages[this.selected].applyEvents();
        // 現ステージキー更新
        this.currentIndex = this.selected;
        // ステージ0へ帰還した時
        if (this.selected == 0) {
            this.game.placeRecruits();
        }
        // フラグをすべて未設定状態にする
        this.visited = new boolean[3];
        // プレイヤーの情報を更新
        this.game.player.setPosX(this.stages[this.selected].getStartX());
        this.game.player.setPosY(this.stages[this.selected].getStartY());
        this.game.player.setDirection(this.stages[this.selected].getArrivalDirection());
        this.game.updateCamera();
    }

    protected void unlock(int idx) {
        this.unlocked[idx] = true;
    }

    /**
     * 52, 53 and 54 are the Canvas constants KEY_NUM4, KEY_NUM5 and KEY_NUM6, paired with negative
     * device key codes for the same actions.
     */
    protected void onKey(int key) {
        boolean check = false;
        switch(key) {
        case -3:
        case 52:
            // Steps at least once and wraps, ending on the next unlocked stage. From 0 with
            // unlocked {true, false, true, false}, left visits 3, which is locked, then stops at
            // 2. With only stage 0 unlocked, it returns to 0.
            do {
                this.selected--;
                if(this.selected<0) {
                    this.selected = this.points.length - 1;
                }
                if(this.unlocked[this.selected]) {
                    check = true;
                }
            } while (!check);
            break;
        case -4:
        case 54:
            do {
                this.selected++;
                if(this.selected>this.points.length - 1) {
                    this.selected = 0;
                }
                if(this.unlocked[this.selected]) {
                    check = true;
                }
            } while (!check);
            break;
        case -6:
        case -5:
        case 53:
            this.select(this.selected);
            this.game.setState(2);
            break;
        // Leaves without loading, so selected may differ from currentIndex until the next key
        // press.
        case -7:
            this.game.setState(2);
            break;
        }
    }

    /**
     * Clears the screen, draws a centred frame, and centres the selected name at x = 64 with arrow
     * frames on both sides.
     */
    protected void paint(Graphics g) {
        g.setColor(0x3f1d1c);
        GameGraphics.setClipRect(g, 0, 0, 128, 128);
        g.fillRect(0, 0, 128, 128);
        GameGraphics.drawFrame(g, GameGraphics.centerOffset(128, GameGraphics.frames[2].width), GameGraphics.centerOffset(128, GameGraphics.frames[2].height), 2);
        GameGraphics.drawString(g, this.locationNames[this.selected], 0x40, 6, 1);
        int width = GameGraphics.textWidth(this.locationNames[this.selected]);

        // x = 64 − width/2 − frameWidth − 2 ends the left arrow 2 pixels before the text; the
        // right arrow starts 3 pixels past its end.
        GameGraphics.drawFrame(g, 0x40 - width / 2 - GameGraphics.frames[0x43].width - 2, 6, 0x43);
        GameGraphics.drawFrame(g, 0x40 + width / 2 + 3, 6, 0x44);

        for (int i = 0; i < this.points.length; i++) {
            if (this.unlocked[i]) {
                int x = this.points[i].x;
                int y = this.points[i].y;
                g.setColor(0x0505bb);
                GameGraphics.setClipRect(g, x, y, 7, 7);
                g.fillRect(x, y, 7, 7);
            }
        }
        // Drawn after the blue squares, so the current stage's square covers its own blue one in
        // red.
        int x = this.points[this.currentIndex].x;
        int y = this.points[this.currentIndex].y;
        g.setColor(0xbb0505);
        GameGraphics.setClipRect(g, x, y, 7, 7);
        g.fillRect(x, y, 7, 7);
        GameGraphics.drawFrame(g, this.points[this.selected].x + 7, this.points[this.selected].y, 0x23);
    }

    public WorldMap(QuestGame game) {
        super();
        this.game = game;
        this.initStages();
    }

    // ステージ情報を初期化
    private void initStages() {
        TileMap stage = null;
        this.stages = new TileMap[4];
        // ステージ0
        stage = new TileMap(this, 0);
        this.stages[0] = stage;
        stage.setStep(0);
        stage.loadMap();
        stage.loadEventFile();
        stage.setArrivalDirection(1);
        stage.setBackdrop(1);
        // ステージ1
        stage = new TileMap(this, 1);
        this.stages[1] = stage;
        stage.setStep(1);
        stage.setBackdrop(0);
        stage.setArrivalDirection(0);
        // ステージ2
        stage = new TileMap(this, 2);
        this.stages[2] = stage;
        stage.setStep(1);
        stage.setArrivalDirection(1);
        stage.setBackdrop(1);
        stage.setEncounters(true);
        // ステージ3
        stage = new TileMap(this, 3);
        this.stages[3] = stage;
        stage.setStep(1);
        stage.setArrivalDirection(2);
        stage.setBackdrop(0);
        stage.setEncounters(true);
    }

    // 現在のステージのタイルマップを取得
    public TileMap currentStage() {
        return this.stages[this.currentIndex];
    }
    // 特定ステージのタイルマップを取得
    public TileMap getStage(int stage) {
        return this.stages[stage];
    }
    // 現在のステージキーを取得
    public int getCurrentIndex() {
        return this.currentIndex;
    }
    // ゲームインスタンスを取得
    public QuestGame getGame() {
        return this.game;
    }
}
