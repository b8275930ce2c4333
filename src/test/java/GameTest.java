/*
 * Plays the running game through Harness. It covers level selection and locking, finishing level
 * 1, the pause menu actions, saving on pauseApp and resuming with Continue, replacing a saved
 * game, and the movement and scoring rules. Each test returns to the main menu through quit, so
 * the next test starts there.
 */
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

public class GameTest {
    @BeforeClass
    public static void start() throws Exception {
        Harness.start(true);
    }

    @Test
    public void levelOnePlayedThroughStartsLevelTwoAndLockedLevelsDoNothing() throws Exception {
        Harness.choose("Play");
        assertEquals("no saved game: the level list", 18, GameMidlet.currentMenu);
        Harness.choose("Level 2");
        assertEquals("locked", 18, GameMidlet.currentMenu);
        assertNull(Controller.current);
        Harness.choose("Level 1");
        Harness.waitFor("level 1", () -> Controller.currentScreen == 12 && Controller.current == null);
        assertEquals("the hint", 9, GameMidlet.currentMenu);
        assertTrue(Harness.text().startsWith("Walk with the arrow keys"));
        Harness.press(Harness.LEFT_SOFT);
        assertFalse(GameMidlet.menuActive);
        // begin places 4 + level items, so level 1 has 5 and level 2 has 6.
        assertEquals(5, Controller.remaining);

        Harness.collect(5);
        assertEquals("the rating", 10, GameMidlet.currentMenu);
        // Each item scores 10 times its kind.
        assertEquals(10 * Controller.itemsA + 20 * Controller.itemsB + 30 * Controller.itemsC, Controller.scoreValue);
        assertEquals(2, Controller.unlockedLevel);
        Harness.press(Harness.LEFT_SOFT);
        Harness.waitFor("level 2", () -> Controller.currentScreen == 12 && Controller.current == null);
        assertEquals(2, Controller.currentLevel);
        assertEquals(6, Controller.remaining);
        // Byte 3 is the low byte of the big-endian level number that store writes first.
        assertEquals("saved as level 2 starts", 2, GameMidlet.readRecord(2)[3]);
        quit();
    }

    @Test
    public void pauseMenuResumesRestartsOpensSoundAndHelpAndQuits() throws Exception {
        Harness.play(1);
        Harness.press(Harness.LEFT_SOFT);
        Harness.collect(1);
        Harness.press(Harness.LEFT_SOFT);
        assertArrayEquals(new String[] {"Resume", "Quit", "Restart level", "Sound", "Help", null}, GameMidlet.itemTexts);
        Harness.choose("Resume");
        assertFalse(GameMidlet.menuActive);

        Harness.press(Harness.LEFT_SOFT);
        Harness.choose("Sound");
        assertEquals(3, GameMidlet.currentMenu);
        Harness.press(Harness.RIGHT_SOFT);
        Harness.choose("Help");
        Harness.choose("Rules");
        Harness.press(Harness.RIGHT_SOFT, Harness.RIGHT_SOFT);
        assertEquals(7, GameMidlet.currentMenu);

        // Restart level must be confirmed. A confirmed restart rebuilds level 1 with all 5 items
        // and a score of 0.
        Harness.choose("Restart level");
        Harness.press(Harness.RIGHT_SOFT);
        assertEquals("not confirmed", 7, GameMidlet.currentMenu);
        Harness.choose("Restart level");
        Harness.press(Harness.LEFT_SOFT);
        Harness.waitFor("level 1 again", () -> Controller.currentScreen == 12 && Controller.current == null);
        assertEquals(5, Controller.remaining);
        assertEquals(0, Controller.scoreValue);
        Harness.press(Harness.LEFT_SOFT);

        Harness.press(Harness.LEFT_SOFT);
        Harness.choose("Quit");
        Harness.press(Harness.RIGHT_SOFT);
        assertEquals("not confirmed", 7, GameMidlet.currentMenu);
        quit();
        assertEquals(4, Controller.currentScreen);
    }

    @Test
    public void pauseAppSavesTheGameThatContinueResumes() throws Exception {
        Harness.play(1);
        Harness.press(Harness.LEFT_SOFT);
        Harness.collect(1);
        int score = Controller.scoreValue;
        // Deep copy, because the grid rows are changed in place.
        byte[][] grid = copy(Controller.grid);
        // In free play, pauseApp saves store 2 and opens pause menu 7.
        GameMidlet.instance.pauseApp();
        assertTrue("audio paused", GameMidlet.paused);
        assertEquals(7, GameMidlet.currentMenu);
        GameMidlet.canvas.showNotify();
        quit();

        Harness.choose("Play");
        Harness.choose("Continue");
        Harness.waitFor("the saved level", () -> Controller.currentScreen == 12 && Controller.current == null);
        assertEquals(1, Controller.currentLevel);
        assertEquals(score, Controller.scoreValue);
        assertArrayEquals("collected items stay gone", grid, Controller.grid);
        // The loaded board still lacks the taken item, so begin counts 4 left.
        assertEquals(4, Controller.remaining);
        Harness.press(Harness.LEFT_SOFT);
        quit();
    }

    @Test
    public void selectingALevelAsksBeforeReplacingTheSavedGame() throws Exception {
        Harness.play(1);
        Harness.press(Harness.LEFT_SOFT);
        GameMidlet.instance.pauseApp();
        GameMidlet.canvas.showNotify();
        quit();

        Harness.choose("Play");
        Harness.choose("Select level");
        Harness.choose("Level 1");
        // With a saved game present, picking a level asks first in menu 19.
        assertEquals(19, GameMidlet.currentMenu);
        Harness.press(Harness.RIGHT_SOFT);
        assertEquals("back to the level list", 18, GameMidlet.currentMenu);
        assertTrue(GameMidlet.recordStoreExists(2));
        Harness.choose("Level 1");
        Harness.press(Harness.LEFT_SOFT);
        assertFalse("saved game replaced", GameMidlet.recordStoreExists(2));
        Harness.waitFor("level 1", () -> Controller.currentScreen == 12 && Controller.current == null);
        Harness.press(Harness.LEFT_SOFT);
        quit();
    }

    @Test
    public void rocksAndEdgesBlockAndAnItemScoresTenTimesItsKind() throws Exception {
        Harness.play(1);
        Harness.press(Harness.LEFT_SOFT);
        // A block to the right of the start and a kind-2 item below it, while up and left are off
        // the board.
        Controller.grid[0][1] = 4;
        Controller.grid[1][0] = 2;
        int score = Controller.scoreValue;
        int left = Controller.remaining;
        for (int key : new int[] {Harness.UP, Harness.LEFT, Harness.RIGHT}) {
            Harness.press(key);
            // step clears moveDirection even for a blocked move, so this shows the tick has run.
            Harness.waitFor("the move", () -> Controller.moveDirection == -1);
            assertEquals(0, Controller.playerX + Controller.playerY);
        }
        Harness.press(Harness.DOWN);
        Harness.waitFor("the move", () -> Controller.moveDirection == -1);
        assertEquals(1, Controller.playerY);
        assertEquals(score + 20, Controller.scoreValue);
        assertEquals(left - 1, Controller.remaining);
        assertEquals(0, Controller.grid[1][0]);
        quit();
    }

    // Quits to the main menu through the pause menu.
    private static void quit() {
        // The hint menu must be dismissed first, and the pause menu opened if play is running.
        if (GameMidlet.currentMenu == 9) {
            Harness.press(Harness.LEFT_SOFT);
        }
        if (!GameMidlet.menuActive) {
            Harness.press(Harness.LEFT_SOFT);
        }
        Harness.choose("Quit");
        Harness.press(Harness.LEFT_SOFT);
        assertEquals(0, GameMidlet.currentMenu);
    }

    /**
     * Clones each row; copying only the outer array would share rows with the live board.
     */
    private static byte[][] copy(byte[][] grid) {
        byte[][] copy = new byte[grid.length][];
        for (int i = 0; i < grid.length; i++) {
            copy[i] = grid[i].clone();
        }
        return copy;
    }
}
