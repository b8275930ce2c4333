/*
 * Starts with sound off and checks the text helpers on their own: wrapping at words, newlines and
 * inside over-wide words, reading strings by id, picking one of two wordings for a high-scoring
 * level, and scrolling text that is wider than its box.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

public class RulesTest {
    @BeforeClass
    public static void start() throws Exception {
        Harness.start(false);
    }

    @Test
    public void wrapTextBreaksAtWordsAtNewlinesAndInsideTooLongWords() {
        Font font = Controller.fonts[2];
        // At width 60, two three-letter words fit on one line but four do not.
        assertArrayEquals(new String[] {"aaa bbb", "ccc ddd"}, GameMidlet.wrapText("aaa bbb ccc ddd", font, 60, 0));
        assertArrayEquals(new String[] {"ab", "cd"}, GameMidlet.wrapText("ab\ncd", font, 60, 0));
        // A single word wider than 60 is cut into pieces; joining them must give the word back
        // with nothing lost or added, and each piece must still fit.
        String[] lines = GameMidlet.wrapText("abcdefghijklmnopqrstuvwxyz", font, 60, 0);
        assertTrue(lines.length > 1);
        assertEquals("abcdefghijklmnopqrstuvwxyz", String.join("", lines));
        for (String line : lines) {
            assertTrue(line, font.stringWidth(line) <= 60);
        }
    }

    @Test
    public void getTextReadsEachIdFromTheLanguageTable() {
        assertEquals("Program", GameMidlet.getText(106));
        assertEquals("Enable sound?", GameMidlet.getText(67));
        assertEquals("A few items collected.", GameMidlet.getText(1));
        assertEquals("unused id", "", GameMidlet.getText(5));
    }

    @Test
    public void aLevelOfOverThreeHundredPointsShowsEitherOfItsTwoWordings() {
        // The gain is 310 - 0 = 310, which is over three hundred, so `buildMessage(4, …)` takes
        // the high-score branch.
        Controller.levelComplete = true;
        Controller.messageVariant = 0;
        Controller.startScore = 0;
        Controller.lastScore = 310;
        java.util.Set<String> shown = new java.util.HashSet<>();
        // Sixty calls make it very likely that both wordings show up, and the set must hold
        // exactly texts 6 and 7, so no other wording is allowed.
        for (int i = 0; i < 60; i++) {
            shown.add(String.join(" ", GameMidlet.buildMessage(4, Controller.fonts[2], 1000)));
        }
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(GameMidlet.getText(6), GameMidlet.getText(7))), shown);
    }

    @Test
    public void textWiderThanItsBoxScrollsOnlyInAScrollingLayer() {
        String text = "A line far too long for its box";
        Controller.setLayerBounds(5, 0, 0, 40, 20);
        Controller.setBox(5, 0, 0, 40, 20, 404);
        // This layer setting does not scroll, so two draws must give the same pixels.
        Controller.setLayer(5, 0, 0);
        assertArrayEquals(draw(text), draw(text));
        // With -2 each draw moves the text on, so consecutive frames differ; calling `setLayer`
        // again resets it to its left end.
        Controller.setLayer(5, -2, 0);
        int[] first = draw(text);
        assertFalse(java.util.Arrays.equals(first, draw(text)));
        Controller.setLayer(5, -2, 0);
        assertArrayEquals("starts again at its left end", first, draw(text));
    }

    /**
     * Renders into a fresh 40 by 20 image, the same size as layer 5's box, so the pixels cover
     * exactly that box.
     */
    private static int[] draw(String text) {
        Image image = Image.createImage(40, 20);
        Graphics graphics = image.getGraphics();
        graphics.setColor(0x000000);
        Controller.drawText(text, 5, Controller.fonts[2], graphics);
        int[] pixels = new int[40 * 20];
        image.getRGB(pixels, 0, 40, 0, 0, 40, 20);
        return pixels;
    }
}
