/*
 * Drives the running game through Harness and checks which tracks actually play. It covers the
 * Sound menu choice on the main menu and in a level, the item and level-complete sounds, and
 * silence from pauseApp until showNotify.
 */
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

public class AudioTest {
    /**
     * Every track id the tests expect to be silent when nothing should play.
     */
    static final int[] ALL = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 23};
    static final int[] IN_GAME_MUSIC = {2, 3, 4};
    static final int[] ITEM_SOUNDS = {10, 11, 12, 13};

    @BeforeClass
    public static void start() throws Exception {
        Harness.start(true);
    }

    @Test
    public void soundMenuChoiceAppliesOnTheMainMenu() throws Exception {
        Harness.setSound("Music");
        Harness.waitFor("the menu music", () -> Harness.playing(1));
        Harness.setSound("Off");
        // 300 ms spans several 80 ms ticks, long enough for a blocked track to have started if the
        // setting were ignored.
        Thread.sleep(300);
        assertFalse(Harness.playing(ALL));
        Harness.setSound("Music");
        Harness.waitFor("the menu music again", () -> Harness.playing(1));
        Harness.setSound("Sound effects");
        Thread.sleep(300);
        assertFalse(Harness.playing(ALL));
        Harness.setSound("Music");
    }

    @Test
    public void inAGameMusicAndItemSoundsFollowTheChoiceAndHigherPriorityWins() throws Exception {
        Harness.setSound("Music");
        Harness.play(1);
        Harness.press(Harness.LEFT_SOFT);
        Harness.waitFor("the in-game music", () -> Harness.playing(IN_GAME_MUSIC));
        assertFalse("menu music stopped", Harness.playing(1));
        Harness.collect(1);
        Thread.sleep(200);
        for (int track : ITEM_SOUNDS) {
            // With music only, no item track has even been requested.
            assertEquals("no item sound with music only", -1, GameMidlet.getTrackState(track));
        }

        Harness.press(Harness.LEFT_SOFT);
        Harness.setSound("Sound effects");
        assertFalse(Harness.playing(IN_GAME_MUSIC));
        Harness.choose("Resume");
        Harness.collect(1);
        Harness.waitFor("an item sound", () -> Harness.playing(ITEM_SOUNDS));
        // The digit-key sequence that completes the level, so level-complete track 6 can be seen
        // replacing the item sound.
        Harness.press(50, 52, 52, 53, 54, 54, 55, 51);
        Harness.waitFor("the level-complete sound", () -> Harness.playing(6));
        assertFalse("it stopped the item sound", Harness.playing(ITEM_SOUNDS));

        Harness.press(Harness.LEFT_SOFT);
        Harness.waitFor("level 2", () -> Controller.currentScreen == 12 && Controller.current == null);
        // Dismisses level 2's hint, opens the pause menu, quits and restores music for the next
        // test.
        Harness.press(Harness.LEFT_SOFT, Harness.LEFT_SOFT);
        Harness.choose("Quit");
        Harness.press(Harness.LEFT_SOFT);
        Harness.setSound("Music");
    }

    @Test
    public void pauseAppStopsWhatPlaysAndShowingTheCanvasResumesIt() throws Exception {
        Harness.setSound("Music");
        Harness.waitFor("the menu music", () -> Harness.playing(1));
        GameMidlet.instance.pauseApp();
        assertFalse(Harness.playing(ALL));
        Thread.sleep(300);
        assertFalse("still silent", Harness.playing(ALL));
        // Called directly, as the platform would when the canvas is shown again.
        GameMidlet.canvas.showNotify();
        Harness.waitFor("the menu music again", () -> Harness.playing(1));
    }
}
