/*
 * Starts with sound enabled and checks that the jingle, track 0, plays alone, reaches state 2, and
 * is then followed by the menu music, track 1.
 */
import org.junit.Test;

import static org.junit.Assert.*;

public class SoundQuestionTest {
    @Test
    public void yesPlaysTheJingleAndThenTheMenuMusic() throws Exception {
        Harness.start(true);
        Harness.waitFor("the jingle", () -> Harness.playing(0));
        assertFalse(Harness.playing(1));
        Harness.waitFor("the jingle to end", () -> GameMidlet.getTrackState(0) == 2);
        Harness.waitFor("the menu music", () -> Harness.playing(1));
    }
}
