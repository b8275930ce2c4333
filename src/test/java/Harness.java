import java.util.concurrent.Callable;

import javax.microedition.lcdui.Image;

import static org.junit.Assert.fail;

// Starts the MIDlet in MicroEmulator's headless host (once per JVM) and drives it through the canvas's keys.
public class Harness {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    // Starts the MIDlet and answers the sound question.
    static void start(boolean sound) throws Exception {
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
        press(UP, UP, UP, UP, UP, UP);
        for (int i = 0; i < GameMidlet.itemCount && !label.equals(GameMidlet.itemTexts[GameMidlet.cursorIndex]); i++) {
            press(DOWN);
        }
        if (!label.equals(GameMidlet.itemTexts[GameMidlet.cursorIndex])) {
            fail("no item " + label + " in menu " + GameMidlet.currentMenu);
        }
        press(FIRE);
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
        Image image = Image.createImage(Controller.screenWidth, Controller.screenHeight);
        GameMidlet.canvas.paint(image.getGraphics());
        int[] pixels = new int[Controller.screenWidth * Controller.screenHeight];
        image.getRGB(pixels, 0, Controller.screenWidth, 0, 0, Controller.screenWidth, Controller.screenHeight);
        return pixels;
    }

    static boolean shows(int[] pixels, int color) {
        for (int pixel : pixels) {
            if ((pixel & 0xFFFFFF) == color) {
                return true;
            }
        }
        return false;
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }
}
