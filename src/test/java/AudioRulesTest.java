/*
 * Checks, through GameMidlet.pendingTrack, which track a request leaves queued under each sound
 * setting. It also checks how a track group and a higher-priority request resolve, and which ended
 * tracks queue a follow-up.
 */
import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

// The audio rules, called directly with the game thread stopped so that nothing plays the requests.
public class AudioRulesTest {
    /**
     * With gameThread null, run's loop ends at its next check. join waits for that, so no tick
     * flushes a pending request.
     */
    @BeforeClass
    public static void start() throws Exception {
        Harness.start(false);
        Thread thread = Controller.gameThread;
        Controller.gameThread = null;
        thread.join();
    }

    /**
     * Resetting to -1 first lets the return value show whether this request got through.
     */
    private static int request(int track) {
        GameMidlet.pendingTrack = -1;
        GameMidlet.triggerTrack(track);
        return GameMidlet.pendingTrack;
    }

    @Test
    public void settingsLetThroughMusicOrEffectsAndTheJingleUnlessAllIsOff() {
        // Setting -1 blocks every track. Setting 0 passes music tracks 1 and 0 but not effect 10,
        // and setting 1 passes effect 10 but not music.
        GameMidlet.setFlag(-1, 1);
        assertEquals(-1, request(0));
        assertEquals(-1, request(1));
        GameMidlet.setFlag(0, 1);
        assertEquals(1, request(1));
        assertEquals(-1, request(10));
        assertEquals(0, request(0));
        GameMidlet.setFlag(1, 1);
        assertEquals(-1, request(1));
        assertEquals(10, request(10));
    }

    @Test
    public void aGroupPicksAnyOfItsTracksAndAHigherPriorityRequestWins() {
        GameMidlet.setFlag(0, 1);
        Set<Integer> picked = new HashSet<>();
        // Sixty random picks for track 2 are expected to reach each of 2, 3 and 4.
        for (int i = 0; i < 60; i++) {
            picked.add(request(2));
        }
        assertEquals(new HashSet<>(java.util.Arrays.asList(2, 3, 4)), picked);

        GameMidlet.setFlag(1, 1);
        // With track 10 pending, 6 replaces it, but a later 11 does not replace 6.
        request(10);
        GameMidlet.triggerTrack(6);
        assertEquals("9 beats 7", 6, GameMidlet.pendingTrack);
        GameMidlet.triggerTrack(11);
        assertEquals("7 does not beat 9", 6, GameMidlet.pendingTrack);
    }

    @Test
    public void anEndedTrackChainsToItsNextTrackOrPlaysItsGroupAgain() {
        GameMidlet.setFlag(0, 1);
        GameMidlet.pendingTrack = -1;
        assertTrue(GameMidlet.playNextTrack(GameMidlet.findTrackIndex(0)));
        assertEquals("the jingle leads to the menu music", 1, GameMidlet.pendingTrack);

        int index = GameMidlet.findTrackIndex(3);
        // These states make track 3 look like an ended member of its group, so the group plays
        // again with a pick from 2 to 4.
        GameMidlet.playerStates[index][0] = 3;
        GameMidlet.trackStates[index] = 2;
        GameMidlet.pendingTrack = -1;
        assertTrue(GameMidlet.playNextTrack(index));
        assertTrue(GameMidlet.pendingTrack >= 2 && GameMidlet.pendingTrack <= 4);

        GameMidlet.setFlag(1, 1);
        GameMidlet.pendingTrack = -1;
        assertFalse("an effect does not chain", GameMidlet.playNextTrack(GameMidlet.findTrackIndex(10)));
        assertEquals(-1, GameMidlet.pendingTrack);
    }
}
