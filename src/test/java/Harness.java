import java.util.concurrent.Callable;

import javax.microedition.lcdui.Image;

import static org.junit.Assert.fail;

// Starts the MIDlet in MicroEmulator's headless host (once per JVM) and drives it through the canvas's keys.
public class Harness {
    /**
     * Key codes handed straight to the canvas's keyPressed; the names say which key each one
     * drives in these tests.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    // Starts the MIDlet and answers the sound question.
    static void start(boolean sound) throws Exception {
        // The system class loader makes the MIDlet use the same GameMidlet and Controller classes
        // as the tests, so the static fields read here are the ones it writes.
        org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "GameMidlet"});
        waitFor("the sound question", () -> GameMidlet.currentMenu == 8);
        choose(sound ? "Yes" : "No");
        waitFor("the main menu", () -> GameMidlet.currentMenu == 0);
    }

    static void press(int... keys) {
        for (int key : keys) {
            GameMidlet.canvas.keyPressed(key);
        }
    }

    // Moves the selection to the item with this label and selects it with fire.
    static void choose(String label) {
        // The selection stops at the top instead of wrapping, so six presses reach the first item
        // from any of the first seven, and extra presses do no harm.
        press(UP, UP, UP, UP, UP, UP);
        // Bounded by itemCount so a missing label stops the loop instead of pressing forever; the
        // check below then fails the test.
        for (int i = 0; i < GameMidlet.itemCount && !label.equals(GameMidlet.itemTexts[GameMidlet.cursorIndex]); i++) {
            press(DOWN);
        }
        if (!label.equals(GameMidlet.itemTexts[GameMidlet.cursorIndex])) {
            fail("no item " + label + " in menu " + GameMidlet.currentMenu);
        }
        press(FIRE);
    }

    // Starts a level from the main menu, replacing any saved game, and waits until it is loaded.
    static void play(int level) throws Exception {
        choose("Play");
        // If Play opens menu 1 instead of the level list, go through its Select level item first.
        if (GameMidlet.currentMenu == 1) {
            choose("Select level");
        }
        choose("Level " + level);
        // If choosing the level opens menu 19, the left soft key accepts it so the level still
        // starts.
        if (GameMidlet.currentMenu == 19) {
            press(LEFT_SOFT);
        }
        waitFor("level " + level, () -> Controller.currentScreen == 12 && Controller.current == null);
    }

    // Walks the shortest way round the rocks until this many more items are collected.
    static void collect(int items) throws Exception {
        // Counts down from the current number, e.g. 10 remaining and 3 items gives a goal of 7.
        int goal = Controller.remaining - items;
        while (Controller.remaining > goal) {
            press(towardsAnItem());
            // Each step must finish before the next path search, or the search would start from a
            // position the player has not reached yet.
            waitFor("the move", () -> Controller.moveDirection == -1);
        }
    }

    /**
     * Breadth-first search over the 18 by 21 grid from the player to the nearest cell holding 1 to
     * 3; cells holding 4 are never entered. Returns the key for the first step of that path.
     */
    private static int towardsAnItem() {
        // Indexed [y][x]. Holds 1 plus the index in moves of the step that reached the cell, -1
        // for the start, and 0 for cells not reached yet.
        int[][] from = new int[21][18];
        java.util.ArrayDeque<int[]> queue = new java.util.ArrayDeque<>();
        queue.add(new int[] {Controller.playerX, Controller.playerY});
        from[Controller.playerY][Controller.playerX] = -1;
        int[][] moves = {{0, -1, UP}, {1, 0, RIGHT}, {0, 1, DOWN}, {-1, 0, LEFT}};
        while (!queue.isEmpty()) {
            int[] cell = queue.poll();
            byte kind = Controller.grid[cell[1]][cell[0]];
            // Cells leave the queue in order of distance, so the first match is a nearest one.
            if (kind > 0 && kind < 4) {
                // Follows the recorded steps backwards until the cell beside the player, whose
                // step is the key to press.
                while (true) {
                    int[] move = moves[from[cell[1]][cell[0]] - 1];
                    int[] back = {cell[0] - move[0], cell[1] - move[1]};
                    if (back[0] == Controller.playerX && back[1] == Controller.playerY) {
                        return move[2];
                    }
                    cell = back;
                }
            }
            for (int i = 0; i < 4; i++) {
                int x = cell[0] + moves[i][0];
                int y = cell[1] + moves[i][1];
                if (x >= 0 && y >= 0 && x < 18 && y < 21 && from[y][x] == 0 && Controller.grid[y][x] != 4) {
                    from[y][x] = i + 1;
                    queue.add(new int[] {x, y});
                }
            }
        }
        // The queue ran empty without meeting a cell holding 1 to 3.
        throw new AssertionError("no item can be reached");
    }

    // Whether one of these tracks is playing now.
    static boolean playing(int... tracks) {
        for (int track : tracks) {
            // A track state of 0 counts as playing.
            if (GameMidlet.getTrackState(track) == 0) {
                return true;
            }
        }
        return false;
    }

    // Chooses Off, Music or Sound effects in the sound menu and keeps it.
    static void setSound(String choice) {
        choose("Sound");
        choose(choice);
        press(LEFT_SOFT);
    }

    // The menu's text blocks, their lines joined by spaces.
    static String text() {
        StringBuilder text = new StringBuilder();
        for (String[] lines : GameMidlet.multiLineTexts) {
            for (String line : lines) {
                text.append(line).append(' ');
            }
        }
        return text.toString().trim();
    }

    // Paints one frame the way the host does and returns its pixels.
    static int[] frame() {
        // Off-screen image the size of the screen, so the pixels match what the host would show.
        Image image = Image.createImage(Controller.screenWidth, Controller.screenHeight);
        GameMidlet.canvas.paint(image.getGraphics());
        int[] pixels = new int[Controller.screenWidth * Controller.screenHeight];
        image.getRGB(pixels, 0, Controller.screenWidth, 0, 0, Controller.screenWidth, Controller.screenHeight);
        return pixels;
    }

    static boolean shows(int[] pixels, int color) {
        for (int pixel : pixels) {
            // Alpha is masked off so colours compare as 0xRRGGBB.
            if ((pixel & 0xFFFFFF) == color) {
                return true;
            }
        }
        return false;
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Ten seconds, polled every 20 ms. The condition is checked before the deadline, so one
        // that is already true never fails.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }
}
