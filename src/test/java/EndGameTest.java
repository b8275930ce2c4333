/*
 * Ends a game through the right soft key's menu 11, then checks the summary text, the deleted
 * saved game, the stored high score and resetting it.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

import static org.junit.Assert.*;

public class EndGameTest {
    @Test
    public void endingTheGameShowsTheSummaryAndKeepsTheHighScoreUntilReset() throws Exception {
        Harness.start(true);
        Harness.play(1);
        Harness.press(Harness.LEFT_SOFT);
        Harness.collect(2);
        int score = Controller.scoreValue;
        Harness.press(Harness.RIGHT_SOFT);
        assertEquals("End game?", 11, GameMidlet.currentMenu);
        // A second right soft cancels; right soft then left soft confirms.
        Harness.press(Harness.RIGHT_SOFT);
        assertFalse("cancel goes on playing", GameMidlet.menuActive);

        Harness.press(Harness.RIGHT_SOFT, Harness.LEFT_SOFT);
        assertEquals(10, GameMidlet.currentMenu);
        String summary = Harness.text();
        // Rank 0 because unlockedLevel stays 1 without a finished level, and the summary ranks
        // unlockedLevel - 1.
        assertTrue(summary, summary.startsWith("Score: " + score + " Rank: 0 "));
        assertTrue(summary, summary.endsWith("Total: " + score + " New high score!"));
        assertFalse("no saved game left", GameMidlet.recordStoreExists(2));
        Harness.press(Harness.LEFT_SOFT);
        Harness.waitFor("the main menu", () -> GameMidlet.currentMenu == 0);
        assertEquals(4, Controller.currentScreen);

        Harness.choose("High score");
        assertEquals("Score: " + score, Harness.text());
        // The stats record begins with the high score, as saveStats writes it.
        assertEquals(score, new DataInputStream(new ByteArrayInputStream(GameMidlet.readRecord(1))).readInt());
        // Two left softs reset the high score from its screen, which also zeroes the stored value.
        Harness.press(Harness.LEFT_SOFT, Harness.LEFT_SOFT);
        assertEquals("No high score yet.", Harness.text());
        assertEquals("gone after a restart too", 0, new DataInputStream(new ByteArrayInputStream(GameMidlet.readRecord(1))).readInt());
    }
}
