/*
 * Plays into level 1 and enters digit-key sequences (codes 49 to 57 are KEY_NUM1 to KEY_NUM9),
 * checking what each does. One finishes the level, one resets startScore to 0 while play goes on,
 * one finishes with every item, and one jumps to the end of the game, whose summary leads back to
 * the main menu.
 */
import org.junit.Test;

import static org.junit.Assert.*;

public class CheatsTest {
    @Test
    public void keySequencesCompleteTheLevelOrTheWholeGame() throws Exception {
        Harness.start(true);
        Harness.play(1);
        Harness.press(Harness.LEFT_SOFT);
        Harness.collect(1);
        Harness.press(50, 52, 52, 53, 54, 54, 55, 51);
        assertEquals("level complete", 10, GameMidlet.currentMenu);
        assertEquals(2, Controller.currentLevel);
        nextLevel();

        // startScore is the score when level 2 began, above 0 after level 1's item.
        assertTrue(Controller.startScore > 0);
        Harness.press(52, 52, 56, 52, 54, 51);
        assertEquals(0, Controller.startScore);
        assertFalse(GameMidlet.menuActive);

        Harness.press(52, 52, 52, 57, 52, 54);
        assertEquals("level complete with every item", 10, GameMidlet.currentMenu);
        assertEquals(Controller.itemsB, Controller.collectedB);
        assertEquals(3, Controller.currentLevel);
        nextLevel();

        // This sequence leaves currentLevel at 39, so menu 20 opens instead of the rating.
        Harness.press(52, 52, 50, 53, 56, 49, 57);
        assertEquals("every level done", 20, GameMidlet.currentMenu);
        assertEquals(39, Controller.currentLevel);
        Harness.press(Harness.LEFT_SOFT);
        Harness.waitFor("the summary", () -> GameMidlet.currentMenu == 10 && Controller.messageVariant == 1);
        Harness.press(Harness.LEFT_SOFT);
        Harness.waitFor("the main menu", () -> GameMidlet.currentMenu == 0);
    }

    /**
     * Confirms the rating, waits for the next level to load, then dismisses its hint (levels up to
     * 8 show one).
     */
    private static void nextLevel() throws Exception {
        Harness.press(Harness.LEFT_SOFT);
        Harness.waitFor("the next level", () -> Controller.currentScreen == 12 && Controller.current == null);
        Harness.press(Harness.LEFT_SOFT);
    }
}
