/*
 * Runs a grid-collecting game on a full-screen MIDP canvas. A game thread ticks at least every 80
 * ms: each tick either starts a queued screen through showScreen or moves the player one cell
 * through step, then repaints. Key presses either drive the menus or set one pending move for the
 * next tick to use. The board lives in the shared static grid. begin fills it from a level seed or
 * keeps loaded progress, finish resets the player, and showScreen chains level completion, the
 * next level and the end-of-game summary through nextScreen. Progress and stats are kept in
 * numbered record stores through store and load.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Controller extends Canvas implements Runnable
{
    public static int[] colors;
    public static Font[] fonts;
    /**
     * Nine ints per sprite id. Slot 2 is the width and slot 3 the height, as drawClippedSprite
     * reads them.
     */
    public static int[] spriteMetrics;
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static int frameCounter = 0;
    public static int selectionOffset = 0;
    public static int currentScreen = 0;
    /**
     * 0 means nothing is queued. run starts a queued screen only when no menu is open.
     */
    public static int nextScreen = 0;
    public static int backgroundState = 0;
    public static int currentLevel = 1;
    public static int messageVariant = 0;
    public static int unlockedLevel = 1;
    public static int highScore = 0;
    public static int scoreValue = 0;
    public static int rankValue = 0;
    public static int levelScore = 0;
    public static int lastScore = 0;
    public static int startScore = 0;
    public static int remaining = 0;
    public static int itemsA = 0;
    public static int itemsB = 0;
    public static int itemsC = 0;
    public static int collectedA = 0;
    public static int collectedB = 0;
    public static int collectedC = 0;
    public static boolean levelComplete = false;
    public static boolean needsSave = false;
    /**
     * The board, indexed [row y 0..20][column x 0..17]. 0 is empty, 1 to 3 are item kinds, and 4
     * blocks movement.
     */
    public static byte[][] grid = new byte[21][18];
    /**
     * The layout begin generated for the current level, used to count each item kind's total.
     */
    public static byte[][] initialGrid = new byte[21][18];
    /**
     * Points at grid (begin sets it again), so saveProgress writes the live board.
     */
    public static byte[][] savedGrid = Controller.grid;
    public static Image background;
    public static Thread gameThread;
    /**
     * Non-null while a level is being prepared. Play keys, step and the pause save all wait until
     * it is null.
     */
    public static DeferredCallTask current;
    static final int LEVELS = 39;
    /**
     * Image cache by sprite id, filled on first draw.
     */
    static Image[] sprites = new Image[94];
    // Text boxes: x, y, width, height, flags
    static int[][] boxes = new int[6][5];
    // Layers: mode, position, clip x, y, width, height
    static int[][] layers = new int[6][6];
    static int playerX = 0;
    static int playerY = 0;
    /**
     * Direction codes: 0 up, 1 right, 2 down, 3 left.
     */
    static int facing = 2;
    /**
     * -1 means no move is pending.
     */
    static int moveDirection = -1;

    /**
     * Reads the sprite metrics from resource "m": an int count, then that many ints, indexed nine
     * per sprite id. Any read failure is swallowed, which leaves the array absent or partly
     * filled. The inner catch also absorbs the close when the stream never opened.
     */
    public Controller(final GameMidlet gameMidlet) {
        this.setFullScreenMode(true);
        Controller.screenWidth = this.getWidth();
        Controller.screenHeight = this.getHeight();
        DataInputStream dataInputStream = null;
        try {
            dataInputStream = GameMidlet.openResource("m");
            Controller.spriteMetrics = new int[dataInputStream.readInt()];
            for (int i = 0; i < Controller.spriteMetrics.length; ++i) {
                Controller.spriteMetrics[i] = dataInputStream.readInt();
            }
        }
        catch (Exception ex) {}
        finally {
            try {
                dataInputStream.close();
            }
            catch (Exception ex2) {}
        }
    }

    /**
     * Loops until gameThread is set to null, so clearing that field stops the loop after the
     * current tick.
     */
    public void run() {
        while (Controller.gameThread != null) {
            ++Controller.frameCounter;
            if (!GameMidlet.paused) {
                GameMidlet.flushPendingTrack();
            }
            // Queued screens wait while a menu is open, so a screen queued under the rating or
            // summary menu starts only once that menu closes. Screen 10 goes through
            // handleCommand(1) rather than showScreen.
            if (!GameMidlet.menuActive && Controller.nextScreen != 0) {
                final int screen = Controller.nextScreen;
                // The queue is cleared before dispatch so that a screen which queues another (16
                // and 18 do) doesn't have its follow-up wiped.
                Controller.nextScreen = 0;
                if (screen == 10) {
                    GameMidlet.handleCommand(1);
                }
                else {
                    Controller.showScreen(screen);
                }
            }
            else if (!GameMidlet.menuActive && Controller.currentScreen == 12 && Controller.current == null) {
                Controller.step();
            }
            this.repaint();
            // serviceRepaints waits for the pending paint, so each frame is drawn before the
            // thread sleeps.
            this.serviceRepaints();
            try {
                Thread.sleep(80);
            }
            catch (Exception ex) {}
        }
    }

    /**
     * Resets the clip first because drawClippedSprite and drawText leave their own clip set. The
     * backdrop is the playfield when backgroundState is 1, else the background image, else a fill
     * in colors[0].
     */
    protected void paint(final Graphics graphics) {
        graphics.setClip(0, 0, Controller.screenWidth, Controller.screenHeight);
        if (Controller.backgroundState == 1) {
            Controller.drawField(graphics);
        }
        else if (Controller.background != null) {
            graphics.drawImage(Controller.background, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        else {
            graphics.setColor(Controller.colors[0]);
            graphics.fillRect(0, 0, Controller.screenWidth, Controller.screenHeight);
        }
        if (GameMidlet.menuActive) {
            // Centres sprite 92 horizontally. Entry 830 is 92*9+2, its width, and the shift binds
            // after the subtraction, giving (W - w) / 2. For example, a 240-wide screen and a
            // 100-pixel sprite give x = 70.
            Controller.drawSprite(graphics, 92, Controller.screenWidth - Controller.spriteMetrics[830] >> 1, 4, 0, 0);
            if (Controller.currentScreen == 4) {
                // Sprite 93 is centred the same way and placed on the bottom edge, using its width
                // at 93*9+2 and its height at 93*9+3.
                Controller.drawSprite(graphics, 93, Controller.screenWidth - Controller.spriteMetrics[839] >> 1, Controller.screenHeight - Controller.spriteMetrics[840], 0, 0);
            }
            GameMidlet.drawMenu(graphics);
        }
    }

    protected void showNotify() {
        // Restarts audio when the canvas is shown again after a pause.
        if (GameMidlet.paused) {
            GameMidlet.resumeAudio();
        }
    }

    /**
     * In a menu, the negative codes are handled the same as KEY_NUM2, KEY_NUM8 and KEY_NUM5 to
     * move and activate items. A soft key runs its assigned command when one is set (0 or more),
     * otherwise it selects or backs out.
     */
    protected void keyPressed(final int keyCode) {
        if (GameMidlet.menuActive) {
            switch (keyCode) {
                case -1:
                case Canvas.KEY_NUM2: {
                    GameMidlet.moveUp();
                    break;
                }
                case -2:
                case Canvas.KEY_NUM8: {
                    GameMidlet.moveDown();
                    break;
                }
                case -5:
                case Canvas.KEY_NUM5: {
                    GameMidlet.activateItem();
                    break;
                }
                case -6: {
                    if (GameMidlet.leftSoftCommand >= 0) {
                        GameMidlet.handleCommand(GameMidlet.leftSoftCommand);
                    }
                    else {
                        GameMidlet.activateItem();
                    }
                    break;
                }
                case -7: {
                    if (GameMidlet.rightSoftCommand >= 0) {
                        GameMidlet.handleCommand(GameMidlet.rightSoftCommand);
                    }
                    else {
                        GameMidlet.popMenu();
                    }
                    break;
                }
            }
            return;
        }
        // Play keys count only on the playfield with no level loading; anywhere else they are
        // dropped.
        if (Controller.currentScreen != 12 || Controller.current != null) {
            return;
        }
        // Every play key goes to the key-sequence check. That check can open a menu, as the
        // level-complete sequences do, and then the key must not also move the player.
        GameMidlet.checkKeySequence(keyCode);
        if (GameMidlet.menuActive) {
            return;
        }
        switch (keyCode) {
            case -1:
            case Canvas.KEY_NUM2: {
                // Only records the direction, and step applies it on the next tick. A second press
                // within the same tick replaces the first.
                Controller.moveDirection = 0;
                break;
            }
            case -4:
            case Canvas.KEY_NUM6: {
                Controller.moveDirection = 1;
                break;
            }
            case -2:
            case Canvas.KEY_NUM8: {
                Controller.moveDirection = 2;
                break;
            }
            case -3:
            case Canvas.KEY_NUM4: {
                Controller.moveDirection = 3;
                break;
            }
            case -6: {
                // Left soft opens menu 7, the pause menu. Right soft opens menu 11, which asks
                // whether to end the game.
                GameMidlet.pushMenu(7);
                GameMidlet.menuActive = true;
                break;
            }
            case -7: {
                GameMidlet.pushMenu(11);
                GameMidlet.menuActive = true;
                break;
            }
        }
    }

    /**
     * Uses up the pending move. It clears the move and turns the player even when the move is
     * blocked, so bumping an edge still changes the facing. Cells off the 18x21 board, or holding
     * 4, block the move.
     */
    static void step() {
        final int direction = Controller.moveDirection;
        if (direction < 0) {
            return;
        }
        Controller.moveDirection = -1;
        Controller.facing = direction;
        final int x = Controller.playerX + (direction == 1 ? 1 : (direction == 3 ? -1 : 0));
        final int y = Controller.playerY + (direction == 2 ? 1 : (direction == 0 ? -1 : 0));
        if (x < 0 || y < 0 || x >= 18 || y >= 21 || Controller.grid[y][x] == 4) {
            return;
        }
        Controller.playerX = x;
        Controller.playerY = y;
        // A collected item empties its cell and counts toward its kind (1, 2 or 3). It scores 10
        // times its kind and requests track 9 + kind; for example, a kind-2 item adds 20 and
        // requests track 11.
        final int kind = Controller.grid[y][x];
        if (kind == 0) {
            return;
        }
        Controller.grid[y][x] = 0;
        if (kind == 1) {
            ++Controller.collectedA;
        }
        else if (kind == 2) {
            ++Controller.collectedB;
        }
        else {
            ++Controller.collectedC;
        }
        --Controller.remaining;
        Controller.scoreValue += 10 * kind;
        GameMidlet.triggerTrack(9 + kind);
        // Taking the last item completes the level at once through screen 16.
        if (Controller.remaining == 0) {
            Controller.showScreen(16);
        }
    }

    /**
     * Fits the 18x21 board below a one-line status bar. The cell size is the smaller of width/18
     * and (height - font height)/21, and the board is centred horizontally. For example, 240x320
     * with a 16-pixel font gives cells of min(13, 14) = 13 and left = (240 - 234) / 2 = 3.
     */
    static void drawField(final Graphics graphics) {
        final Font font = Controller.fonts[0];
        final int top = font.getHeight();
        final int cell = Math.min(Controller.screenWidth / 18, (Controller.screenHeight - top) / 21);
        final int left = Controller.screenWidth - 18 * cell >> 1;
        graphics.setColor(Controller.colors[2]);
        graphics.fillRect(0, 0, Controller.screenWidth, Controller.screenHeight);
        graphics.setColor(Controller.colors[1]);
        graphics.fillRect(left, top, 18 * cell, 21 * cell);
        graphics.setColor(Controller.colors[9]);
        graphics.setFont(font);
        graphics.drawString(GameMidlet.getText(79) + " " + Controller.currentLevel + "   " + Controller.scoreValue + "   " + Controller.remaining, 2, 0, Graphics.TOP | Graphics.LEFT);
        for (int i = 0; i < 21; ++i) {
            for (int j = 0; j < 18; ++j) {
                if (Controller.grid[i][j] > 0) {
                    // Items use sprite 6, with the row picked by kind - 1. The frame cycles on
                    // frameCounter modulo entry 54 (slot 0 of sprite 6), and entry 59 (slot 5) is
                    // subtracted from y to raise the sprite within its cell.
                    Controller.drawSprite(graphics, 6, left + j * cell, top + i * cell - Controller.spriteMetrics[59], Controller.frameCounter % Controller.spriteMetrics[54], Controller.grid[i][j] - 1);
                }
            }
        }
        // The player sprite rotates by level among 45, 48 and 51: levels 1, 4 and 7 use 45, level
        // 2 uses 48 and level 3 uses 51. Its row is the facing and its frame cycles through 4.
        final int player = 45 + 3 * ((Controller.currentLevel - 1) % 3);
        Controller.drawSprite(graphics, player, left + Controller.playerX * cell, top + Controller.playerY * cell - Controller.spriteMetrics[player * 9 + 5], Controller.frameCounter % 4, Controller.facing);
    }

    static void drawSprite(final Graphics graphics, final int id, final int x, final int y, final int frame, final int variant) {
        Controller.drawClippedSprite(graphics, id, x, y, frame, variant, 0, 0);
    }

    /**
     * Sprite sheets hold frames side by side and variants stacked. The clip exposes one width x
     * height cell, and the image is shifted left and up so the chosen cell lands at (x, y). cutTop
     * and cutBottom trim rows off that cell, and the clip stays set afterwards.
     */
    static void drawClippedSprite(final Graphics graphics, final int id, final int x, final int y, final int frame, final int variant, final int cutTop, final int cutBottom) {
        if (Controller.sprites[id] == null) {
            try {
                // Loads on first use. A failed load skips the draw, and the load is tried again on
                // the next call because the slot stays null.
                Controller.sprites[id] = Image.createImage("/" + id + ".png");
            }
            catch (Exception ex) {
                return;
            }
        }
        final int width = Controller.spriteMetrics[id * 9 + 2];
        final int height = Controller.spriteMetrics[id * 9 + 3];
        graphics.setClip(x, y + cutTop, width, height - cutTop - cutBottom);
        graphics.drawImage(Controller.sprites[id], x - frame * width, y - variant * height, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Box flags: 0x80 centres text horizontally, 0x100 centres it vertically, and the low seven
     * bits are the anchor passed to drawString.
     */
    static void setBox(final int index, final int x, final int y, final int width, final int height, final int flags) {
        final int[] box = Controller.boxes[index];
        box[0] = x;
        box[1] = y;
        box[2] = width;
        box[3] = height;
        box[4] = flags;
    }

    /**
     * Mode -2 makes drawText scroll overflowing text automatically. Any other mode uses position
     * as a fixed left shift.
     */
    static void setLayer(final int index, final int mode, final int position) {
        Controller.layers[index][0] = mode;
        Controller.layers[index][1] = position;
    }

    /**
     * A width above 0 makes drawText clip to these bounds; 0 keeps the full screen.
     */
    static void setLayerBounds(final int index, final int x, final int y, final int width, final int height) {
        final int[] layer = Controller.layers[index];
        layer[2] = x;
        layer[3] = y;
        layer[4] = width;
        layer[5] = height;
    }

    /**
     * Draws into box index and uses the layer with the same index for scrolling and clipping.
     */
    static void drawText(final String s, final int index, final Font font, final Graphics graphics) {
        final int[] box = Controller.boxes[index];
        final int[] layer = Controller.layers[index];
        final int width = font.stringWidth(s);
        int x = box[0];
        int y = box[1];
        // Only text wider than the box scrolls, and centring applies only when the text fits.
        if (width > box[2]) {
            if (layer[0] == -2) {
                // Auto-scroll moves one pixel per call and wraps after the overflow. Text 130 wide
                // in a 100-wide box shifts by 0, 1, ... 30, then starts again at 0.
                x -= layer[1]++ % (width - box[2] + 1);
            }
            else {
                x -= layer[1];
            }
        }
        else if ((box[4] & 0x80) != 0) {
            x += box[2] - width >> 1;
        }
        if ((box[4] & 0x100) != 0) {
            y += box[3] - font.getHeight() >> 1;
        }
        if (layer[4] > 0) {
            graphics.setClip(layer[2], layer[3], layer[4], layer[5]);
        }
        else {
            graphics.setClip(0, 0, Controller.screenWidth, Controller.screenHeight);
        }
        graphics.setFont(font);
        graphics.drawString(s, x, y, box[4] & 0x7F);
    }

    /**
     * Sets currentScreen before acting. Screens that queue a follow-up through nextScreen rely on
     * run to start it once the menu opened here closes.
     */
    static void showScreen(final int screen) {
        Controller.currentScreen = screen;
        switch (screen) {
            case 1: {
                // Startup loads the texts and tracks, then the stats record as saveStats writes it
                // (high score, then highest unlocked level). A missing or short record keeps the
                // defaults of 0 and 1.
                GameMidlet.loadLanguageHeader();
                GameMidlet.loadLanguageData(System.getProperty("microedition.locale"));
                GameMidlet.initTracks();
                final DataInputStream record = Controller.load(1);
                if (record != null) {
                    try {
                        Controller.highScore = record.readInt();
                        Controller.unlockedLevel = record.readInt();
                    }
                    catch (Exception ex) {}
                }
                // Adds one entry per level to menu 18, the level list.
                for (int i = 1; i <= Controller.LEVELS; ++i) {
                    GameMidlet.insertItem(18, i, 79, 15, 101, i);
                }
                GameMidlet.menuActive = true;
                GameMidlet.pushMenu(8);
                break;
            }
            case 3: {
                // Clearing gameThread ends run's loop.
                Controller.gameThread = null;
                GameMidlet.instance.destroyApp(true);
                break;
            }
            case 4: {
                Controller.backgroundState = 0;
                break;
            }
            case 10: {
                // Level loading shows menu 6 on a fresh menu stack while a DeferredCallTask
                // prepares currentLevel on its own thread.
                GameMidlet.menuStack.removeAllElements();
                GameMidlet.menuActive = true;
                GameMidlet.pushMenu(6);
                Controller.current = new DeferredCallTask(GameMidlet.canvas, Controller.currentLevel);
                new Thread(Controller.current).start();
                break;
            }
            case 12: {
                // On the playfield, levels 1 to 8 open hint menu 9 first, and later levels start
                // play at once.
                Controller.backgroundState = 1;
                if (Controller.currentLevel <= 8) {
                    GameMidlet.pushMenu(9);
                }
                else {
                    GameMidlet.menuActive = false;
                }
                break;
            }
            case 16: {
                // Clearing the grid lets begin treat the next level as a fresh start rather than
                // as loaded progress.
                Controller.levelComplete = true;
                Controller.lastScore = Controller.scoreValue;
                Controller.clearGrid();
                GameMidlet.triggerTrack(6);
                GameMidlet.menuActive = true;
                // Before the last level, this unlocks the next level, saves the stats, opens
                // rating menu 10 and queues screen 10 to load it. After level 39, it opens menu 20
                // and queues the summary screen 18.
                if (Controller.currentLevel < Controller.LEVELS) {
                    ++Controller.currentLevel;
                    Controller.unlockedLevel = Math.max(Controller.unlockedLevel, Controller.currentLevel);
                    Controller.needsSave = true;
                    Controller.saveStats();
                    GameMidlet.pushMenu(10);
                    Controller.nextScreen = 10;
                }
                else {
                    GameMidlet.pushMenu(20);
                    Controller.nextScreen = 18;
                }
                break;
            }
            case 18: {
                Controller.messageVariant = 1;
                // The level score is measured from startScore. The rank is one below the highest
                // unlocked level, so a player who never finished level 1 gets rank 0. The game is
                // over, so saved game store 2 is deleted.
                Controller.levelScore = Controller.scoreValue - Controller.startScore;
                Controller.rankValue = Controller.unlockedLevel - 1;
                GameMidlet.menuActive = true;
                GameMidlet.pushMenu(10);
                Controller.highScore = Math.max(Controller.highScore, Controller.scoreValue);
                Controller.saveStats();
                GameMidlet.deleteRecordStore(2);
                GameMidlet.stopAllTracks();
                GameMidlet.triggerTrack(5);
                Controller.nextScreen = 32;
                break;
            }
            case 32: {
                // Returns to main menu 0 with an emptied board and menu music on track 1.
                Controller.clearGrid();
                GameMidlet.stopAllTracks();
                GameMidlet.triggerTrack(1);
                GameMidlet.menuStack.removeAllElements();
                GameMidlet.menuActive = true;
                GameMidlet.pushMenu(0);
                break;
            }
        }
    }

    /**
     * Random is seeded with the level number, so a level gets the same layout every time. It
     * places 4 + 2*level cells, never at (0,0), where finish puts the player. The first 4 + level
     * cells get an item kind from 1 to 3 and the rest get blocking 4s, so level 1 has 5 items and
     * 1 block, and level 2 has 6 items and 2 blocks.
     */
    public void begin(final int level) {
        final Random random = new Random(level);
        Controller.initialGrid = new byte[21][18];
        for (int k = 0; k < 4 + 2 * level; ++k) {
            int x;
            int y;
            do {
                x = random.nextInt(18);
                y = random.nextInt(21);
            } while ((x == 0 && y == 0) || Controller.initialGrid[y][x] != 0);
            Controller.initialGrid[y][x] = (byte)(k < 4 + level ? 1 + random.nextInt(3) : 4);
        }
        // An all-zero grid means a fresh start and receives the new layout. A grid that still
        // holds cells came from loadProgress and is kept.
        boolean empty = true;
        for (int i = 0; i < 21; ++i) {
            for (int j = 0; j < 18; ++j) {
                if (Controller.grid[i][j] != 0) {
                    empty = false;
                }
            }
        }
        // counts[0..4] tally the generated layout by value, and counts[5..7] tally items of kinds
        // 1 to 3 still on the grid, so collected = total - left. For example, a saved level-1
        // board with one of five items taken gives remaining 4.
        final int[] counts = new int[8];
        for (int i = 0; i < 21; ++i) {
            if (empty) {
                System.arraycopy(Controller.initialGrid[i], 0, Controller.grid[i], 0, 18);
            }
            for (int j = 0; j < 18; ++j) {
                ++counts[Controller.initialGrid[i][j]];
                if (Controller.grid[i][j] > 0 && Controller.grid[i][j] < 4) {
                    ++counts[4 + Controller.grid[i][j]];
                }
            }
        }
        Controller.itemsA = counts[1];
        Controller.itemsB = counts[2];
        Controller.itemsC = counts[3];
        Controller.collectedA = counts[1] - counts[5];
        Controller.collectedB = counts[2] - counts[6];
        Controller.collectedC = counts[3] - counts[7];
        Controller.remaining = counts[5] + counts[6] + counts[7];
        // savedGrid aliases grid, so saveProgress writes the live board.
        Controller.savedGrid = Controller.grid;
    }

    /**
     * Starts play on a prepared level. The level score counts from startScore, and the player
     * restarts at (0,0), facing down, with no move pending.
     */
    static void finish(final int level) {
        Controller.startScore = Controller.scoreValue;
        Controller.lastScore = Controller.scoreValue;
        Controller.levelComplete = false;
        Controller.messageVariant = 0;
        Controller.playerX = 0;
        Controller.playerY = 0;
        Controller.facing = 2;
        Controller.moveDirection = -1;
        Controller.showScreen(12);
        GameMidlet.stopAllTracks();
        GameMidlet.triggerTrack(2);
    }

    /**
     * Zeroes the shared grid in place, so the row arrays that savedGrid and other references hold
     * see the change.
     */
    static void clearGrid() {
        for (int i = 0; i < 21; ++i) {
            for (int j = 0; j < 18; ++j) {
                Controller.grid[i][j] = 0;
            }
        }
    }

    /**
     * Writes two big-endian ints, then each grid row's raw bytes in order; a null grid writes only
     * the ints. A 21x18 board gives 8 + 378 = 386 bytes. A write failure is swallowed, and
     * whatever was buffered is still stored.
     */
    static void store(final int store, final int first, final int second, final byte[][] grid) {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            dataOutputStream.writeInt(first);
            dataOutputStream.writeInt(second);
            for (int i = 0; grid != null && i < grid.length; ++i) {
                dataOutputStream.write(grid[i]);
            }
        }
        catch (Exception ex) {}
        GameMidlet.writeRecord(store, byteArrayOutputStream.toByteArray());
    }

    /**
     * Returns a stream over the record, or null when the store has none, which callers treat as no
     * saved data.
     */
    static DataInputStream load(final int store) {
        final byte[] record = GameMidlet.readRecord(store);
        if (record == null) {
            return null;
        }
        return new DataInputStream(new ByteArrayInputStream(record));
    }

    /**
     * Store 2 holds the current level, the score and the board. needsSave is cleared once they are
     * written.
     */
    static void saveProgress() {
        Controller.store(2, Controller.currentLevel, Controller.scoreValue, Controller.savedGrid);
        Controller.needsSave = false;
    }

    static void loadProgress() {
        final DataInputStream record = Controller.load(2);
        // With no saved game, play starts from the highest unlocked level with a score of 0 and an
        // empty board, which begin then fills.
        if (record == null) {
            Controller.clearGrid();
            Controller.scoreValue = 0;
            Controller.currentLevel = Controller.unlockedLevel;
            return;
        }
        // A short record leaves the rows it did not reach as they were.
        try {
            Controller.currentLevel = record.readInt();
            Controller.scoreValue = record.readInt();
            for (int i = 0; i < 21; ++i) {
                record.readFully(Controller.grid[i]);
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Store 1 holds the high score, then the highest unlocked level, in the order showScreen(1)
     * reads them, with no grid.
     */
    static void saveStats() {
        Controller.store(1, Controller.highScore, Controller.unlockedLevel, null);
    }

    /**
     * Audio always pauses. The game is saved and pause menu 7 opened only during free play, so
     * pausing in a menu or during a level load saves nothing.
     */
    static void onPause() {
        GameMidlet.pauseAudio();
        if (Controller.currentScreen == 12 && Controller.current == null && !GameMidlet.menuActive) {
            Controller.saveProgress();
            GameMidlet.pushMenu(7);
            GameMidlet.menuActive = true;
        }
    }
}
