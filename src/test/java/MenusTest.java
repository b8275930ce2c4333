/*
 * Runs with sound enabled and drives the main menu and its submenus only through key presses on
 * the canvas, checking the cursor, the current menu id, the option states, the saved settings
 * record and the text blocks after each step. Each test ends back on the main menu, because every
 * `Harness.choose` call starts from whatever menu the previous step left open.
 */
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

public class MenusTest {
    @BeforeClass
    public static void start() throws Exception {
        Harness.start(true);
    }

    @Test
    public void arrowsMoveTheSelectionSoftKeysSelectAndGoBack() {
        // Play, High score, Sound, Help is the main menu's order, so the presses are expected to
        // leave the cursor on Help, the fourth item.
        Harness.press(Harness.UP, Harness.DOWN, Harness.DOWN, Harness.DOWN);
        assertEquals("Help", GameMidlet.itemTexts[GameMidlet.cursorIndex]);
        Harness.press(Harness.UP, Harness.UP, Harness.UP, Harness.UP);
        assertEquals("stops at the top", "Play", GameMidlet.itemTexts[GameMidlet.cursorIndex]);
        // Pressing the right soft key afterwards lands back on Help, so the three presses of key
        // code 56 must move the selection from Play to Help, as three downs do.
        Harness.press(56, 56, 56, Harness.LEFT_SOFT);
        assertEquals(5, GameMidlet.currentMenu);
        Harness.press(Harness.RIGHT_SOFT);
        assertEquals(0, GameMidlet.currentMenu);
        assertEquals("back on the item it left", "Help", GameMidlet.itemTexts[GameMidlet.cursorIndex]);
    }

    @Test
    public void soundSettingsAreOneChoiceKeptByOkAndDroppedByCancel() {
        Harness.choose("Sound");
        // One entry per choice in the order Off, Music, Sound effects: the chosen one holds 1 and
        // the others 2.
        assertArrayEquals("music on after Yes", new byte[] {2, 1, 2}, GameMidlet.optionStates);
        Harness.choose("Sound effects");
        // Choosing an item only moves the 1 inside the menu; the flags change only when the choice
        // is kept.
        assertArrayEquals(new byte[] {2, 2, 1}, GameMidlet.optionStates);
        Harness.press(Harness.RIGHT_SOFT);
        assertEquals(0, GameMidlet.currentMenu);
        assertTrue("cancel keeps music", GameMidlet.getFlag(0) && !GameMidlet.getFlag(1));

        Harness.choose("Sound");
        Harness.choose("Sound effects");
        Harness.press(Harness.LEFT_SOFT);
        assertEquals(0, GameMidlet.currentMenu);
        // Sound effects gives {0, 1, 0, 0} here and Music gives {1, 0, 0, 0} below, so the
        // record's first byte follows flag 0 and its second byte flag 1.
        assertArrayEquals(new byte[] {0, 1, 0, 0}, GameMidlet.readRecord(0));
        // Flag -1 is switched on first, so effects come back only if `loadSettings` really rereads
        // the stored record.
        GameMidlet.setFlag(-1, 1);
        GameMidlet.loadSettings();
        assertTrue("read back as at the next start", GameMidlet.getFlag(1) && !GameMidlet.getFlag(0));

        Harness.choose("Sound");
        Harness.choose("Off");
        Harness.press(Harness.LEFT_SOFT);
        assertTrue(GameMidlet.getFlag(-1));
        Harness.choose("Sound");
        Harness.choose("Music");
        Harness.press(Harness.LEFT_SOFT);
        assertArrayEquals(new byte[] {1, 0, 0, 0}, GameMidlet.readRecord(0));
    }

    @Test
    public void highScoreCanBeResetOnlyWhenThereIsOne() {
        // With no score the left soft key shows no icon and does nothing, so the screen stays on
        // menu 2.
        Harness.choose("High score");
        assertEquals("No high score yet.", Harness.text());
        assertEquals("no reset icon", -1, GameMidlet.leftSoftIcon);
        Harness.press(Harness.LEFT_SOFT);
        assertEquals(2, GameMidlet.currentMenu);
        Harness.press(Harness.RIGHT_SOFT);

        // Setting the field directly gives the screen a score to show without playing a level.
        Controller.highScore = 120;
        Harness.choose("High score");
        assertEquals("Score: 120", Harness.text());
        assertEquals("reset icon", 3, GameMidlet.leftSoftIcon);
        // Menu 13 asks before resetting; the right soft key backs out and keeps 120.
        Harness.press(Harness.LEFT_SOFT);
        assertEquals(13, GameMidlet.currentMenu);
        Harness.press(Harness.RIGHT_SOFT);
        assertEquals("cancel keeps it", 120, Controller.highScore);
        // The first press opens the question again and the second confirms it, which zeroes the
        // score and returns to menu 2.
        Harness.press(Harness.LEFT_SOFT, Harness.LEFT_SOFT);
        assertEquals(2, GameMidlet.currentMenu);
        assertEquals("No high score yet.", Harness.text());
        assertEquals(0, Controller.highScore);
        Harness.press(Harness.RIGHT_SOFT);
        assertEquals(0, GameMidlet.currentMenu);
    }

    @Test
    public void helpHasFourPagesThatScrollAndShowTheSprites() {
        Harness.choose("Help");
        assertArrayEquals(new String[] {"How to play", "Rules", "Items", "Controls"}, GameMidlet.itemTexts);
        Harness.choose("How to play");
        assertTrue(Harness.text().startsWith("Walk around the field"));
        Harness.press(Harness.RIGHT_SOFT);

        Harness.choose("Rules");
        int top = GameMidlet.scrollY;
        // Scrolling down moves the text up, so `scrollY` gets smaller; two ups must bring it back
        // to the same value.
        Harness.press(Harness.DOWN, Harness.DOWN);
        assertTrue("long text scrolls down", GameMidlet.scrollY < top);
        Harness.press(Harness.UP, Harness.UP);
        assertEquals(top, GameMidlet.scrollY);
        Harness.press(Harness.RIGHT_SOFT);

        Harness.choose("Items");
        int[] frame = Harness.frame();
        // Each colour only has to appear in some painted pixel, with alpha ignored by
        // `Harness.shows`.
        assertTrue("characters row", Harness.shows(frame, 0xC06010));
        assertTrue("items row", Harness.shows(frame, 0x40C0E0));
        Harness.press(Harness.RIGHT_SOFT);

        Harness.choose("Controls");
        assertTrue(Harness.text().contains("Left soft key in a game: pause the game"));
        // The first press leaves the Controls page and the second leaves the Help menu.
        Harness.press(Harness.RIGHT_SOFT, Harness.RIGHT_SOFT);
        assertEquals(0, GameMidlet.currentMenu);
    }

    @Test
    public void aboutShowsNameRightsAndVersion() {
        Harness.choose("About");
        String[] lines = GameMidlet.multiLineTexts[0];
        assertEquals("Program", lines[1]);
        assertEquals("All rights reserved.", lines[2]);
        // the headless host has no jar manifest, so the version itself is only there in the real run
        assertTrue(lines[3].startsWith("v."));
        Harness.press(Harness.RIGHT_SOFT);
    }
}
