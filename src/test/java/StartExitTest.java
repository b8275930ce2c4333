/*
 * Checks the first screens without `Harness.start`: the sound question and its select icon, No
 * turning all sound off, the main menu, and Exit ending the MIDlet and its game thread. It then
 * reloads the data tables ten times and counts the process's open file descriptors.
 */
import org.junit.Test;

import static org.junit.Assert.*;

public class StartExitTest {
    @Test
    public void asksForSoundThenOffersTheMainMenuAndExitEndsTheMidlet() throws Exception {
        org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "GameMidlet"});
        Harness.waitFor("the sound question", () -> GameMidlet.currentMenu == 8);
        assertArrayEquals(new String[] {"Enable sound?", "Yes", "No"}, GameMidlet.itemTexts);
        // Eight rows up from the bottom and six pixels in; for example, on a 240 by 320 screen
        // this is 312 * 240 + 6 = 74886.
        int bottomLeft = (Controller.screenHeight - 8) * Controller.screenWidth + 6;
        assertEquals("select icon on the left soft key", 0xD0D0D0, Harness.frame()[bottomLeft] & 0xFFFFFF);

        // Down moves to No and the left soft key selects it.
        Harness.press(Harness.DOWN, Harness.LEFT_SOFT);
        assertEquals(0, GameMidlet.currentMenu);
        assertTrue("No turns all sound off", GameMidlet.getFlag(-1));
        assertArrayEquals(new String[] {"Play", "High score", "Sound", "Help", "About", "Exit"}, GameMidlet.itemTexts);
        Harness.press(Harness.RIGHT_SOFT);
        assertEquals("nothing to go back to", 0, GameMidlet.currentMenu);

        Harness.choose("Exit");
        Harness.waitFor("the MIDlet to end", () -> org.microemu.MIDletBridge.getCurrentMIDlet() != GameMidlet.instance);
        assertNull(Controller.gameThread);

        // `loadTrackTable` is private, so it is called through reflection.
        java.lang.reflect.Method loadTrackTable = GameMidlet.class.getDeclaredMethod("loadTrackTable");
        loadTrackTable.setAccessible(true);
        int open = new java.io.File("/proc/self/fd").list().length;
        // If each round left even one file open, the count would rise by at least 10, which the
        // bound below rejects.
        for (int i = 0; i < 10; i++) {
            new Controller(GameMidlet.instance);
            GameMidlet.loadColors();
            GameMidlet.loadFonts();
            loadTrackTable.invoke(null);
        }
        assertTrue("the data files are closed after loading", new java.io.File("/proc/self/fd").list().length < open + 10);
    }
}
