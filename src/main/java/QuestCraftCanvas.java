/*
 * Runs a 128-pixel-square game as a small state machine keyed by the int screen. keyPressed routes
 * keys by screen, a thread started in the constructor calls updateFrame about every 125 ms, and
 * paint draws by the same value. Every screen change goes through setScreen, which resets dialog
 * scrolling, does per-screen entry work such as sounds and image release, and starts a short input
 * cooldown that keyPressed and updateFrame share. The game object is rebuilt by initGame and
 * resetGame, and screen 0 hands keys, updates and rendering to it.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * 游戏主画布类 - 处理输入、渲染和游戏逻辑
 * 管理所有游戏状态、图形渲染和用户交互
 */
public class QuestCraftCanvas extends FullCanvas implements Runnable {

    private QuestCraftMIDlet midlet;
    private Display display;
    /**
     * Replaced whole by initGame and resetGame; screen 0 forwards key presses, releases, updates
     * and rendering to it.
     */
    private QuestGame game;
    /**
     * Recreated on each initGame call, before setScreen needs it for entry sounds.
     */
    public SoundManager sounds;

    /**
     * Values used: 0 game, 1 intro, 2 title, 3 menu, 4 settings, 5 help, 6 about, 8 loading, 9
     * game over, 10 saved; 7 is only a setScreen request and is stored as 0.
     */
    private int screen;  // 当前屏幕状态
    /**
     * Incremented once per updateFrame; setScreen zeroes it for screens 1 and 9 so their timeouts
     * count from entry.
     */
    private int frameCount;  // 帧计数器（用于动画）
    /**
     * Always 0 to 7. windowStart and windowEnd always move together, so they stay a three-row span
     * starting at 1..3.
     */
    public int selectedIndex;  // 主菜单选中索引
    public int windowStart, windowEnd;  // 菜单滚动窗口
    /**
     * Kept within 0 to 128; scrollX moves 1 and scrollY 2 pixels per title frame, so the two cloud
     * strips drift at different speeds.
     */
    private int scrollX, scrollY;  // 云层滚动偏移

    /**
     * Offset passed to drawWrappedText; zeroed by every setScreen and moved by up or down only
     * while the matching arrowMask bit is set.
     */
    private int textScroll;  // 对话框文本滚动偏移
    /**
     * Set by drawDialog from drawWrappedText's result: bit value 1 shows the up arrow and allows
     * scrolling up, bit value 2 does the same for down.
     */
    private int arrowMask;  // 滚动箭头掩码

    /**
     * 0 selects the sound row and 1 the vibrate row; flipped by 1 minus itself, so it stays 0 or
     * 1.
     */
    private int settingsIndex;  // 设置菜单索引
    public static boolean soundOn = true;  // 音效开关
    public boolean vibrateOn;  // 震动开关

    /**
     * Set by hideNotify and cleared by showNotify; while set, run skips updateFrame but keeps
     * looping.
     */
    private boolean paused;  // 暂停标志
    /**
     * Set to 3 by setScreen and lowered by one per updateFrame, never below 0; keyPressed drops
     * keys while it is nonzero.
     */
    private int inputCooldown;  // 输入冷却（防误触）
    public static Object instance = null;  // 单例实例
    /**
     * True only when the canvas is exactly 160 pixels high; paint then shifts drawing down 16
     * pixels and blacks out the bands above and below the 128-pixel area.
     */
    private boolean tallScreen;  // 屏幕高度160标志

    /**
     * Indices match the selectedIndex cases in keyPressed and the checks in drawMainMenu (0
     * Resume, 2 Load, 3 Save).
     */
    private final String[] menuItems = {
        "Resume", "New Game", "Load", "Save", "Settings", "Help", "About", "Exit"
    };

    /**
     * 构造函数 - 初始化游戏
     */
    public QuestCraftCanvas(QuestCraftMIDlet midlet, Display display) {
        // Overwritten when initGame calls setScreen(1) below.
        screen = 0;
        frameCount = 0;
        // Starts on New Game, with the visible window covering items 1 to 3.
        selectedIndex = 1;
        windowEnd = 3;
        windowStart = 1;
        paused = false;
        inputCooldown = 0;
        scrollY = 0;
        scrollX = 0;

        vibrateOn = true;

        tallScreen = false;

        this.midlet = midlet;
        this.display = display;
        instance = this;

        // 预加载图形资源
        GameGraphics.loadResourceIndex();
        GameGraphics.loadFontPositions();
        GameGraphics.loadFrames();
        initGame();

        if (getHeight() == 160) {
            tallScreen = true;
        }

        // Started last, after initGame has set up game, sounds and screen 1, so the first
        // updateFrame finds them set.
        new Thread(this).start();
    }

    /**
     * Frees five cached images and builds a fresh game; New Game and Load call it before setting
     * the game state and switching screen.
     */
    protected void resetGame() {
        GameGraphics.releaseImage(34);
        GameGraphics.releaseImage(6);
        GameGraphics.releaseImage(0);
        GameGraphics.releaseImage(4);
        GameGraphics.releaseImage(10);
        game = new QuestGame(this);
        game.initGame();
    }

    /**
     * 按键处理
     */
    protected void keyPressed(int key) {
        // Keys during the cooldown are ignored entirely, including the repaint at the end of this
        // method.
        if (inputCooldown != 0) return;

        switch (screen) {
            case 0:  // 游戏运行屏
                game.handleKey(key);
                break;

            case 1:  // 启动屏
                break;

            case 3:  // 主菜单
                // Every key on the menu plays the chime first, even keys that do nothing here.
                sounds.playChime();
                switch (key) {
                    case -7:  // 右软键
                        midlet.quit();
                        break;
                    case -2:  // 下
                    case 56:  // '8'
                        // Clamped to the last item; when the selection passes the window bottom,
                        // the window slides down one. Example: at 3 with window 1..3, down gives 4
                        // and window 2..4.
                        selectedIndex++;
                        if (selectedIndex > (menuItems.length - 1)) {
                            selectedIndex = menuItems.length - 1;
                        }
                        if (selectedIndex > windowEnd) {
                            windowEnd++;
                            windowStart++;
                        }
                        break;
                    case -1:  // 上
                    case 50:  // '2'
                        // Example: at 1 with window 1..3, up gives 0 and window 0..2; at 0 it
                        // stays 0 and the window does not move.
                        selectedIndex--;
                        if (selectedIndex < 0) {
                            selectedIndex = 0;
                        }
                        if (selectedIndex < windowStart) {
                            windowEnd--;
                            windowStart--;
                        }
                        break;
                    case -6:  // 左软键
                    case -5:  // 确认键
                    case 53:  // '5'
                        switch (selectedIndex) {
                            case 0:  // Resume
                                // Resume needs an existing game; otherwise only the fanfare plays.
                                if (game.isInitialized()) {
                                    setScreenWithLoading(0);
                                } else {
                                    sounds.playFanfare();
                                }
                                break;
                            case 1:  // New Game
                                resetGame();
                                // State 9 is set before setScreen(0), which loads the current
                                // stage's event file and calls setNeedsSave; updateFrame leaves
                                // screen 0 whenever isNeedsSave is false.
                                game.setState(9);  // 新游戏状态
                                setScreenWithLoading(0);
                                break;
                            case 2:  // Load Game
                                // Screen 7 makes setScreen call loadGame and then enter screen 0.
                                if (GameGraphics.hasRecord("N40_EN_QuestCraft", 2)) {
                                    resetGame();
                                    game.setState(2);
                                    setScreenWithLoading(7);
                                } else {
                                    sounds.playFanfare();
                                }
                                break;
                            case 3:  // Save Game
                                // Refused before a game exists or while the game state is 3, the
                                // same cases drawMainMenu shows in the default font.
                                if (game.isInitialized() && game.getState() != 3) {
                                    game.saveGame();
                                    setScreen(10);
                                } else {
                                    sounds.playFanfare();
                                }
                                break;
                            case 4:  // Settings
                                setScreen(4);
                                break;
                            case 5:  // Help
                                setScreen(5);
                                break;
                            case 6:  // About
                                setScreen(6);
                                break;
                            case 7:  // Exit
                                midlet.quit();
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                // 继续执行对话框的按键处理

            case 5:  // 帮助屏
            // With no break after the menu switch, menu keys also reach this handling, so on the
            // menu the right soft key also calls setScreen(3) after midlet.quit.
            case 6:  // 关于屏
                switch (key) {
                    case -7:  // 右软键返回主菜单
                        setScreen(3);
                        break;
                    case -2:
                    case 56:
                        // Scrolls only toward an arrow drawDialog last showed, so textScroll stays
                        // within what drawWrappedText reports it can show.
                        if ((arrowMask & 2) == 2) textScroll++;
                        break;
                    case -1:
                    case 50:
                        if ((arrowMask & 1) == 1) textScroll--;
                        break;
                    default:
                        break;
                }
                break;

            case 2:  // 标题屏 - 按任意键继续
                // Any key at all moves from the title to the menu.
                setScreen(3);
                break;

            case 4:  // 设置屏
                switch (key) {
                    case -1:
                    case -2:
                    case 56:
                    case 50:
                        // Any of the four direction keys switches between the two rows.
                        settingsIndex = 1 - settingsIndex;
                        break;
                    case -6:
                    case -5:
                    case 53:
                        if (settingsIndex == 0) {
                            soundOn = !soundOn;
                        } else {
                            vibrateOn = !vibrateOn;
                        }
                        break;
                    case -7:
                        // The right soft key saves settings through the game object before going
                        // back to the menu.
                        if (game != null) {
                            game.saveSettings();
                            setScreen(3);
                        }
                        break;
                    default:
                        break;
                }
                break;

            case 10:  // 游戏已保存屏
                // Any key closes the saved notice.
                setScreen(3);
        }
        // Painted at once so the result of this key shows before the next key is handled.
        repaint();
        serviceRepaints();
    }

    /**
     * 按键释放处理
     */
    protected void keyReleased(int key) {
        switch (screen) {
            case 0:
                // Only screen 0 forwards releases, the same screen whose presses go to
                // game.handleKey.
                game.releaseKey(key);
        }
    }

    /**
     * 游戏主循环 - 帧率控制
     */
    public void run() {
        // Fixed-step loop that never ends: each pass sleeps for what is left of 125 ms, about 8
        // frames a second. Example: 40 ms of work sleeps 85 ms; a pass over 125 ms starts the next
        // at once with no catch-up.
        while (true) {
            long startTime = System.currentTimeMillis();
            if (!paused) {
                updateFrame();
            }
            int elapsed = (int) (System.currentTimeMillis() - startTime);
            int frameTime = 125;  // 目标帧间隔（ms）
            if (elapsed < frameTime) {
                try {
                    Thread.sleep(frameTime - elapsed);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 单帧更新
     */
    private void updateFrame() {
        switch (screen) {
            case 0:  // 游戏运行屏
                // Screen 0 falls back to the menu when the game no longer reports isNeedsSave.
                if (game == null || (!game.isNeedsSave())) {
                    setScreen(3);
                } else {
                    game.update();
                }
                // 状态5时降低重绘频率
                if (game.getState() == 5) {
                    if (frameCount % 4 == 0) {
                        repaint();
                    }
                } else {
                    repaint();
                }
                break;

            case 1:  // 启动屏动画
                // Counted from setScreen(1)'s reset, so the intro lasts about 17 frames, just over
                // two seconds.
                if (this.frameCount > 16) {
                    setScreen(2);
                }
                break;

            case 2:  // 标题屏动画
                // Example: scrollY at 128 becomes 130 and wraps to 2.
                scrollX++;
                while (scrollX > 128) scrollX -= 128;
                while (scrollX < 0) scrollX += 128;
                scrollY += 2;
                while (scrollY > 128) scrollY -= 128;
                while (scrollY < 0) scrollY += 128;
                repaint();
                break;

            case 9:  // 游戏结束屏
                // After more than 40 frames, about five seconds, initGame rebuilds everything and
                // the intro starts again.
                if (this.frameCount > 40) {
                    initGame();
                }
                break;
        }

        frameCount++;
        serviceRepaints();

        // Lowered before clamping, so a cooldown of 3 lets keys through again from the third frame
        // on.
        if (--inputCooldown < 0) {
            inputCooldown = 0;
        }
    }

    /**
     * 游戏初始化
     */
    public void initGame() {
        // Clears the image cache, replaces game and sounds, loads settings into the new game, then
        // enters the intro.
        GameGraphics.clearImages();
        game = new QuestGame(this);
        sounds = new SoundManager();
        sounds.setLights(0, 100);
        GameGraphics.initImagePaths();
        game.loadSettings();
        setScreen(1);
    }

    /**
     * 绘制分发器 - 根据当前屏幕调用相应绘制方法
     */
    protected void paint(Graphics g) {
        // Any exception while drawing is caught here, leaving that frame partly drawn.
        try {
            // 高屏幕设备需要偏移以适应显示
            if (tallScreen) {
                // The draw methods all use 128x128 coordinates, so a 16-pixel shift centers them
                // on a 160-pixel screen.
                g.translate(0, 16);
            }

            switch (screen) {
            case 0: game.render(g); break;
            case 1: drawIntro(g); break;
            case 2: drawTitle(g); break;
            case 3: drawMainMenu(g); break;
            case 4: drawSettings(g); break;
            case 5: drawDialog(g, "help", "Fight against the Saint Knight and get the throne of Devil King.\n\n(Controls)\nLeft soft Key :\nMain Menu\n\nRight soft Key :\nInventory\n\n2, up :\nMove Up\n\n4, left :\nMove Left\n\n6, right :\nMove Right\n\n8, down :\nMove down\n\n5, Fire :\nAction\n\n(Explanation)\nHP :\nHit Point\nThe character dies when the HP reaches zero.\n\nMP :\nMagic Point\nThe number of points required to cast a magic\n\nLV :\nLevel\nThe battle ability of a character.\n\nEXP :\nExperience\nWhen a character gains enough experience from the battles, it will level up.", null, "Back"); break;
            case 6: drawDialog(g, "About", "Pixelworks\nQuestCraft\nv. 1.0.0\n\nProgram by Pixelworks.\nPixelworks 2004.\nAll rights reserved.", null, "Back"); break;
            case 8: drawLoading(g); break;
            case 9: drawGameOver(g); break;
            // Drawn over whatever was last painted, since this case clears nothing.
            case 10: QuestGame.drawDialogBox(g, "Game Saved.", 80, 20, 0); break;
            }

            if (tallScreen) {
                // Undo the shift, then cover the 16-pixel bands at the top and bottom in black.
                g.translate(0, -16);
                GameGraphics.fillRect(g, 0, 0, 128, 16, 0x000000);
                GameGraphics.fillRect(g, 0, 144, 128, 16, 0x000000);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 绘制设置菜单
     */
    private void drawSettings(Graphics g) {
        String soundState;
        String vibrateState;

        // 构建显示字符串
        soundState = soundOn ? "Sound   On" : "Sound   Off";
        vibrateState = vibrateOn ? "Vibrate   On" : "Vibrate    Off";

        // Draws frame and soft keys with an empty message, then resets the clip drawDialog left at
        // the message box before drawing the two rows.
        drawDialog(g, "Settings", "", "Select", "Confirm");
        GameGraphics.setClipRect(g, 0, 0, 128, 128);

        // 绘制音效选项（高亮显示选中项）
        if (settingsIndex == 0) {
            // The selected row is shown in the alternate font.
            GameGraphics.setAltFont();
        } else {
            GameGraphics.setDefaultFont();
        }
        GameGraphics.drawString(g, soundState, 64, 54, 1);

        // 绘制震动选项
        if (settingsIndex == 1) {
            GameGraphics.setAltFont();
        } else {
            GameGraphics.setDefaultFont();
        }
        GameGraphics.drawString(g, vibrateState, 64, 74, 1);

        // Restored so later drawing does not keep the highlight font.
        GameGraphics.setDefaultFont();
    }

    /**
     * 绘制启动屏
     */
    private void drawIntro(Graphics g) {
        // 白色背景
        GameGraphics.fillRect(g, 0, 0, 128, 128, 0xFFFFFF);
        int frameIndex = 0;
        // 居中显示logo
        GameGraphics.drawFrame(g,
            GameGraphics.centerOffset(128, GameGraphics.frames[frameIndex].width),
            GameGraphics.centerOffset(128, GameGraphics.frames[frameIndex].height),
            frameIndex);
    }

    /**
     * 绘制对话框
     */
    private void drawDialog(Graphics g, String title, String message,
                            String leftKey, String rightKey) {
        // g.fillRect uses the color g already holds, then the frames outline title bar, body and
        // both soft-key boxes.
        GameGraphics.setClipRect(g, 0, 0, 128, 128);
        g.fillRect(0, 0, 128, 128);
        QuestGame.drawFrame(g, 0, 0, 128, 15);
        QuestGame.drawFrame(g, 0, 15, 128, 98);
        QuestGame.drawFrame(g, 80, 116, 48, 12);
        QuestGame.drawFrame(g, 0, 116, 48, 12);

        GameGraphics.setClipRect(g, 0, 0, 128, 128);
        GameGraphics.drawString(g, title, 64, 3, 1);
        // The message is clipped to a 108x48 box at (10,40) and drawn from offset textScroll; the
        // result tells which scroll arrows apply.
        GameGraphics.setClipRect(g, 10, 40, 108, 48);
        arrowMask = GameGraphics.drawWrappedText(g, message, 10, 40, textScroll, 0);

        // 根据arrowMask显示上下箭头
        if ((this.arrowMask & 1) == 1) {
            // Up arrow ends at x 59 by its frame width and down arrow starts at x 69, leaving a
            // gap around the center at 64.
            GameGraphics.drawFrame(g, 59 - GameGraphics.frames[65].width, 120, 65);
        }
        if ((this.arrowMask & 2) == 2) {
            GameGraphics.drawFrame(g, 69, 120, 66);
        }

        drawSoftKeys(g, leftKey, rightKey);
    }

    /**
     * 绘制标题屏
     */
    private void drawTitle(Graphics g) {
        int xPos;
        int yPos;
        int x;
        // Black, so the fills below clear the screen and the bottom band.
        g.setColor(0);

        GameGraphics.setClipRect(g, 0, 0, 128, 128);
        g.fillRect(0, 0, 128, 128);

        // Frame 2 is centered and frame 1 drawn two pixels lower at the same x.
        int idx = 2;
        xPos = GameGraphics.centerOffset(128, GameGraphics.frames[idx].width);
        yPos = GameGraphics.centerOffset(128, GameGraphics.frames[idx].height);
        int yOffset = yPos;
        GameGraphics.drawFrame(g, xPos, yPos, idx);

        idx = 1;
        yPos = yOffset + 2;
        GameGraphics.drawFrame(g, xPos, yPos, idx);

        x = 64;
        yPos = 96;

        // Clouds and prompt only on screen 2; drawMainMenu reuses this method without them.
        if (screen == 2) {
            drawClouds(g);
            // frameCount*2/8 equals frameCount/4, so the prompt shows for frames 0 to 3, hides for
            // 4 to 7, and so on, about half a second each.
            if (frameCount * 2 / 8 % 2 == 0) {
                GameGraphics.drawString(g, "Press Any Key To Start", x, yPos, 1);
            }
        }

        // Blacks out a band at the bottom as tall as the top margin left above frame 2.
        GameGraphics.setClipRect(g, 0, 128 - yOffset, 128, yOffset);
        g.fillRect(0, 128 - yOffset, 128, yOffset);
    }

    /**
     * 绘制飘动云朵
     */
    private void drawClouds(Graphics g) {
        GameGraphics.ensureImage(4);
        int yPos = 82;
        GameGraphics.setClipRect(g, 0, yPos, 128, 29);
        // Each strip is drawn at its offset and 128 pixels to the left, so it spans the width for
        // any offset from 0 to 128.
        GameGraphics.drawFrame(g, scrollX, yPos, 63);
        GameGraphics.drawFrame(g, scrollX - 128, yPos, 63);
        yPos = 92;
        GameGraphics.drawFrame(g, scrollY, yPos, 63);
        GameGraphics.drawFrame(g, scrollY - 128, yPos, 63);
    }

    /**
     * 绘制主菜单
     */
    private void drawMainMenu(Graphics g) {
        drawTitle(g);
        QuestGame.drawFrame(g, 33, 80, 63, 39);
        drawSoftKeys(g, "Select", "Exit");

        GameGraphics.setClipRect(g, 0, 0, 128, 128);

        for (int i = 0; i < 3; i++) {
            int itemIndex = i + windowStart;
            int textX = 64;
            int textY = 86 + i * 10;

            // 判断是否可选（不可选项用默认字体）
            if ((itemIndex == 0 && !game.isInitialized()) ||
                (itemIndex == 2 && !GameGraphics.hasRecord("N40_EN_QuestCraft", 2)) ||
                (itemIndex == 3 && (!game.isInitialized() || game.getState() == 3))) {
                GameGraphics.setDefaultFont();
            } else {
                GameGraphics.setAltFont();
            }

            GameGraphics.drawString(g, menuItems[itemIndex], textX, textY, 1);
            GameGraphics.setDefaultFont();
        }

        // 绘制选择框
        int boxY = 85 + (selectedIndex - windowStart) * 10;
        GameGraphics.drawFrame(g, 22, boxY, 34);
        GameGraphics.drawFrame(g, 92, boxY, 35);
    }

    /**
     * 绘制软键标签
     */
    public static void drawSoftKeys(Graphics g, String leftLabel, String rightLabel) {
        GameGraphics.setClipRect(g, 0, 0, 128, 128);

        // Null labels are skipped; both sit 2 pixels above the bottom of the 128-pixel area, the
        // left one at x 2, the right one at x 126.
        if (leftLabel != null) {
            GameGraphics.drawString(g, leftLabel, 2, 128 - GameGraphics.lineHeight() - 2, 0);
        }
        if (rightLabel != null) {
            GameGraphics.drawString(g, rightLabel, 126, 128 - GameGraphics.lineHeight() - 2, 2);
        }
    }

    /**
     * 绘制加载屏
     */
    private void drawLoading(Graphics g) {
        GameGraphics.fillRect(g, 0, 0, 128, 128, 0x000000);
        GameGraphics.drawString(g, "Loading...", 64, 64, 1);
    }

    /**
     * 绘制游戏结束屏
     */
    private void drawGameOver(Graphics g) {
        GameGraphics.fillRect(g, 0, 0, 128, 128, 0x000000);
        GameGraphics.drawString(g, "Game Over", 64, 64, 1);
    }

    /**
     * 带加载动画的屏幕切换
     */
    public void setScreenWithLoading(int targetScreen) {
        // The loading screen is painted at once, so it shows while setScreen does slower work such
        // as loadGame or the stage event file.
        this.screen = 8;  // 临时显示加载屏
        repaint();
        serviceRepaints();
        setScreen(targetScreen);
    }

    /**
     * 屏幕切换 - 处理各种屏幕的初始化逻辑
     */
    public void setScreen(int targetScreen) {
        // Zeroed so every dialog opens at the top of its text.
        textScroll = 0;
        serviceRepaints();

        switch (targetScreen) {
            case 7:  // 加载游戏
                // Falls into screen 0's entry work with targetScreen set to 0, so screen is never
                // stored as 7.
                game.loadGame();
                targetScreen = 0;

            case 0:  // 游戏运行屏
                // Frees three of the images resetGame also frees, so play starts without them in
                // cache.
                GameGraphics.releaseImage(34);
                GameGraphics.releaseImage(6);
                GameGraphics.releaseImage(0);
                game.world.currentStage().loadEventFile();
                game.setNeedsSave();
                break;

            case 1:  // 启动屏
                sounds.stopSound();
                frameCount = 0;
                break;

            case 2:  // 标题屏
                sounds.playTap();
                break;

            case 3:  // 主菜单
                sounds.stopSound();
                break;

            case 9:  // 游戏结束屏
                sounds.playAlert();
                frameCount = 0;
                break;
        }

        screen = targetScreen;
        repaint();
        serviceRepaints();
        // Set last, after the repaint, so the first keys after any screen change are ignored for
        // about three frames.
        inputCooldown = 3;
    }

    /**
     * 生命周期回调 - 应用隐藏
     */
    protected void hideNotify() {
        // Stops run from updating while hidden; the cooldown is frozen too.
        paused = true;
    }

    /**
     * 生命周期回调 - 应用显示
     */
    protected void showNotify() {
        paused = false;
    }
}
