/*
 * Runs the game shell. The constructor creates the Controller canvas once, loads colors, fonts and
 * settings, starts the game thread and shows the first screen. Static helpers read resources and
 * record stores, look up strings in a packed language table, wrap text and make random numbers. A
 * priority-based audio layer keeps MMAPI players in parallel per-slot arrays, with trackTable rows
 * supplying each track's file, priority and flag bits. A table-driven menu engine reads four-short
 * items from menuData: openMenu prepares labels and option states, measureItems and drawMenu lay
 * items out from scrollY, moveUp, moveDown and activateItem change the cursor or run
 * handleCommand, and menuStack stores return points in groups of three.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public class GameMidlet extends MIDlet implements CommandListener, PlayerListener
{
    /**
     * wrapText ends a word at the earliest of these characters and keeps that character at the end
     * of the word, so a newline also works as a forced break point.
     */
    public static char[] wordBreakChars = new char[] { '\n', ' ', ',', '?', '-', ':', ';', '/', '.', '!' };
    /**
     * Shared by randomInRange and randomBelow, which both clear the sign bit of nextInt() before
     * taking a remainder so the result is never negative.
     */
    public static final Random random = new Random();
    /**
     * Count of ints read from resource "c" by loadColors; it stays -1 until that count has been
     * read.
     */
    static int colorCount = -1;
    /**
     * Result of the last readRecord or writeRecord: 0 on success, -1 on an error, -2 when the
     * store lacks space or cannot be found on write.
     */
    static int recordStatus = 0;
    /**
     * Body of the loaded language file without its 2-byte size prefix; getText reads an encoding
     * byte at index 0 and a little-endian offset table after it.
     */
    static byte[] langData;
    /**
     * Read from the "/ldf" header: 0 means no language texts, 1 always loads the default language,
     * 2 loads the name passed by the caller, 3 maps that name through langTable.
     */
    static byte langMode = 0;
    /**
     * Language file name used as the fallback whenever no mapping or no file is found for the
     * requested name.
     */
    static String defaultLang = "";
    /**
     * Pairs of [requested name, file name] used only in language mode 3.
     */
    static String[][] langTable = null;
	/**
	 * One row of eight ints per track whose sound resource exists: column 0 track id, 1 file
	 * number, 2 index into audioExtensions and audioMimeTypes, 3 priority, 4 flag bits, 5 random
	 * group (-1 for none), 6 follow-up track id.
	 */
	public static int[][] trackTable = null;
    /**
     * Player per slot, typed as Object; a slot can stay null when its track shares the player held
     * in another slot.
     */
    public static Object[] players;
    /**
     * Per slot: [0] track id, [1] file number, [2] slot that owns the player, with -1 in each
     * while no player is bound.
     */
    public static int[][] playerStates;
    /**
     * Per-slot state: -1 no player, 0 started, 1 stopped, 2 ended and chained, 3 paused, 4
     * triggered and waiting.
     */
    public static byte[] trackStates;
    /**
     * Track id saved by pauseAudio for each slot it stopped, so resumeAudio can trigger the same
     * id again.
     */
    public static int[] pausedTracks;
    /**
     * Reset to -1 for every slot by initTracks.
     */
    public static long[] playerStartTimes;
    /**
     * Scaled by 255/125 in playTrack, so the default 100 becomes level 204 for tracks without the
     * sound-effect bit.
     */
    public static short musicVolume = 100;
    /**
     * Used instead of musicVolume for tracks whose flag bit 5 is set; the same 255/125 scaling
     * applies.
     */
    public static short sfxVolume = 100;
    /**
     * Indexed by trackTable column 2; the file name is "/" + two-digit file number + this
     * extension.
     */
    public static final String[] audioExtensions = { ".mid", ".amr", ".wav", ".mp3", ".ott", ".mmf", ".spf" };
    /**
     * Parallel to audioExtensions, passed to Manager.createPlayer with the stream; two formats
     * have an empty type string.
     */
    public static final String[] audioMimeTypes = { "audio/midi", "audio/amr", "audio/x-wav", "audio/mpeg", "", "audio/mmf", "" };
    /**
     * Number of rows in trackTable, set by initTracks; every per-slot loop uses it as its bound.
     */
    public static int trackCount = 0;
    /**
     * QueueWorker that plays tracks with flag bit 2; initTracks starts it only when such a track
     * exists.
     */
    public static QueueWorker musicThread;
    /**
     * When true, playTrack accepts REALIZED as well as PREFETCHED players, and stopTrack also
     * deallocates a player after stopping it.
     */
    static boolean useLoopStateCheck = true;
    /**
     * When true, requestTrack only records pendingTrack for flushPendingTrack to play later, and
     * queueTrack stops all tracks instead of one.
     */
    static boolean deferPlayback = true;
    /**
     * Incremented on each failed preparePlayer; the method calls itself again only while this is
     * at most 2.
     */
    static int retryCount = 0;
    /**
     * Limits the readiness loop in playTrack to three passes; it is reset to 0 after the loop.
     */
    public static int playAttempts = 0;
    /**
     * Set once initTracks has built the slot arrays.
     */
    static boolean initialized = false;
    /**
     * Track id waiting for flushPendingTrack, or -1; a new request replaces it only when its
     * priority is strictly higher.
     */
    static int pendingTrack = -1;
    /**
     * While true, requestTrack drops requests and playerUpdate ignores player events, so
     * pauseAudio's own stops do not chain to other tracks.
     */
    static boolean paused = false;
    /**
     * Y coordinate at which the first menu item is laid out; it equals contentY at the top and
     * decreases as content scrolls up.
     */
    static int scrollY = 0;
    static int menuCount = 0;
    /**
     * Left edge of the menu content box, first set by setupMenuLayout and then shifted by
     * alignLayout.
     */
    static int contentX = 0;
    /**
     * Top of the menu content box; scrollY returns to this value when the menu is at its top.
     */
    static int contentY = 0;
    /**
     * Width of the content box, rounded up by alignLayout to a multiple of the frame tile size.
     */
    static int contentWidth = 0;
    /**
     * Height of the content box; drawing is clipped to it and scroll limits are computed from it.
     */
    static int contentHeight = 0;
    // Menu definitions: four shorts per item (text id, argument, item type, extra value)
    static short[][] menuData = new short[][] {
        { 98, 14, 101, -1, 76, 2, 100, -1, 89, 3, 100, -1, 75, 5, 100, -1, 78, 4, 100, -1, 72, 2, 101, -1 },
        { 98, -1, 50, -1, 70, 16, 101, -1, 82, 18, 100, -1 },
        { 76, -1, 50, -1, -1, 5, 104, -1, -1, 12, 3, 3, -1, 6, 2, 2 },
        { 94, -1, 50, -1, 96, 0, 102, 1, 95, 1, 102, 1, 97, 2, 102, 1, -1, 7, 3, 0, -1, 8, 2, 1 },
        { 78, -1, 50, -1, -1, 1, 104, -1 },
        { 66, 14, 100, -1, 73, 15, 100, -1, 85, 16, 100, -1, 71, 17, 100, -1 },
        { 81, -1, 50, -1 },
        { 93, 3, 101, -1, 69, 12, 100, -1, 91, 21, 100, -1, 89, 3, 100, -1, 75, 5, 100, -1, -1, 3, 2, 2 },
        { 67, -1, 50, -1, 100, 9, 101, -1, 83, 10, 101, -1 },
        { -1, 3, 104, -1, -1, 3, 3, 0 },
        { -1, 4, 104, -1, -1, 3, 3, 0 },
        { 13, -1, 50, -1, 15, -1, 103, -1, -1, 11, 3, 0, -1, 3, 2, 1 },
        { 69, -1, 50, -1, 104, -1, 103, -1, -1, 4, 3, 0, -1, 6, 2, 1 },
        { 76, -1, 50, -1, 77, -1, 103, -1, -1, 13, 3, 0, -1, 6, 2, 1 },
        { 66, -1, 50, -1, 30, -1, 103, -1 },
        { 73, -1, 50, -1, 33, -1, 103, -1 },
        { 85, -1, 50, -1, -1, 1, 105, -1, 47, -1, 103, -1, -1, 2, 105, -1, 45, -1, 103, -1, -1, 3, 105, -1, 46, -1, 103, -1, -1, 4, 105, -1, -1, 6, 104, -1, -1, 5, 105, -1, 31, -1, 103, -1 },
        { 71, -1, 50, -1, -1, 2, 104, -1 },
        { 98, -1, 50, -1 },
        { 82, -1, 50, -1, 74, -1, 103, -1, -1, 17, 3, 0, -1, 6, 2, 1 },
        { 14, -1, 103, -1, -1, 3, 3, 0 },
        { 91, -1, 50, -1, 92, -1, 103, -1, -1, 18, 3, 0, -1, 6, 2, 1 }
    };
    /**
     * When false, drawScrollArrows hides the default select and back icons; commands that leave
     * the menu clear it.
     */
    static boolean menuActive = true;
    /**
     * Index into menuData of the menu on screen; -1 makes drawMenu return without drawing.
     */
    static int currentMenu = -1;
    /**
     * Item index of the highlighted entry, not an offset into the shorts; the item's fields start
     * at cursorIndex * 4.
     */
    static int cursorIndex = 0;
    /**
     * Each submenu entry pushes three Integers in the order menu, cursor, scroll; popMenu pops
     * them in reverse order.
     */
    static Stack menuStack = new Stack();
    /**
     * Label per item, built by openMenu through getItemLabel and read by measureItems and
     * drawMenu.
     */
    static String[] itemTexts = null;
    /**
     * Wrapped lines for each type 103 or 104 item in the order they occur; measureItems and
     * drawMenu step through it with their own running counters.
     */
    static String[][] multiLineTexts = null;
    /**
     * Number of items in the current menu, that is the menu array length divided by 4.
     */
    static int itemCount = 0;
    /**
     * One byte per type 102 option item in order of appearance: 1 checked, 2 unchecked.
     */
    static byte[] optionStates;
    /**
     * Command id taken from the argument field of the menu's type 3 item, -1 when the menu has
     * none.
     */
    static int leftSoftCommand = -1;
    /**
     * Command id taken from the argument field of the menu's type 2 item, -1 when the menu has
     * none.
     */
    static int rightSoftCommand = -1;
    /**
     * Text id of the type 3 item; any value of 0 or more forces the left icon on in
     * drawScrollArrows.
     */
    static int leftSoftText = -1;
    /**
     * Text id of the type 2 item; any value of 0 or more forces the right icon on in
     * drawScrollArrows.
     */
    static int rightSoftText = -1;
    /**
     * Icon frame from the type 3 item's extra field; -1 falls back to the default select frame.
     */
    static int leftSoftIcon = -1;
    /**
     * Icon frame from the type 2 item's extra field; -1 falls back to the default back frame.
     */
    static int rightSoftIcon = -1;
    /**
     * Recomputed by each drawMenu: a selectable item was drawn after a visible text block and
     * below the cursor; moveDown then jumps to firstBelowIndex.
     */
    static boolean hasMoreBelow = false;
    /**
     * Recomputed by each drawMenu: a visible text or icon block follows selectable items above the
     * cursor; moveUp then steps back past it.
     */
    static boolean hasMoreAbove = false;
    /**
     * Set by drawMenu once any option or plain item has been laid out in the current pass.
     */
    static boolean itemsDrawn = false;
    /**
     * Index of the last option or plain item that drawMenu actually drew.
     */
    static int lastDrawnIndex = 0;
    /**
     * First selectable item drawn below the cursor after visible content, or -1.
     */
    static int firstBelowIndex = -1;
    /**
     * Index of the visible text block that set hasMoreAbove, or -1.
     */
    static int firstAboveIndex = -1;
    /**
     * Settings bytes stored as record store 0; bytes 0 and 1 form the three-way choice handled by
     * setFlag and getFlag.
     */
    private static byte[] flagBytes = new byte[4];
    /**
     * Eight rolling registers for checkKeySequence, each holding the keys pressed since it was
     * last reset.
     */
    public static int[] keySequence = new int[8];
    /**
     * Register that checkKeySequence resets before the next key is shifted in; it cycles 0..7.
     */
    public static int keyIndex;
    public static int lastKeyResult = -5;
    /**
     * Controller created once by the constructor; a non-null value stops a second construction
     * from repeating the setup.
     */
    static Controller canvas = null;
    /**
     * Used for getClass() resource lookups and registered as the PlayerListener of every player.
     */
    static GameMidlet instance = null;
    
    /**
     * Wraps a class resource in a DataInputStream; a missing resource or any lookup failure is
     * reported only as NullPointerException, which loadColors and loadFonts catch as a general
     * failure.
     */
    public static DataInputStream openResource(final String path) throws NullPointerException {
        DataInputStream dataInputStream = null;
        try {
            final InputStream stream = instance.getClass().getResourceAsStream(path);
            if (stream != null) {
                dataInputStream = new DataInputStream(stream);
            }
        }
        catch (Exception ex) {}
        if (dataInputStream == null) {
            throw new NullPointerException();
        }
        return dataInputStream;
    }
    
    /**
     * Splits s into rows no wider than width pixels, measured with font. Words end at the first
     * break character; each word is added to the current row if it fits, else the row is flushed
     * into a newline-separated buffer, and words wider than a whole row are broken by character.
     * The buffer is then split into lineCount + 1 trimmed rows, each prefixed with indent spaces.
     */
    public static String[] wrapText(final String s, final Font font, int width, int indent) {
        int newline = 0;
        final int length = s.length();
        int lineWidth = 0;
        int lineCount = 0;
        String line = "";
        String wrapped = "";
        // Padding is added after wrapping, so its width is removed up front; with width 100,
        // indent 2 and a 4-pixel space the text gets 92 pixels.
        if (indent > 0) {
            width -= indent * font.charWidth(' ');
        }
        String rest = s;
        // Each pass takes one word off the front of rest, so the loop ends once all text has been
        // placed.
        while (rest.length() > 0) {
            // breakAt becomes the smallest index of any break character; if none occurs, the rest
            // of the text is the final word.
            int breakAt = rest.length();
            for (int i = 0; i < GameMidlet.wordBreakChars.length; ++i) {
                final int index = rest.indexOf(GameMidlet.wordBreakChars[i]);
                if (index < breakAt && index != -1) {
                    breakAt = index;
                }
            }
            String word;
            if (breakAt == rest.length()) {
                word = rest.substring(0, breakAt);
                rest = "";
            }
            else {
                // The break character stays with its word: "Hello, world" gives "Hello," then " "
                // then "world", because ',' at index 5 comes before ' ' at index 6.
                word = rest.substring(0, breakAt + 1);
                rest = rest.substring(breakAt + 1, rest.length());
            }
            int wordWidth;
            // One-character words are measured as they are so a lone space or comma keeps its
            // width; longer words are measured trimmed so a trailing space or newline adds
            // nothing.
            if (word.length() <= 1) {
                wordWidth = font.charsWidth(word.toCharArray(), 0, word.length());
            }
            else {
                wordWidth = font.charsWidth(word.trim().toCharArray(), 0, word.trim().length());
            }
            int spaceWidth = 0;
            // A word that had surrounding whitespace adds one space width to the running line
            // width.
            if (word.trim().length() != word.length()) {
                spaceWidth = font.charWidth(' ');
            }
            placeWord: {
                // The word is appended only while the total stays below width and the row holds no
                // newline, since a row containing '\n' must be flushed before more text joins it.
                if (lineWidth + wordWidth < width && line.indexOf('\n') == -1) {
                    line = line + word;
                    lineWidth += wordWidth + spaceWidth;
                }
                else {
                    int fitting = 0;
                    // A word wider than the whole row is consumed character by character until the
                    // next character would overflow the current row.
                    if (wordWidth > width) {
                        while (fitting < word.length()) {
                            if (lineWidth + font.charWidth(word.charAt(fitting)) < width) {
                                lineWidth += font.charWidth(word.charAt(fitting));
                                ++fitting;
                            }
                            else {
                                // When more than one character fitted, all but the last of them
                                // stay on the current row and the rest of the word carries on.
                                if (fitting > 1) {
                                    line += word.substring(0, fitting - 1);
                                    word = word.substring(fitting - 1, word.length());
                                    wordWidth = font.charsWidth(word.trim().toCharArray(), 0, word.trim().length());
                                }
                                // If the remaining part of the word fits a full row, the current
                                // row is flushed and that part starts the next row.
                                if (wordWidth < width) {
                                    if (line.indexOf('\n') == 0) {
                                        ++lineCount;
                                    }
                                    wrapped = wrapped + line;
                                    if (line.indexOf('\n') == -1 || line.indexOf('\n') == 0) {
                                        wrapped += '\n';
                                    }
                                    line = word;
                                    lineWidth = wordWidth + spaceWidth;
                                    ++lineCount;
                                    break placeWord;
                                }
                                // Otherwise the current row is flushed empty-handed and the
                                // character scan restarts from zero for the same word.
                                if (line.indexOf('\n') == 0) {
                                    ++lineCount;
                                }
                                wrapped = wrapped + line;
                                if (line.indexOf('\n') == -1 || line.indexOf('\n') == 0) {
                                    wrapped += '\n';
                                }
                                line = "";
                                fitting = 0;
                                lineWidth = 0;
                                ++lineCount;
                            }
                        }
                    }
                    else {
                        // Normal wrap: the current row is flushed, and a newline is appended only
                        // when neither the row nor the incoming word already supplies one.
                        if (line.length() > 0) {
                            wrapped = wrapped + line;
                            if (line.indexOf('\n') == -1 && word.indexOf('\n') != 0) {
                                wrapped += '\n';
                            }
                            // lineCount sizes the result array; these conditions decide whether
                            // this flush starts a counted row, treating a leading newline in the
                            // word as the end of that row.
                            if (word.indexOf('\n') != 0 || (rest.indexOf('\n') == 0 && word.indexOf('\n') == 0) || line.indexOf('\n') != -1) {
                                ++lineCount;
                            }
                        }
                        // The word that did not fit becomes the start of the next row.
                        line = word;
                        lineWidth = wordWidth + spaceWidth;
                    }
                }
            }
            // At the end of the input the pending row is appended without a trailing newline.
            if (rest.length() == 0 && word.length() > 0) {
                wrapped += line;
            }
        }
        // One slot more than the counted line breaks; if that slot stays unused it is dropped at
        // the end.
        final String[] lines = new String[lineCount + 1];
        String padding = "";
        if (indent > 0) {
            for (int j = 0; j < indent; ++j) {
                padding += ' ';
            }
        }
        int count;
        // Short text traces simply: "Hi there" at a large width gives lineCount 0, the loop stores
        // "Hi there" at index 0 and breaks, and the one-element array is returned.
        for (count = 0; newline != -1 && lineCount + 1 != count; ++count) {
            // Each row runs up to the next newline in the buffer; the last row runs to the end of
            // the buffer.
            newline = wrapped.indexOf('\n');
            String row;
            if (newline == -1) {
                row = wrapped.substring(0, wrapped.length());
            }
            else {
                row = wrapped.substring(0, newline);
            }
            lines[count] = row.trim();
            if (indent > 0) {
                lines[count] = padding + lines[count];
            }
            // Stops once no newline remains, leaving count at the index of the last row stored.
            if (newline >= wrapped.length() || newline == -1) {
                wrapped = "";
                break;
            }
            wrapped = wrapped.substring(newline + 1, wrapped.length());
        }
        // Text still left after lineCount + 1 rows is placed whole in the slot at count.
        if (lineCount > 0 && wrapped.length() > 0) {
            if (indent > 0) {
                lines[count] = padding + wrapped;
            }
            else {
                lines[count] = wrapped;
            }
        }
        // count + 1 rows were filled; if that matches the array length it is returned, otherwise
        // the copy below drops only the last slot.
        if (lines.length == count + 1) {
            return lines;
        }
        final String[] trimmed = new String[lines.length - 1];
        for (int k = 0; k < trimmed.length; ++k) {
            trimmed[k] = lines[k];
        }
        return trimmed;
    }
    
    /**
     * Returns an int between from and to inclusive in either argument order; randomInRange(5, 2)
     * swaps to 2..5 and returns 2 + r % 4.
     */
    public static final int randomInRange(final int from, int to) {
        if (to == from) {
            return from;
        }
        int n3 = from;
        if (to < from) {
            n3 = to;
            to = from;
        }
        return n3 + (GameMidlet.random.nextInt() & Integer.MAX_VALUE) % (to - n3 + 1);
    }
    
    /**
     * Returns 0..bound-1, and 0 for any bound of zero or below.
     */
    public static final int randomBelow(final int bound) {
        if (bound <= 0) {
            return 0;
        }
        return (GameMidlet.random.nextInt() & Integer.MAX_VALUE) % bound;
    }
    
    /**
     * Reads resource "c" as an int count followed by that many ints. If the count cannot be read
     * the result is null; a later read failure returns the array with zeros where reads were
     * missed.
     */
    public static int[] loadColors() {
        int[] array = null;
        DataInputStream dataInputStream = null;
        try {
            dataInputStream = openResource("c");
            colorCount = dataInputStream.readInt();
            array = new int[colorCount];
            for (int i = 0; i < colorCount; ++i) {
                array[i] = dataInputStream.readInt();
            }
        }
        catch (Exception ex) {}
        finally {
            try {
                // dataInputStream is null when openResource failed; the resulting exception is
                // swallowed here.
                dataInputStream.close();
            }
            catch (Exception ex2) {}
        }
        return array;
    }
    
    /**
     * Starts with three default fonts and replaces them from resource "f": a short count, then one
     * short of bit flags per font. A count above three runs past the array, and the exception
     * handler returns the fonts built so far.
     */
    public static Font[] loadFonts() {
        final Font[] array = new Font[3];
        for (int i = 0; i < 3; ++i) {
            array[i] = Font.getDefaultFont();
        }
        DataInputStream dataInputStream = null;
        try {
            dataInputStream = openResource("f");
            // style is reset to plain in the update step, so each font's flags start fresh.
            for (short count = dataInputStream.readShort(), style = Font.STYLE_PLAIN, j = 0; j < count; ++j, style = Font.STYLE_PLAIN) {
                final short bits = dataInputStream.readShort();
                int size = Font.SIZE_MEDIUM;
                int face = Font.FACE_SYSTEM;
                // Face: bit 0 monospace, else bit 2 proportional, else system. For bits 0x51, bit
                // 0 gives monospace, bit 4 small size and bit 6 bold.
                if ((bits & 0x1) == 0x1) {
                    face = Font.FACE_MONOSPACE;
                }
                else if ((bits >> 2 & 0x1) == 0x1) {
                    face = Font.FACE_PROPORTIONAL;
                }
                // Size: bit 4 small, else bit 5 large, else medium.
                if ((bits >> 4 & 0x1) == 0x1) {
                    size = Font.SIZE_SMALL;
                }
                else if ((bits >> 5 & 0x1) == 0x1) {
                    size = Font.SIZE_LARGE;
                }
                // Bit 6 sets bold, bits 7 and 8 add italic and underline to it.
                if ((bits >> 6 & 0x1) == 0x1) {
                    style = Font.STYLE_BOLD;
                }
                if ((bits >> 7 & 0x1) == 0x1) {
                    style |= Font.STYLE_ITALIC;
                }
                if ((bits >> 8 & 0x1) == 0x1) {
                    style |= Font.STYLE_UNDERLINED;
                }
                array[j] = Font.getFont(face, style, size);
            }
        }
        catch (Exception ex) {
            // The finally block still runs after this return, so the stream is closed on failure
            // too.
            return array;
        }
        finally {
            try {
                dataInputStream.close();
            }
            catch (Exception ex2) {}
        }
        return array;
    }
    
    /**
     * Store n is named "RECSTR" + n. Opening without create succeeds only for an existing store,
     * so any exception from openRecordStore is reported as absent.
     */
    public static final boolean recordStoreExists(final int store) {
        try {
            final RecordStore recordStore = RecordStore.openRecordStore("RECSTR" + store, false);
            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                    return true;
                }
                catch (Exception ex) {
                    return true;
                }
            }
            return true;
        }
        catch (Exception ex2) {
            return false;
        }
    }
    
    /**
     * Removes the single record and then the store itself; a missing store returns early and any
     * other error is ignored.
     */
    public static final void deleteRecordStore(final int store) {
        if (!recordStoreExists(store)) {
            return;
        }
        try {
            final RecordStore recordStore = RecordStore.openRecordStore("RECSTR" + store, false);
            if (recordStore.getNumRecords() == 1) {
                recordStore.deleteRecord(1);
            }
            recordStore.closeRecordStore();
            RecordStore.deleteRecordStore("RECSTR" + store);
        }
        catch (Exception ex) {}
    }
    
    /**
     * Returns record 1 of store "RECSTR" + store, or null on any failure, setting recordStatus to
     * 0 or -1 accordingly.
     */
    public static final byte[] readRecord(final int store) {
        GameMidlet.recordStatus = -1;
        RecordStore recordStore = null;
        byte[] record;
        try {
            recordStore = RecordStore.openRecordStore("RECSTR" + store, false);
            record = recordStore.getRecord(1);
            GameMidlet.recordStatus = 0;
        }
        catch (Exception ex) {
            record = null;
            GameMidlet.recordStatus = -1;
        }
        // The store is closed on success and failure alike, since recordStore is set before
        // getRecord can fail.
        if (recordStore != null) {
            try {
                recordStore.closeRecordStore();
            }
            catch (Exception ex2) {}
        }
        return record;
    }
    
    /**
     * Replaces record 1 of the store with data, creating the store if needed, and returns
     * recordStatus: 0 written, -2 too little space or store not found, -1 other error.
     */
    public static final int writeRecord(final int store, final byte[] data) {
        GameMidlet.recordStatus = 0;
        RecordStore recordStore = null;
        boolean created = false;
        try {
            recordStore = RecordStore.openRecordStore("RECSTR" + store, true);
            // A new store gets a 1-byte placeholder so record id 1 exists for setRecord; this
            // needs data to hold at least one byte.
            if (recordStore.getNumRecords() < 1) {
                recordStore.addRecord(data, 0, 1);
                created = true;
            }
            // Requires free space of at least twice the data length; the 4-byte settings record
            // needs 8 bytes available.
            if (recordStore.getSizeAvailable() < data.length * 2) {
                GameMidlet.recordStatus = -2;
            }
            else {
                recordStore.setRecord(1, data, 0, data.length);
                // After a successful write the placeholder flag is cleared so the new store is
                // kept.
                created = false;
            }
        }
        catch (RecordStoreNotFoundException ex) {
            GameMidlet.recordStatus = -2;
        }
        catch (Exception ex2) {
            GameMidlet.recordStatus = -1;
        }
        if (recordStore != null) {
            try {
                recordStore.closeRecordStore();
                // A store created here but never written is deleted again after closing, so no
                // store is left holding only the placeholder byte.
                if (created) {
                    deleteRecordStore(store);
                }
            }
            catch (Exception ex3) {}
        }
        return GameMidlet.recordStatus;
    }
    
    /**
     * Reads "/ldf": one skipped byte, the mode byte, a length-prefixed default language name and,
     * in mode 3, a count and that many name pairs. Returns 0 on success, -1 if the file is missing
     * or a read fails; loadLanguageData relies on the values it sets.
     */
    public static int loadLanguageHeader() {
        InputStream stream = null;
        try {
            stream = instance.getClass().getResourceAsStream("/ldf");
        }
        catch (Exception ex) {
            return -1;
        }
        if (stream == null) {
            return -1;
        }
        try {
            stream.read();
            GameMidlet.langMode = (byte)stream.read();
            // Length bytes are cast to byte, so a length above 127 turns negative, the array
            // allocation throws and the method returns -1.
            final byte[] array = new byte[(byte)stream.read()];
            stream.read(array);
            GameMidlet.defaultLang = new String(array);
            if (GameMidlet.langMode == 3) {
                final byte b = (byte)stream.read();
                GameMidlet.langTable = new String[b][2];
                for (int i = 0; i < b; ++i) {
                    final byte[] array2 = new byte[(byte)stream.read()];
                    stream.read(array2);
                    GameMidlet.langTable[i][0] = new String(array2);
                    final byte[] array3 = new byte[(byte)stream.read()];
                    stream.read(array3);
                    GameMidlet.langTable[i][1] = new String(array3);
                }
            }
        }
        catch (Exception ex2) {
            return -1;
        }
        try {
            stream.close();
            return 0;
        }
        catch (Exception ex3) {
            return -1;
        }
    }
    
    /**
     * Chooses a language file from langMode and name s, falling back to defaultLang when there is
     * no mapping or the file is missing. It reads a little-endian size that counts its own two
     * bytes and stores the body in langData only when it was read in full. Returns 0, or -1 when
     * mode is 0 or no file or size could be used.
     */
    public static int loadLanguageData(final String s) {
        InputStream stream = null;
        int n = 0;
        String s2 = null;
        readData: {
            try {
                switch (GameMidlet.langMode) {
                    case 0: {
                        n = -1;
                        break;
                    }
                    case 1: {
                        s2 = GameMidlet.defaultLang;
                        break;
                    }
                    case 2: {
                        s2 = s;
                        break;
                    }
                    case 3: {
                        // In mode 3, n2 drops to 0 at the first matching name and ends the scan;
                        // with no match s2 stays null and becomes defaultLang below.
                        int n2 = 1;
                        for (int i = 0; i < GameMidlet.langTable.length && n2 != 0; ++i) {
                            if (GameMidlet.langTable[i][0].compareTo(s) == 0) {
                                s2 = GameMidlet.langTable[i][1];
                                n2 = 0;
                            }
                        }
                        break;
                    }
                }
                // Mode 0 returns before any file is opened.
                if (n == -1) {
                    return n;
                }
                if (s2 == null) {
                    s2 = GameMidlet.defaultLang;
                }
                stream = instance.getClass().getResourceAsStream("/lang/" + s2 + "." + "lng");
                // The second lookup is skipped when the first name already was the default, since
                // it would fail the same way.
                if (stream == null && s2.compareTo(GameMidlet.defaultLang) != 0) {
                    stream = instance.getClass().getResourceAsStream("/lang/" + GameMidlet.defaultLang + "." + "lng");
                }
                if (stream == null) {
                    n = -1;
                    break readData;
                }
                final byte[] array = new byte[2];
                stream.read(array, 0, 2);
                // The size includes its own two bytes: bytes 0x10 0x01 give 272, so a body of 270
                // bytes is read.
                final int n3 = ((array[1] & 0xFF) << 8 | (array[0] & 0xFF)) - 2;
                if (n3 < 0) {
                    n = -1;
                }
                else {
                    final byte[] array2 = new byte[n3];
                    // langData changes only on a complete read, so a short file leaves the
                    // previous texts in place.
                    if (stream.read(array2) == n3) {
                        GameMidlet.langData = array2;
                    }
                }
            }
            catch (Exception ex) {
                try {
                    stream.close();
                }
                catch (Exception ex2) {
                    return n;
                }
                return n;
            }
            finally {
                try {
                    stream.close();
                }
                catch (Exception ex3) {}
            }
        }
        try {
            stream.close();
        }
        catch (Exception ex4) {}
        return n;
    }
    
    /**
     * Returns string id from langData, or a fixed placeholder in mode 0 and "" when the offset
     * index is out of range. Both offsets are 16-bit little-endian; id 0 has n2 = 2 and reads its
     * start from bytes 3-4 and its end from bytes 5-6. Every encoding turns '\r' into '\n' so
     * wrapText sees line breaks.
     */
    public static String getText(final int id) {
        String s = "";
        if (GameMidlet.langMode == 0) {
            return "null_1";
        }
        final int n2 = (id + 1) * 2;
        if (n2 < 0 || n2 >= GameMidlet.langData.length) {
            return "";
        }
        // Each entry of the offset table is followed by the next entry, which marks where the string ends
        final int end = (GameMidlet.langData[n2 + 4] & 0xFF) << 8 | (GameMidlet.langData[n2 + 3] & 0xFF);
        final int start = (GameMidlet.langData[n2 + 2] & 0xFF) << 8 | (GameMidlet.langData[n2 + 1] & 0xFF);
        final byte[] array = new byte[end - start];
        System.arraycopy(GameMidlet.langData, start, array, 0, array.length);
        // The first byte of langData selects the encoding: 0 platform default charset, 1 UTF-16
        // little-endian, 2 modified UTF-8; any other value returns "".
        switch (GameMidlet.langData[0]) {
            case 0: {
                s = new String(array, 0, array.length).replace('\r', '\n');
                break;
            }
            case 1: {
                final StringBuffer sb = new StringBuffer(array.length / 2);
                // Bytes are taken in little-endian pairs; 0x41 0x00 becomes 'A', and an odd final
                // byte is ignored.
                for (int i = 0; i < array.length - 1; i += 2) {
                    sb.append((char)((array[i + 1] & 0xFF) << 8 | (array[i] & 0xFF)));
                }
                s = sb.toString().replace('\r', '\n');
                break;
            }
            case 2: {
                // readUTF expects a 2-byte big-endian length prefix, so one is built from the
                // slice length before the bytes.
                final byte[] array2 = new byte[array.length + 2];
                array2[0] = (byte)(array.length >>> 8);
                array2[1] = (byte)array.length;
                System.arraycopy(array, 0, array2, 2, array.length);
                try {
                    s = new DataInputStream(new ByteArrayInputStream(array2)).readUTF().replace('\r', '\n');
                }
                catch (Exception ex) {}
                break;
            }
        }
        return s;
    }
    
    /**
     * Binds a Player to slot index. A bound slot is left alone; if another slot already holds the
     * same file number, the slot only records that owner. Otherwise it loads the file, realizes,
     * prefetches and registers the listener, with each failure swallowed. If the owner slot still
     * has no player, all slots sharing that file are cleared and the load is retried while
     * retryCount is at most 2.
     */
    public static void preparePlayer(final int index) {
        if (index < 0) {
            return;
        }
        final int n2 = GameMidlet.trackTable[index][0];
        final int n3 = GameMidlet.trackTable[index][1];
        final int n4 = GameMidlet.trackTable[index][2];
        boolean b = true;
        // Column 1 is the file number, and -1 there marks an unbound slot.
        if (GameMidlet.playerStates[index][1] != -1) {
            b = false;
        }
        if (b) {
            for (int i = 0; i < GameMidlet.trackCount; ++i) {
                // Sharing by file number means two tracks with the same file use one Player;
                // column 2 then points to the slot that owns it.
                if (GameMidlet.playerStates[i][1] == n3) {
                    b = false;
                    GameMidlet.playerStates[index][0] = n2;
                    GameMidlet.playerStates[index][1] = GameMidlet.playerStates[i][1];
                    GameMidlet.playerStates[index][2] = i;
                    break;
                }
            }
        }
        if (b) {
            String s = "";
            // File numbers below 10 get a leading zero, so file 5 with extension index 0 loads
            // "/05.mid".
            if (n3 < 10) {
                s = "0";
            }
            final String string = "/" + s + n3 + GameMidlet.audioExtensions[n4];
            final String s2 = GameMidlet.audioMimeTypes[n4];
            InputStream stream = null;
            try {
                stream = instance.getClass().getResourceAsStream(string);
            }
            catch (Exception ex) {}
            try {
                stream.available();
                GameMidlet.players[index] = Manager.createPlayer(stream, s2);
            }
            catch (Exception ex2) {}
            // When createPlayer failed, the slot's previous value is used and the calls below fail
            // quietly.
            final Player player = (Player)GameMidlet.players[index];
            try {
                player.realize();
            }
            catch (Exception ex3) {}
            try {
                player.prefetch();
            }
            catch (Exception ex4) {}
            try {
                player.addPlayerListener(instance);
            }
            catch (Exception ex5) {}
            GameMidlet.players[index] = player;
            GameMidlet.playerStates[index][0] = n2;
            GameMidlet.playerStates[index][2] = index;
            GameMidlet.playerStates[index][1] = n3;
            try {
                stream.close();
            }
            catch (Exception ex6) {}
        }
        // The owner slot has no player, so every slot tied to this file is unbound again to make
        // the retry load from scratch.
        if (GameMidlet.players[GameMidlet.playerStates[index][2]] == null) {
            for (int j = 0; j < GameMidlet.trackCount; ++j) {
                if (GameMidlet.playerStates[j][1] == GameMidlet.playerStates[index][1]) {
                    GameMidlet.playerStates[j][2] = -1;
                    GameMidlet.playerStates[j][1] = -1;
                    GameMidlet.playerStates[j][0] = -1;
                }
            }
            ++GameMidlet.retryCount;
            if (GameMidlet.retryCount <= 2) {
                preparePlayer(index);
            }
        }
    }
    
    /**
     * Plays the track only if its priority in column 3 is strictly above every started track's:
     * with a priority 7 track playing, another priority 7 track is ignored and a priority 9 track
     * plays. With nothing started, the maximum stays at Integer.MIN_VALUE and any track passes.
     * Lower-priority tracks are stopped first, then the player is prepared, started once and given
     * a volume.
     */
    public static void playTrack(final int track) {
        Player player = null;
        final int trackIndex = findTrackIndex(track);
        int n2 = Integer.MIN_VALUE;
        if (trackIndex < 0) {
            return;
        }
        // The track's own priority counts when it is already started, so a playing track is not
        // restarted.
        for (int i = 0; i < GameMidlet.trackCount; ++i) {
            if (GameMidlet.trackStates[i] == 0) {
                final int n3 = GameMidlet.trackTable[i][3];
                if (n2 < n3) {
                    n2 = n3;
                }
            }
        }
        int n4 = 0;
        if (trackIndex >= 0 && GameMidlet.trackTable[trackIndex][3] > n2) {
            n4 = 1;
        }
        if (n4 == 0) {
            return;
        }
        stopOtherTracks(track);
        int n5 = GameMidlet.playerStates[trackIndex][2];
        int n6 = 0;
        // Up to three passes to get a usable player; when a player is not ready all tracks are
        // released to free resources before the next pass.
        while (n6 == 0 && GameMidlet.playAttempts < 3) {
            if (n5 < 0) {
                preparePlayer(trackIndex);
                n5 = GameMidlet.playerStates[trackIndex][2];
            }
            if (n5 >= 0 && GameMidlet.players[n5] != null) {
                player = (Player)GameMidlet.players[n5];
                if (GameMidlet.useLoopStateCheck) {
                    if (player.getState() == Player.REALIZED || player.getState() == Player.PREFETCHED) {
                        n6 = 1;
                    }
                    else {
                        n6 = 0;
                    }
                }
                else if (player.getState() == Player.PREFETCHED) {
                    n6 = 1;
                }
                else {
                    n6 = 0;
                }
                if (n6 == 0) {
                    stopAllTracks();
                }
            }
            ++GameMidlet.playAttempts;
        }
        GameMidlet.playAttempts = 0;
        if (n6 == 0) {
            return;
        }
        try {
            final int state = player.getState();
            if (state != Player.PREFETCHED && state != Player.CLOSED) {
                player.prefetch();
            }
        }
        catch (Exception ex) {
            return;
        }
        try {
            // Loop count 1 plays the media once; repetition and chaining come from END_OF_MEDIA
            // handling in playerUpdate.
            player.setLoopCount(1);
            player.start();
            GameMidlet.trackStates[trackIndex] = 0;
        }
        catch (Exception ex2) {}
        try {
            final VolumeControl control = (VolumeControl)player.getControl("VolumeControl");
            // Flag bit 5 selects sfxVolume, otherwise musicVolume; both are scaled so 100 gives
            // 255 * 100 / 125 = 204.
            if ((GameMidlet.trackTable[trackIndex][4] >> 5 & 0x1) == 0x1) {
                control.setLevel(255 * GameMidlet.sfxVolume / 125);
            }
            else {
                control.setLevel(255 * GameMidlet.musicVolume / 125);
            }
        }
        catch (Exception ex3) {}
    }
    
    /**
     * Stops the player used by the track, through the owner slot in playerStates column 2, and
     * marks the slot stopped. Unless flag bit 1 is set, the player is also released and the slot's
     * entries return to -1.
     */
    public static void stopTrack(final int track) {
        if (track < 0) {
            return;
        }
        final int trackIndex = findTrackIndex(track);
        final int n2 = GameMidlet.playerStates[trackIndex][2];
        if (n2 < 0) {
            return;
        }
        final Player player = (Player)GameMidlet.players[n2];
        try {
            if (player.getState() != Player.CLOSED) {
                player.stop();
            }
        }
        catch (Exception ex) {}
        GameMidlet.trackStates[trackIndex] = 1;
        // With useLoopStateCheck the player is deallocated even for tracks that keep their player,
        // so a later start needs a new prefetch.
        if (GameMidlet.useLoopStateCheck) {
            try {
                if (player.getState() != Player.CLOSED) {
                    player.deallocate();
                }
            }
            catch (Exception ex2) {}
        }
        // Flag bit 1 keeps the player bound after stopping; without it the player is deallocated
        // or closed depending on its state.
        if ((GameMidlet.trackTable[trackIndex][4] >> 1 & 0x1) != 0x1) {
            try {
                if (player.getState() == Player.PREFETCHED) {
                    player.deallocate();
                }
                if (player.getState() == Player.REALIZED || player.getState() == Player.UNREALIZED) {
                    player.close();
                }
            }
            catch (Exception ex3) {}
            GameMidlet.players[trackIndex] = null;
            GameMidlet.playerStates[trackIndex][0] = -1;
            GameMidlet.playerStates[trackIndex][1] = -1;
            GameMidlet.playerStates[trackIndex][2] = -1;
            GameMidlet.trackStates[trackIndex] = -1;
        }
    }
    
    /**
     * Player events arrive here; nothing happens while paused. The player's slot is found by
     * identity, then the first started slot using that player gives the track id. STOPPED releases
     * the track; END_OF_MEDIA releases it, marks the slot ended (2) and lets playNextTrack choose
     * what follows.
     */
    public void playerUpdate(final Player player, final String s, final Object o) {
        if (GameMidlet.paused) {
            return;
        }
        int n = -1;
        for (int i = 0; i < GameMidlet.trackCount; ++i) {
            if (player == GameMidlet.players[i]) {
                n = i;
                break;
            }
        }
        int n2 = -1;
        int trackIndex = -1;
        for (int j = 0; j < GameMidlet.trackCount; ++j) {
            // Only a started slot (state 0) counts, so events from a player whose track was
            // already stopped are ignored.
            if (n == GameMidlet.playerStates[j][2] && GameMidlet.trackStates[j] == 0) {
                n2 = GameMidlet.playerStates[j][0];
                trackIndex = findTrackIndex(n2);
                break;
            }
        }
        if (trackIndex < 0) {
            return;
        }
        if (s == PlayerListener.STOPPED) {
            releaseTrack(n2);
        }
        else {
            if (s == PlayerListener.END_OF_MEDIA) {
                releaseTrack(n2);
                GameMidlet.trackStates[trackIndex] = 2;
                playNextTrack(trackIndex);
            }
        }
    }
    
    /**
     * Must run before the other track methods, which index the slot arrays it builds. It builds
     * trackTable, allocates the per-slot arrays on the first call, resets every slot, preloads
     * tracks with flag bit 0 and starts a QueueWorker when any track has flag bit 2.
     */
    public static void initTracks() {
        loadTrackTable();
        GameMidlet.trackCount = GameMidlet.trackTable.length;
        // Arrays are created only on the first call; later calls reuse them and only reset their
        // contents.
        if (GameMidlet.players == null) {
            GameMidlet.players = new Object[GameMidlet.trackCount];
            GameMidlet.playerStates = new int[GameMidlet.trackCount][4];
            GameMidlet.trackStates = new byte[GameMidlet.trackCount];
            GameMidlet.pausedTracks = new int[GameMidlet.trackCount];
            GameMidlet.playerStartTimes = new long[GameMidlet.trackCount];
        }
        for (int i = 0; i < GameMidlet.trackCount; ++i) {
            GameMidlet.playerStates[i][0] = -1;
            GameMidlet.playerStates[i][1] = -1;
            GameMidlet.playerStates[i][2] = -1;
            GameMidlet.trackStates[i] = -1;
            GameMidlet.pausedTracks[i] = -1;
            GameMidlet.playerStartTimes[i] = -1L;
            GameMidlet.players[i] = null;
        }
        System.gc();
        boolean b = false;
        // Flag bit 0 marks tracks loaded at startup; bit 2 marks tracks routed through the
        // QueueWorker.
        for (int j = 0; j < GameMidlet.trackCount; ++j) {
            final int n = GameMidlet.trackTable[j][4];
            final int n2 = ((n >> 2 & 0x1) == 0x1) ? 1 : 0;
            if ((n & 0x1) == 0x1 && GameMidlet.players[j] == null) {
                preparePlayer(j);
            }
            if (n2 != 0) {
                b = true;
            }
        }
        if (b && GameMidlet.musicThread == null) {
            (GameMidlet.musicThread = new QueueWorker()).start();
        }
        GameMidlet.initialized = true;
    }
    
    /**
     * Entry point for sound requests by track id. It checks the settings flags, may swap the id
     * for a random member of the same group, refuses while a blocking track is started, then
     * routes the id to the QueueWorker or requestTrack and marks the slot waiting (4).
     */
    public static void triggerTrack(final int track) {
        if (track < 0) {
            return;
        }
        final int trackIndex = findTrackIndex(track);
        if (trackIndex < 0) {
            return;
        }
        final int n2 = GameMidlet.trackTable[trackIndex][4];
        // Tracks with flag bit 3 need flag 0; other tracks need flag 1 unless they sit in slot 0;
        // flag -1 (bytes 0 and 1 both zero) blocks every track.
        if (((n2 >> 3 & 0x1) == 0x1 && !getFlag(0)) || ((n2 >> 3 & 0x1) != 0x1 && !getFlag(1) && trackIndex != 0) || getFlag(-1)) {
            return;
        }
        final int n3 = ((n2 >> 2 & 0x1) == 0x1) ? 1 : 0;
        int chosen = track;
        // Column 5 groups tracks: if rows for ids 2, 3 and 4 all share group 1, triggering id 2
        // plays one of the three at random.
        if (GameMidlet.trackTable[trackIndex][5] >= 0) {
            final Vector vector = new Vector(1, 1);
            final int n4 = GameMidlet.trackTable[trackIndex][5];
            for (int i = 0; i < GameMidlet.trackCount; ++i) {
                if (GameMidlet.trackTable[trackIndex][5] >= 0 && GameMidlet.trackTable[i][5] == n4) {
                    vector.addElement(new Integer(GameMidlet.trackTable[i][0]));
                }
            }
            final int size = vector.size();
            if (size > 1) {
                chosen = ((Integer)vector.elementAt(randomBelow(size))).intValue();
            }
        }
        boolean b = true;
        for (int j = 0; j < GameMidlet.trackCount; ++j) {
            // A track without bit 3 is dropped while any slot other than 0 is started, unless the
            // chosen id lies in 6..9; tracks with bit 3 skip this check.
            if (GameMidlet.trackStates[j] == 0 && (n2 >> 3 & 0x1) != 0x1 && j != 0 && (chosen < 6 || chosen > 9)) {
                b = false;
                break;
            }
        }
        if (!b) {
            return;
        }
        if (n3 != 0) {
            // Queued tracks need a running worker, so one is started when QueueWorker reports it
            // is not ready.
            if (!QueueWorker.ready) {
                (GameMidlet.musicThread = new QueueWorker()).start();
            }
            QueueWorker.enqueue(chosen);
        }
        else {
            requestTrack(chosen);
        }
        // A slot that is already started keeps state 0 instead of being marked waiting.
        if (GameMidlet.trackStates[trackIndex] != 0) {
            GameMidlet.trackStates[trackIndex] = 4;
        }
    }
    
    /**
     * Stops tracks that must give way before track plays: started or waiting tracks of lower
     * priority, and any track that has ended (state 2). A track with flag bit 4 is stopped only
     * when its bit 3 matches the new track's bit 3.
     */
    public static void stopOtherTracks(final int track) {
        final int trackIndex = findTrackIndex(track);
        if (trackIndex < 0) {
            return;
        }
        final int n2 = GameMidlet.trackTable[trackIndex][3];
        final int n3 = ((GameMidlet.trackTable[trackIndex][4] >> 3 & 0x1) == 0x1) ? 1 : 0;
        for (int i = 0; i < GameMidlet.trackCount; ++i) {
            boolean b = GameMidlet.trackTable[i][3] < n2;
            if (GameMidlet.trackStates[i] != 0 && GameMidlet.trackStates[i] != 4) {
                b = false;
            }
            // Ended tracks are stopped whatever their priority, so a finished player does not stay
            // bound.
            if (GameMidlet.trackStates[i] == 2) {
                b = true;
            }
            if (b) {
                final int n4 = GameMidlet.playerStates[i][0];
                final int n5 = GameMidlet.trackTable[i][4];
                final int n6 = ((n5 >> 3 & 0x1) == 0x1) ? 1 : 0;
                final int n7 = ((n5 >> 4 & 0x1) == 0x1) ? 1 : 0;
                boolean b2 = false;
                if (n7 != 0) {
                    if ((n6 != 0 && n3 != 0) || (n6 == 0 && n3 == 0)) {
                        b2 = true;
                    }
                }
                else {
                    b2 = true;
                }
                if (b2) {
                    // The track id comes from playerStates, so slots whose id was cleared to -1
                    // end in the -1 checks further down.
                    queueTrack(n4, track);
                }
            }
        }
    }
    
    /**
     * Stops one track to make room; slot 0 and unknown ids are left alone because only slots above
     * 0 pass. With deferPlayback every track is stopped instead of only this one.
     */
    public static void queueTrack(final int track, final int newTrack) {
        final int trackIndex = findTrackIndex(track);
        if (trackIndex > 0) {
            if (GameMidlet.deferPlayback) {
                stopAllTracks();
            }
            else {
                GameMidlet.trackStates[trackIndex] = 1;
                releaseTrack(track);
            }
        }
    }
    
    /**
     * Tracks with flag bit 2 are stopped through the QueueWorker, others directly; a negative id,
     * as in cleared slots, is ignored.
     */
    public static void releaseTrack(final int track) {
        if (track < 0) {
            return;
        }
        final int trackIndex = findTrackIndex(track);
        if ((GameMidlet.trackTable[trackIndex][4] >> 2 & 0x1) == 0x1) {
            QueueWorker.requestStop(track);
        }
        else {
            stopTrack(track);
        }
    }
    
    /**
     * Decides what follows a finished track in slot index and returns true when something was
     * triggered. A positive follow-up id in column 6 wins. Otherwise a bit 3 track in state 2
     * replays itself or another member of its group.
     */
    public static boolean playNextTrack(final int index) {
        boolean b = false;
        // This id may already be -1 when releaseTrack cleared the slot first, as playerUpdate
        // does; then every group member is a candidate and the -1 fallback below uses the table
        // id.
        final int n2 = GameMidlet.playerStates[index][0];
        if (index < 0) {
            return false;
        }
        final int n3 = ((GameMidlet.trackTable[index][4] >> 3 & 0x1) == 0x1) ? 1 : 0;
        final int n4 = (GameMidlet.trackStates[index] == 2) ? 1 : 0;
        if (GameMidlet.trackTable[index][6] > 0) {
            GameMidlet.trackStates[index] = 2;
            triggerTrack(GameMidlet.trackTable[index][6]);
            return true;
        }
        if (n3 != 0 && n4 != 0) {
            int chosen = n2;
            if (GameMidlet.trackTable[index][5] >= 0) {
                final int n5 = GameMidlet.trackTable[index][5];
                final Vector vector = new Vector(1, 1);
                for (int i = 0; i < GameMidlet.trackCount; ++i) {
                    // The current id is left out, so for group {2, 3, 4} after id 2 the candidates
                    // are 3 and 4; with only one other member, size is 1 and the current id is
                    // replayed.
                    if (GameMidlet.trackTable[index][5] >= 0 && GameMidlet.trackTable[i][5] == n5 && n2 != GameMidlet.trackTable[i][0]) {
                        vector.addElement(new Integer(GameMidlet.trackTable[i][0]));
                    }
                }
                final int size = vector.size();
                if (size > 1) {
                    while (chosen == n2) {
                        chosen = ((Integer)vector.elementAt(randomBelow(size))).intValue();
                    }
                }
            }
            if (chosen < 0) {
                chosen = GameMidlet.trackTable[index][0];
            }
            GameMidlet.trackStates[index] = 2;
            triggerTrack(chosen);
            b = true;
        }
        return b;
    }
    
    /**
     * Releases each slot by its recorded track id; unbound slots hold -1 and are skipped by
     * releaseTrack.
     */
    public static void stopAllTracks() {
        for (int i = 0; i < GameMidlet.trackCount; ++i) {
            releaseTrack(GameMidlet.playerStates[i][0]);
        }
    }
    
    /**
     * With deferPlayback the track is only remembered for flushPendingTrack, keeping the
     * higher-priority request: pending priority 7 and a new priority 7 keeps the pending one, a
     * new priority 9 replaces it.
     */
    public static void requestTrack(final int track) {
        if (GameMidlet.paused) {
            return;
        }
        if (GameMidlet.deferPlayback) {
            boolean b = true;
            if (GameMidlet.pendingTrack >= 0) {
                final int trackIndex2 = findTrackIndex(GameMidlet.pendingTrack);
                final int trackIndex3 = findTrackIndex(track);
                final int n2 = GameMidlet.trackTable[trackIndex2][3];
                if (GameMidlet.trackTable[trackIndex3][3] <= n2) {
                    b = false;
                }
            }
            if (b) {
                GameMidlet.pendingTrack = track;
            }
        }
        else {
            playTrack(track);
        }
    }
    
    /**
     * Plays the deferred request from requestTrack and clears it; nothing happens when none is
     * pending.
     */
    public static void flushPendingTrack() {
        if (GameMidlet.pendingTrack < 0) {
            return;
        }
        playTrack(GameMidlet.pendingTrack);
        GameMidlet.pendingTrack = -1;
    }
    
    /**
     * paused is set first so the STOPPED events caused here do not chain into other tracks.
     * Started and waiting slots remember their track id, are released and marked paused (3).
     */
    public static void pauseAudio() {
        GameMidlet.paused = true;
        for (int i = 0; i < GameMidlet.trackCount; ++i) {
            if (GameMidlet.trackStates[i] == 0 || GameMidlet.trackStates[i] == 4) {
                final int n2 = GameMidlet.playerStates[i][0];
                GameMidlet.pausedTracks[i] = n2;
                releaseTrack(n2);
                GameMidlet.trackStates[i] = 3;
            }
        }
    }
    
    /**
     * Clears paused and triggers each saved id again, so the settings flags and priority checks
     * apply as for a new request.
     */
    public static void resumeAudio() {
        GameMidlet.paused = false;
        for (int i = 0; i < GameMidlet.trackCount; ++i) {
            if (GameMidlet.trackStates[i] == 3) {
                triggerTrack(GameMidlet.pausedTracks[i]);
            }
        }
    }
    
    /**
     * Slot numbers can differ from track ids because trackTable drops rows whose file is missing.
     * The id recorded in playerStates is preferred, then column 0 of trackTable; -1 if neither
     * matches.
     */
    public static int findTrackIndex(final int track) {
        int n = -1;
        for (int i = 0; i < GameMidlet.trackCount; ++i) {
            if (GameMidlet.playerStates[i][0] == track) {
                n = i;
                break;
            }
        }
        if (n == -1) {
            for (int j = 0; j < GameMidlet.trackCount; ++j) {
                if (GameMidlet.trackTable[j][0] == track) {
                    return j;
                }
            }
            return n;
        }
        return n;
    }
    
    /**
     * Returns the slot state of track, or -1 for an unknown id.
     */
    public static int getTrackState(final int track) {
        final int trackIndex = findTrackIndex(track);
        byte b = -1;
        if (trackIndex >= 0) {
            b = GameMidlet.trackStates[trackIndex];
        }
        return b;
    }
    
    /**
     * Candidate rows are kept only when their resource exists, probed with the same path format as
     * preparePlayer: row {6, 10, 0, ...} probes "/10.mid". Existing rows are counted first so
     * trackTable can be sized exactly, then copied in their original order.
     */
    private static void loadTrackTable() {
        int n = 0;
        final int[][] array = { { 0, 0, 0, 0, 0, -1, 1, 9813 }, { 1, 1, 0, 0, 8, -1, -1, 35631 }, { 2, 2, 0, 0, 8, 1, -1, 34538 }, { 3, 3, 0, 0, 8, 1, -1, 34590 }, { 4, 4, 0, 0, 8, 1, -1, 33088 }, { 5, 5, 0, 0, 8, -1, -1, 35473 }, { 6, 10, 0, 9, 0, -1, -1, 4055 }, { 7, 11, 0, 9, 0, -1, -1, 1766 }, { 8, 12, 0, 9, 0, -1, -1, 4182 }, { 9, 13, 0, 9, 0, -1, -1, 3596 }, { 10, 15, 0, 7, 0, -1, -1, 862 }, { 11, 16, 0, 7, 0, -1, -1, 460 }, { 14, 17, 0, 7, 0, -1, -1, 600 }, { 12, 18, 0, 7, 0, 2, -1, 702 }, { 13, 19, 0, 7, 0, 2, -1, 407 }, { 15, 20, 0, 7, 0, -1, -1, 265 }, { 16, 21, 0, 5, 0, -1, -1, 681 }, { 17, 22, 0, 3, 0, -1, -1, 821 }, { 18, 24, 0, 6, 0, -1, -1, 351 }, { 19, 25, 0, 6, 0, -1, -1, 351 }, { 23, 33, 0, 4, 0, -1, -1, 279 } };
        final int[] array2 = new int[array.length];
        for (int i = 0; i < array.length; ++i) {
            String s;
            if (array[i][1] < 10) {
                s = "/0" + array[i][1] + GameMidlet.audioExtensions[array[i][2]];
            }
            else {
                s = "/" + array[i][1] + GameMidlet.audioExtensions[array[i][2]];
            }
            final InputStream stream = "".getClass().getResourceAsStream(s);
            if (stream == null) {
                array2[i] = 0;
            }
            else {
                try {
                    stream.close();
                }
                catch (Exception ex) {}
                array2[i] = 1;
                ++n;
            }
        }
        GameMidlet.trackTable = new int[n][8];
        int n2 = 0;
        for (int j = 0; j < array.length; ++j) {
            if (array2[j] == 1) {
                System.arraycopy(array[j], 0, GameMidlet.trackTable[n2], 0, array[j].length);
                ++n2;
            }
        }
    }
    
    /**
     * Lays out the menu like drawMenu but with a null Graphics, returning the total item height.
     * The selected option or item still calls updateScroll, so this can move scrollY. Its counters
     * for options and text blocks must step in the same order as drawMenu's.
     */
    static int measureItems(final int menu) {
        int n2 = 0;
        final short[] array = GameMidlet.menuData[menu];
        GameMidlet.itemCount = countItems(menu);
        int n3 = 0;
        int n4 = 0;
        int n5 = GameMidlet.scrollY;
        for (int i = 0; i < GameMidlet.itemCount; ++i) {
            String s = null;
            if (GameMidlet.itemTexts != null && GameMidlet.itemTexts[i] != null) {
                s = GameMidlet.itemTexts[i];
            }
            switch (array[(i << 2) + 2]) {
                case 102: {
                    final int option = drawOption(null, s, n5, i == GameMidlet.cursorIndex, n4);
                    n2 += option;
                    ++n4;
                    n5 += option;
                    continue;
                }
                // Soft key entries (types 2 and 3) and type 1 take no space.
                case 1:
                case 2:
                case 3: {
                    continue;
                }
                case 50: {
                    final int header = drawHeader(null, s, 0);
                    n2 += header;
                    n5 += header;
                    continue;
                }
                case 103:
                case 104: {
                    final String[] array2 = GameMidlet.multiLineTexts[n3];
                    ++n3;
                    final int lines = drawLines(null, array2, 0);
                    n2 += lines;
                    n5 += lines;
                    continue;
                }
                case 105: {
                    final int icons = drawIcons(null, array[(i << 2) + 1], 0);
                    n2 += icons;
                    n5 += icons;
                    continue;
                }
                default: {
                    final int menuItem = drawMenuItem(null, s, n5, i == GameMidlet.cursorIndex, false);
                    n2 += menuItem;
                    n5 += menuItem;
                    continue;
                }
            }
        }
        return n2;
    }
    
    /**
     * The content box has a margin of one eighth of the screen width on each side, so a 176-pixel
     * screen gives x 22 and width 132. The switch reads currentMenu rather than menu, so callers
     * set currentMenu first. Screen 4 reserves extra space at the bottom.
     */
    public static void setupMenuLayout(final short menu) {
        GameMidlet.contentX = Controller.screenWidth >> 3;
        GameMidlet.contentY = 16 + Controller.spriteMetrics[831];
        GameMidlet.contentWidth = Controller.screenWidth - 2 * (Controller.screenWidth >> 3);
        switch (GameMidlet.currentMenu) {
            case 0: {
                Controller.showScreen(4);
                break;
            }
        }
        if (Controller.currentScreen == 4) {
            GameMidlet.contentHeight = Controller.screenHeight - (16 + Controller.spriteMetrics[831]) - 26 - Controller.spriteMetrics[840];
        }
        else {
            GameMidlet.contentHeight = Controller.screenHeight - (16 + Controller.spriteMetrics[831]) - 32;
        }
        alignLayout();
        clearLayers();
        Controller.setLayer(2, -2, 0);
        Controller.setLayerBounds(0, GameMidlet.contentX, GameMidlet.contentY, GameMidlet.contentWidth, GameMidlet.contentHeight);
        Controller.setLayerBounds(4, GameMidlet.contentX, GameMidlet.contentY, GameMidlet.contentWidth, GameMidlet.contentHeight);
        Controller.setLayerBounds(1, GameMidlet.contentX, GameMidlet.contentY, GameMidlet.contentWidth, GameMidlet.contentHeight);
    }
    
    /**
     * Rounds width and height up to a multiple of the frame tile size (default 2) so drawFrame's
     * tiles close exactly. Width 132 with tile 5 becomes 135 and x moves by (132 - 135) / 2 = -1.
     */
    public static void alignLayout() {
        int n = Controller.spriteMetrics[714];
        if (n <= 0) {
            n = 2;
        }
        if (GameMidlet.contentWidth % n > 0) {
            GameMidlet.contentX += (GameMidlet.contentWidth - (GameMidlet.contentWidth / n + 1) * n) / 2;
            GameMidlet.contentWidth = (GameMidlet.contentWidth / n + 1) * n;
        }
        if (GameMidlet.contentHeight % n > 0) {
            GameMidlet.contentHeight = (GameMidlet.contentHeight / n + 1) * n;
        }
    }
    
    public static void clearLayers() {
        Controller.setLayer(0, 0, 0);
        Controller.setLayer(4, 0, 0);
        Controller.setLayer(1, -2, 0);
        Controller.setLayer(4, 0, 0);
        Controller.setLayer(5, -2, 0);
    }
    
    /**
     * Builds the wrapped text for a type 104 item from message id 1 to 6 using current game
     * values; any other id returns null, which drawLines treats as zero height.
     */
    public static String[] buildMessage(final int message, final Font font, int width) {
        String[] array = null;
        switch (message) {
            case 1: {
                // The year digits are characters 8 and 9 of this fixed string, appended after the
                // "20" prefix.
                final char[] charArray = "19-07-2007".toCharArray();
                array = wrapText("(c) 20" + charArray[8] + charArray[9] + ",\n" + getText(106) + "\n" + getText(27) + "\nv." + GameMidlet.instance.getAppProperty("MIDlet-Version"), font, width, 0);
                break;
            }
            case 2: {
                array = wrapText(getText(54) + ": " + getText(35) + "\n\n" + getText(55) + ": " + getText(36) + "\n\n" + getText(56) + ": " + getText(37) + "\n\n" + getText(57) + ": " + getText(38) + "\n\n" + getText(58) + ": " + getText(39) + ", " + getText(44) + "\n\n" + getText(59) + ": " + getText(40) + "\n\n" + getText(60) + ": " + getText(41) + "\n\n" + getText(61) + ": " + getText(42) + "\n\n" + getText(62) + ": " + getText(43) + "\n\n" + getText(53) + ": " + getText(102) + "\n\n" + getText(63) + ": " + getText(34) + "\n\n" + getText(64) + ": " + getText(44) + "\n\n" + getText(65) + ": " + getText(69), font, width, 0);
                break;
            }
            case 3: {
                final StringBuffer sb = new StringBuffer();
                switch (Controller.currentLevel) {
                    case 1: {
                        if (Controller.messageVariant == 0) {
                            sb.append(getText(16));
                            break;
                        }
                        if (Controller.messageVariant == 1) {
                            sb.append(getText(17));
                            break;
                        }
                        sb.append(getText(18));
                        break;
                    }
                    case 2: {
                        sb.append(getText(19));
                        break;
                    }
                    case 3: {
                        sb.append(getText(20));
                        break;
                    }
                    case 4: {
                        if (Controller.messageVariant == 0) {
                            sb.append(getText(21));
                            break;
                        }
                        sb.append(getText(22));
                        break;
                    }
                    case 5: {
                        sb.append(getText(23));
                        break;
                    }
                    case 6: {
                        sb.append(getText(24));
                        break;
                    }
                    case 7: {
                        sb.append(getText(25));
                        break;
                    }
                    case 8: {
                        sb.append(getText(26));
                        break;
                    }
                }
                array = wrapText(sb.toString(), font, width, 0);
                break;
            }
            case 4: {
                final StringBuffer sb2 = new StringBuffer();
                // Variant 0 shows a remark; other variants show the level score, rank and total
                // score, plus an extra line when the total beats highScore.
                if (Controller.levelComplete) {
                    if (Controller.messageVariant == 0) {
                        // The remark depends on the score gained in the level: lastScore 1500 and
                        // startScore 1100 give 400, above 300, so one of two texts is picked at
                        // random.
                        if (Controller.lastScore - Controller.startScore > 300) {
                            if (randomInRange(1, 2) == 1) {
                                sb2.append(getText(6));
                            }
                            else {
                                sb2.append(getText(7));
                            }
                        }
                        else if (Controller.lastScore - Controller.startScore < 100) {
                            if (randomInRange(1, 2) == 1) {
                                sb2.append(getText(11));
                            }
                            else {
                                sb2.append(getText(12));
                            }
                        }
                        else {
                            switch (randomInRange(1, 3)) {
                                case 1: {
                                    sb2.append(getText(8));
                                    break;
                                }
                                case 2: {
                                    sb2.append(getText(9));
                                    break;
                                }
                                case 3: {
                                    sb2.append(getText(10));
                                    break;
                                }
                            }
                        }
                    }
                    else {
                        sb2.append(getText(28));
                        sb2.append(" ");
                        sb2.append(Controller.levelScore);
                        sb2.append("\n ");
                        sb2.append(getText(105));
                        sb2.append(" ");
                        sb2.append(Controller.rankValue);
                        sb2.append("\n \n");
                        sb2.append(getText(29));
                        sb2.append(" ");
                        sb2.append(Controller.scoreValue);
                        if (Controller.scoreValue > Controller.highScore) {
                            sb2.append("\n ");
                            sb2.append(getText(101));
                        }
                    }
                }
                else if (Controller.remaining > 0) {
                    if (Controller.messageVariant == 0) {
                        // Items collected: with 5 + 3 + 2 items and 4 remaining, 6 gives the
                        // middle text; 2 or fewer and 10 or more pick the other two.
                        final int n3 = Controller.itemsA + Controller.itemsB + Controller.itemsC - Controller.remaining;
                        if (n3 <= 2) {
                            sb2.append(getText(1));
                        }
                        else if (n3 >= 10) {
                            sb2.append(getText(3));
                        }
                        else {
                            sb2.append(getText(2));
                        }
                    }
                    else {
                        sb2.append(getText(28));
                        sb2.append(" ");
                        sb2.append(Controller.levelScore);
                        sb2.append("\n ");
                        sb2.append(getText(105));
                        sb2.append(" ");
                        sb2.append(Controller.rankValue);
                        sb2.append("\n \n");
                        sb2.append(getText(29));
                        sb2.append(" ");
                        sb2.append(Controller.scoreValue);
                        if (Controller.scoreValue > Controller.highScore) {
                            sb2.append("\n ");
                            sb2.append(getText(101));
                        }
                    }
                }
                else if (Controller.messageVariant == 0) {
                    sb2.append(getText(4));
                }
                else {
                    sb2.append(getText(28));
                    sb2.append(" ");
                    sb2.append(Controller.levelScore);
                    sb2.append("\n ");
                    sb2.append(getText(105));
                    sb2.append(" ");
                    sb2.append(Controller.rankValue);
                    sb2.append("\n \n");
                    sb2.append(getText(29));
                    sb2.append(" ");
                    sb2.append(Controller.scoreValue);
                    if (Controller.scoreValue > Controller.highScore) {
                        sb2.append("\n ");
                        sb2.append(getText(101));
                    }
                }
                array = wrapText(sb2.toString(), font, width, 0);
                break;
            }
            case 5: {
                if (Controller.highScore > 0) {
                    array = wrapText(getText(28) + " " + Integer.toString(Controller.highScore), font, width, 0);
                    break;
                }
                array = wrapText(getText(84), font, width, 0);
                break;
            }
            case 6: {
                final StringBuffer sb3 = new StringBuffer();
                sb3.append(getText(32));
                sb3.append(" ");
                sb3.append(getText(63));
                array = wrapText(sb3.toString(), font, width, 0);
                break;
            }
        }
        return array;
    }
    
    /**
     * Draws one option row with its checkbox, or with a null Graphics only reports its height of
     * font height + 2. The selected row gets a highlight band and text shifted past the box;
     * unselected rows are drawn only when near the visible area. A selected row also updates
     * scrollY.
     */
    public static int drawOption(final Graphics graphics, final String s, final int y, final boolean selected, final int option) {
        final Font font = Controller.fonts[2];
        final int height = font.getHeight();
        final int n3 = height + 2;
        final int n4 = height >> 1;
        final int n5 = 2 + GameMidlet.contentX;
        final int n6 = y + (height - n4 >> 1);
        int n7 = n4 + 4;
        if (graphics != null && s != null) {
            if (selected) {
                int n8 = Controller.spriteMetrics[722];
                int n9 = Controller.spriteMetrics[723];
                if (n8 <= 0) {
                    n8 = 2;
                }
                if (n9 <= 0) {
                    n9 = 2;
                }
                // When the font is shorter than two highlight tiles, the tiles are centred on the
                // text; otherwise a filled band is drawn with tile strips above and below.
                if (height + 4 < n9 * 2) {
                    for (int i = 0; i < GameMidlet.contentWidth / n8; ++i) {
                        Controller.drawSprite(graphics, 80, GameMidlet.contentX + i * n8, y + height / 2 - n9, 0, 0);
                        Controller.drawSprite(graphics, 80, GameMidlet.contentX + i * n8, y + height / 2, 0, 1);
                    }
                    Controller.drawSprite(graphics, 80, GameMidlet.contentX + GameMidlet.contentWidth - n8, y + height / 2 - n9, 0, 0);
                    Controller.drawSprite(graphics, 80, GameMidlet.contentX + GameMidlet.contentWidth - n8, y + height / 2, 0, 1);
                }
                else {
                    graphics.setColor(Controller.colors[12]);
                    graphics.setClip(0, 0, Controller.screenWidth, Controller.screenHeight);
                    graphics.fillRect(GameMidlet.contentX, y + n9 - 2, GameMidlet.contentWidth, height - 2 * n9 + 4);
                    for (int j = 0; j < GameMidlet.contentWidth / n8; ++j) {
                        Controller.drawSprite(graphics, 80, GameMidlet.contentX + j * n8, y - 2, 0, 0);
                        Controller.drawSprite(graphics, 80, GameMidlet.contentX + j * n8, y + height + 2 - n9, 0, 1);
                    }
                    Controller.drawSprite(graphics, 80, GameMidlet.contentX + GameMidlet.contentWidth - n8, y - 2, 0, 0);
                    Controller.drawSprite(graphics, 80, GameMidlet.contentX + GameMidlet.contentWidth - n8, y + height + 2 - n9, 0, 1);
                }
                graphics.setColor(Controller.colors[9]);
                Controller.setBox(1, GameMidlet.contentX + n7, y, GameMidlet.contentWidth - n7, height, 404);
                Controller.drawText(s, 1, font, graphics);
            }
            else if (y > -n3 && y <= Controller.screenHeight) {
                graphics.setColor(Controller.colors[9]);
                Controller.setBox(0, GameMidlet.contentX + n7, y, GameMidlet.contentWidth - n7, height, 788);
                Controller.drawText(s, 0, font, graphics);
            }
            // The checkbox is half the font height square; its inner square is filled only for
            // state 1.
            if (y > -n3 && y <= Controller.screenHeight) {
                final byte b2 = GameMidlet.optionStates[option];
                graphics.setClip(GameMidlet.contentX, GameMidlet.contentY, GameMidlet.contentWidth, GameMidlet.contentHeight);
                graphics.setColor(Controller.colors[9]);
                graphics.fillRect(n5, n6, n4, n4);
                graphics.setColor(Controller.colors[3]);
                graphics.drawRect(n5, n6, n4 - 1, n4 - 1);
                if (b2 == 1) {
                    graphics.fillRect(n5 + 2, n6 + 2, n4 - 4, n4 - 4);
                }
            }
        }
        if (selected) {
            updateScroll(y, n3, GameMidlet.cursorIndex);
        }
        return n3;
    }
    
    /**
     * Draws one plain menu row, or with a null Graphics only returns font height + 2. enabled
     * chooses colour 9 over colour 8.
     */
    public static int drawMenuItem(final Graphics graphics, final String s, final int y, final boolean selected, final boolean enabled) {
        final Font font = Controller.fonts[2];
        font.stringWidth(s);
        final int height = font.getHeight();
        final int n2 = height + 2;
        if (graphics != null) {
            graphics.setFont(font);
            if (selected) {
                int n3 = Controller.spriteMetrics[722];
                int n4 = Controller.spriteMetrics[723];
                if (n3 <= 0) {
                    n3 = 2;
                }
                if (n4 <= 0) {
                    n4 = 2;
                }
                if (height + 4 < n4 * 2) {
                    for (int i = 0; i < GameMidlet.contentWidth / n3; ++i) {
                        Controller.drawSprite(graphics, 80, GameMidlet.contentX + i * n3, y + height / 2 - n4, 0, 0);
                        Controller.drawSprite(graphics, 80, GameMidlet.contentX + i * n3, y + height / 2, 0, 1);
                    }
                    Controller.drawSprite(graphics, 80, GameMidlet.contentX + GameMidlet.contentWidth - n3, y + height / 2 - n4, 0, 0);
                    Controller.drawSprite(graphics, 80, GameMidlet.contentX + GameMidlet.contentWidth - n3, y + height / 2, 0, 1);
                }
                else {
                    graphics.setColor(Controller.colors[12]);
                    graphics.setClip(0, 0, Controller.screenWidth, Controller.screenHeight);
                    graphics.fillRect(GameMidlet.contentX, y + n4 - 2, GameMidlet.contentWidth, height - 2 * n4 + 4);
                    for (int j = 0; j < GameMidlet.contentWidth / n3; ++j) {
                        Controller.drawSprite(graphics, 80, GameMidlet.contentX + j * n3, y - 2, 0, 0);
                        Controller.drawSprite(graphics, 80, GameMidlet.contentX + j * n3, y + height + 2 - n4, 0, 1);
                    }
                    Controller.drawSprite(graphics, 80, GameMidlet.contentX + GameMidlet.contentWidth - n3, y - 2, 0, 0);
                    Controller.drawSprite(graphics, 80, GameMidlet.contentX + GameMidlet.contentWidth - n3, y + height + 2 - n4, 0, 1);
                }
                graphics.setClip(0, 0, Controller.screenWidth, Controller.screenHeight);
                if (!enabled) {
                    graphics.setColor(Controller.colors[8]);
                }
                else {
                    graphics.setColor(Controller.colors[9]);
                }
                // The selected text is shifted by selectionOffset on odd frames only. The offset
                // starts at -6 and on each odd frame moves 2 toward zero and flips sign, giving
                // -6, 4, -2, 0.
                Controller.setBox(1, GameMidlet.contentX + Controller.selectionOffset * (Controller.frameCounter % 2), y, GameMidlet.contentWidth, height, 404);
                Controller.drawText(s, 1, font, graphics);
                if (Controller.selectionOffset != 0 && Controller.frameCounter % 2 == 1) {
                    if (Controller.selectionOffset > 0) {
                        Controller.selectionOffset -= 2;
                    }
                    else {
                        Controller.selectionOffset += 2;
                    }
                    Controller.selectionOffset = -Controller.selectionOffset;
                }
            }
            else if (y > -n2 && y <= Controller.screenHeight) {
                if (!enabled) {
                    graphics.setColor(Controller.colors[8]);
                }
                else {
                    graphics.setColor(Controller.colors[9]);
                }
                Controller.setBox(0, GameMidlet.contentX, y, GameMidlet.contentWidth, height, 788);
                Controller.drawText(s, 0, font, graphics);
            }
        }
        if (selected) {
            updateScroll(y, n2, GameMidlet.cursorIndex);
        }
        return n2;
    }
    
    /**
     * Shifts scrollY so the row from y to y + height stays inside the content box. With contentY
     * 40 and height 200, a 20-pixel row at 230 ends at 250, so scrollY drops by 10. Reaching the
     * first selectable item pins scrollY back to contentY so leading headers show again.
     */
    public static void updateScroll(final int y, final int height, final int cursor) {
        final int n4 = y + height;
        final int n5 = GameMidlet.contentY + GameMidlet.contentHeight;
        if (n4 > n5) {
            GameMidlet.scrollY -= n4 - n5;
        }
        else if (y < GameMidlet.contentY) {
            final int n6 = GameMidlet.contentY - y;
            GameMidlet.scrollY += n6;
        }
        if (cursor == firstSelectable(GameMidlet.currentMenu)) {
            GameMidlet.scrollY = GameMidlet.contentY;
        }
    }
    
    /**
     * Draws icon set icons below a 15-pixel gap, cropping it to the content box, and returns its
     * height plus 17; an unknown set has height 0 and returns 17.
     */
    public static int drawIcons(final Graphics graphics, final int icons, int y) {
        int height = 0;
        int width = 0;
        y += 15;
        switch (icons) {
            case 1: {
                height += Controller.spriteMetrics[408];
                width = Controller.spriteMetrics[407];
                break;
            }
            case 2:
            case 3: {
                height += Controller.spriteMetrics[57];
                width = Controller.spriteMetrics[56];
                break;
            }
            case 4: {
                height += Controller.spriteMetrics[678];
                width = Controller.spriteMetrics[677];
                break;
            }
            case 5: {
                height += Controller.spriteMetrics[246];
                width = Controller.spriteMetrics[245];
                break;
            }
        }
        // Cropping amounts are passed to drawClippedSprite: the part above contentY and the part
        // below the box bottom.
        if (graphics != null && y > -height && y < GameMidlet.contentY + GameMidlet.contentHeight) {
            int n3 = 0;
            int n4 = 0;
            if (y < GameMidlet.contentY) {
                n3 = GameMidlet.contentY - y;
            }
            if (y + height > GameMidlet.contentY + GameMidlet.contentHeight) {
                n4 = y + height - GameMidlet.contentY - GameMidlet.contentHeight;
            }
            switch (icons) {
                case 1: {
                    // Sets 1 and 2 draw three sprites spaced 1.5 sprite widths apart around the
                    // centre, each starting at a different animation frame.
                    Controller.drawClippedSprite(graphics, 45, GameMidlet.contentX + (GameMidlet.contentWidth - width >> 1) - (width * 3 >> 1), y - Controller.spriteMetrics[410], Controller.frameCounter / 3 % 4, 2, n3, n4);
                    Controller.drawClippedSprite(graphics, 48, GameMidlet.contentX + (GameMidlet.contentWidth - width >> 1), y - Controller.spriteMetrics[437], (Controller.frameCounter / 3 + 1) % 4, 2, n3, n4);
                    Controller.drawClippedSprite(graphics, 51, GameMidlet.contentX + (GameMidlet.contentWidth - width >> 1) + (width * 3 >> 1), y - Controller.spriteMetrics[464], (Controller.frameCounter / 3 + 2) % 4, 2, n3, n4);
                    break;
                }
                case 2: {
                    Controller.drawClippedSprite(graphics, 6, GameMidlet.contentX + (GameMidlet.contentWidth - width >> 1) - (width * 3 >> 1), y - Controller.spriteMetrics[59], Controller.frameCounter / 2 % Controller.spriteMetrics[54], 0, n3, n4);
                    Controller.drawClippedSprite(graphics, 6, GameMidlet.contentX + (GameMidlet.contentWidth - width >> 1), y - Controller.spriteMetrics[59], (Controller.frameCounter / 2 + 1) % Controller.spriteMetrics[54], 1, n3, n4);
                    Controller.drawClippedSprite(graphics, 6, GameMidlet.contentX + (GameMidlet.contentWidth - width >> 1) + (width * 3 >> 1), y - Controller.spriteMetrics[59], (Controller.frameCounter / 2 + 2) % Controller.spriteMetrics[54], 2, n3, n4);
                    break;
                }
                case 3: {
                    Controller.drawClippedSprite(graphics, 6, GameMidlet.contentX + (GameMidlet.contentWidth - width >> 1), y - Controller.spriteMetrics[59], (Controller.frameCounter / 2 + 3) % Controller.spriteMetrics[54], 3, n3, n4);
                    break;
                }
                case 4: {
                    Controller.drawClippedSprite(graphics, 75, GameMidlet.contentX + (GameMidlet.contentWidth - width >> 1), y - Controller.spriteMetrics[680], Controller.frameCounter / 2 % Controller.spriteMetrics[675], 0, n3, n4);
                    break;
                }
                case 5: {
                    Controller.drawClippedSprite(graphics, 27, GameMidlet.contentX + (GameMidlet.contentWidth - width >> 1), y - Controller.spriteMetrics[248], Controller.frameCounter / 2 % (Controller.spriteMetrics[243] - 1), 0, n3, n4);
                    break;
                }
            }
        }
        return height + 15 + 2;
    }
    
    /**
     * Returns font height × line count + 1 and, with a Graphics, draws only the lines lying fully
     * inside the content box; null lines return 0.
     */
    public static int drawLines(final Graphics graphics, final String[] lines, final int y) {
        if (lines == null) {
            return 0;
        }
        final Font font = Controller.fonts[2];
        final int n2 = font.getHeight() * lines.length;
        if (graphics != null) {
            int n3 = y;
            graphics.setColor(Controller.colors[9]);
            graphics.setFont(font);
            for (int i = 0; i < lines.length; ++i) {
                if (n3 >= GameMidlet.contentY && n3 + font.getHeight() <= GameMidlet.contentY + GameMidlet.contentHeight) {
                    graphics.drawString(lines[i], GameMidlet.contentX, n3, Graphics.TOP | Graphics.LEFT);
                }
                n3 += font.getHeight();
            }
        }
        return n2 + 1;
    }
    
    /**
     * Header rows take font height + 2 and are drawn through text box 4 in colour 10.
     */
    public static int drawHeader(final Graphics graphics, final String s, final int y) {
        final Font font = Controller.fonts[2];
        final int height = font.getHeight();
        if (graphics != null) {
            graphics.setColor(Controller.colors[10]);
            Controller.setBox(4, GameMidlet.contentX, y, GameMidlet.contentWidth, height, 276);
            Controller.drawText(s, 4, font, graphics);
        }
        return height + 2;
    }
    
    /**
     * Fills one pixel beyond the content box on each side, so highlights or text drawn there in
     * the last frame are covered.
     */
    public static void clearMenuArea(final Graphics graphics) {
        graphics.setClip(0, 0, Controller.screenWidth, Controller.screenHeight);
        graphics.setColor(Controller.colors[11]);
        graphics.fillRect(GameMidlet.contentX - 1, GameMidlet.contentY - 1, GameMidlet.contentWidth + 2, GameMidlet.contentHeight + 2);
    }
    
    /**
     * Draws four corner sprites and edge tiles around the content box; the tile loops assume
     * alignLayout made both sizes multiples of the tile size.
     */
    public static void drawFrame(final Graphics graphics) {
        int n = Controller.spriteMetrics[714];
        if (n <= 0) {
            n = 2;
        }
        Controller.drawSprite(graphics, 78, GameMidlet.contentX - n - 4, GameMidlet.contentY - n - 4, 0, 0);
        Controller.drawSprite(graphics, 78, GameMidlet.contentX + GameMidlet.contentWidth - 4, GameMidlet.contentY - n - 4, 1, 0);
        Controller.drawSprite(graphics, 78, GameMidlet.contentX + GameMidlet.contentWidth - 4, GameMidlet.contentY + GameMidlet.contentHeight - 4, 2, 0);
        Controller.drawSprite(graphics, 78, GameMidlet.contentX - n - 4, GameMidlet.contentY + GameMidlet.contentHeight - 4, 3, 0);
        for (int i = 0; i < GameMidlet.contentHeight / n; ++i) {
            Controller.drawSprite(graphics, 79, GameMidlet.contentX - n, GameMidlet.contentY + i * n, 0, 0);
            Controller.drawSprite(graphics, 79, GameMidlet.contentX + GameMidlet.contentWidth, GameMidlet.contentY + i * n, 0, 0);
        }
        for (int j = 0; j < GameMidlet.contentWidth / n; ++j) {
            Controller.drawSprite(graphics, 79, GameMidlet.contentX + j * n, GameMidlet.contentY - n, 1, 0);
            Controller.drawSprite(graphics, 79, GameMidlet.contentX + j * n, GameMidlet.contentY + GameMidlet.contentHeight, 1, 0);
        }
    }
    
    /**
     * Draws the bottom bar with scroll arrows and soft key icons and returns its height. Menus
     * with text or icon blocks show arrows from total content height and scrollY; others from the
     * cursor's position among selectable items.
     */
    public static int drawScrollArrows(final Graphics graphics) {
        final int barHeight = Controller.spriteMetrics[696] + 2;
        int moreBelow = 0;
        int moreAbove = 0;
        if (hasContentItem(GameMidlet.currentMenu)) {
            final int itemsHeight = measureItems(GameMidlet.currentMenu);
            if (itemsHeight > GameMidlet.contentHeight) {
                // With content 300 high, contentY 40 and box height 200, overflow is 60: at the
                // top scrollY is 40, so -40 < 60 and the down arrow shows; at scrollY -60 it
                // disappears.
                final int overflow = itemsHeight - GameMidlet.contentY - GameMidlet.contentHeight;
                if (-GameMidlet.scrollY < overflow) {
                    moreBelow = 1;
                }
                if (GameMidlet.scrollY < GameMidlet.contentY) {
                    moreAbove = 1;
                }
            }
        }
        else if (countSelectable(GameMidlet.currentMenu) > 0) {
            if (GameMidlet.cursorIndex > firstSelectable(GameMidlet.currentMenu)) {
                moreAbove = 1;
            }
            if (GameMidlet.cursorIndex < lastSelectable(GameMidlet.currentMenu)) {
                moreBelow = 1;
            }
        }
        graphics.setClip(0, 0, Controller.screenWidth, Controller.screenHeight);
        final int barTop = Controller.screenHeight - barHeight;
        if (graphics != null) {
            if (Controller.currentScreen != 4) {
                graphics.setColor(Controller.colors[3]);
                graphics.fillRect(0, barTop, Controller.screenWidth, barHeight);
            }
            final int cursorIndex = GameMidlet.cursorIndex;
            final short n6 = GameMidlet.menuData[GameMidlet.currentMenu][(Math.max(cursorIndex, 0) << 2) + 2];
            // Select is hidden on text, message and icon items because activateItem does nothing
            // for them.
            boolean showSelect = cursorIndex >= 0 && n6 != 103 && n6 != 104 && n6 != 105;
            boolean showBack = GameMidlet.menuStack.size() > 0;
            if (!GameMidlet.menuActive) {
                showSelect = false;
                showBack = false;
            }
            // A soft key defined by the menu forces its icon on even when the menu is inactive.
            if (GameMidlet.leftSoftText >= 0) {
                showSelect = true;
            }
            if (GameMidlet.rightSoftText >= 0) {
                showBack = true;
            }
            if (moreAbove != 0) {
                Controller.drawSprite(graphics, 77, Controller.screenWidth / 2 - Controller.spriteMetrics[696], barTop, 6, 0);
            }
            if (moreBelow != 0) {
                Controller.drawSprite(graphics, 77, Controller.screenWidth / 2, barTop, 5, 0);
            }
            if (GameMidlet.leftSoftIcon >= 0) {
                Controller.drawSprite(graphics, 77, 2, barTop, GameMidlet.leftSoftIcon, 0);
            }
            else if (showSelect) {
                Controller.drawSprite(graphics, 77, 2, barTop, 0, 0);
            }
            if (GameMidlet.rightSoftIcon >= 0) {
                Controller.drawSprite(graphics, 77, Controller.screenWidth - Controller.spriteMetrics[696] - 2, barTop, GameMidlet.rightSoftIcon, 0);
            }
            else if (showBack) {
                Controller.drawSprite(graphics, 77, Controller.screenWidth - Controller.spriteMetrics[696] - 2, barTop, 2, 0);
            }
        }
        return barHeight;
    }
    
    /**
     * Called when a menu has no selectable item, so a move does nothing.
     */
    public static void noOp() {
    }
    
    /**
     * Runs the command ids carried by type 101 items; several cases call it again with 1 after
     * loading or deleting a save. Cases that open a submenu push menu, cursor and scroll first, as
     * activateItem does, so popMenu can return to the same place.
     */
    static void handleCommand(final int command) {
        switch (command) {
            case 1: {
                // Command 1 saves only when Controller reports pending changes, then leaves the
                // menu for screen 10.
                if (Controller.needsSave) {
                    Controller.saveProgress();
                }
                GameMidlet.menuActive = false;
                Controller.showScreen(10);
                break;
            }
            case 10: {
                // Command 10 stores flag -1, which clears both sound bytes, then opens menu 0.
                setFlag(-1, 1);
                saveSettings();
                pushMenu(0);
                break;
            }
            case 4: {
                GameMidlet.menuStack.removeAllElements();
                // Command 4 clears a 21 by 18 grid, restores the initial grid when on screen 12,
                // restarts track 1 and returns to menu 0 with an empty stack.
                for (int i = 0; i <= 20; ++i) {
                    for (int j = 0; j < 18; ++j) {
                        Controller.grid[i][j] = 0;
                    }
                }
                if (Controller.currentScreen == 12) {
                    Controller.savedGrid = Controller.initialGrid;
                }
                stopAllTracks();
                triggerTrack(1);
                pushMenu(0);
                break;
            }
            case 11: {
                GameMidlet.menuActive = false;
                Controller.showScreen(18);
                Controller.nextScreen = 32;
                break;
            }
            case 3: {
                GameMidlet.menuActive = false;
                break;
            }
            case 7: {
                // Command 7 saves the settings chosen in the options menu, then brings the audio
                // in line with them before going back.
                saveSettings();
                if (getFlag(-1) || getFlag(1)) {
                    stopAllTracks();
                }
                else if (Controller.currentScreen == 4 && getTrackState(1) != 0) {
                    if (getFlag(0)) {
                        triggerTrack(1);
                    }
                    else {
                        stopAllTracks();
                    }
                }
                else {
                    // Away from screen 4, a track is started only when none of tracks 2, 3 and 4
                    // is started; screens below 17 use track 2, later screens track 5.
                    if (Controller.currentScreen != 4 && getTrackState(2) != 0 && getTrackState(3) != 0 && getTrackState(4) != 0) {
                        if (getFlag(0)) {
                            if (Controller.currentScreen < 17) {
                                triggerTrack(2);
                            }
                            else {
                                triggerTrack(5);
                            }
                        }
                        else {
                            stopAllTracks();
                        }
                    }
                }
                popMenu();
                break;
            }
            case 2: {
                Controller.showScreen(3);
                break;
            }
            case 9: {
                // Command 9 turns on flag 0 only when both sound bytes are off, then restarts
                // audio with track 0 and opens menu 0.
                if (getFlag(-1)) {
                    setFlag(0, 1);
                    saveSettings();
                }
                resumeAudio();
                stopAllTracks();
                triggerTrack(0);
                pushMenu(0);
                break;
            }
            case 6: {
                popMenu();
                break;
            }
            case 16: {
                Controller.loadProgress();
                handleCommand(1);
                break;
            }
            case 15: {
                final int cursorIndex = GameMidlet.cursorIndex;
                final short[] array = GameMidlet.menuData[GameMidlet.currentMenu];
                // Command 15: the item's extra field is a level number and must not exceed
                // unlockedLevel. With store 2 present menu 19 opens; otherwise play starts
                // directly.
                if (array[(cursorIndex << 2) + 3] <= Controller.unlockedLevel) {
                    Controller.currentLevel = array[(cursorIndex << 2) + 3];
                    if (recordStoreExists(2)) {
                        GameMidlet.menuStack.push(new Integer(GameMidlet.currentMenu));
                        GameMidlet.menuStack.push(new Integer(GameMidlet.cursorIndex));
                        GameMidlet.menuStack.push(new Integer(GameMidlet.scrollY));
                        pushMenu(19);
                    }
                    else {
                        handleCommand(1);
                    }
                }
                break;
            }
            case 18: {
                // Command 18 loads saved progress but keeps the level chosen before loading.
                final int currentLevel = Controller.currentLevel;
                Controller.loadProgress();
                Controller.currentLevel = currentLevel;
                handleCommand(1);
                break;
            }
            case 17: {
                deleteRecordStore(2);
                handleCommand(1);
                break;
            }
            case 8: {
                // Command 8 discards unsaved option changes by reloading the stored flags.
                loadSettings();
                popMenu();
                break;
            }
            case 12: {
                // Command 12 opens menu 13 only when there is a high score to clear; command 13
                // then zeroes and saves it.
                if (Controller.highScore > 0) {
                    GameMidlet.menuStack.push(new Integer(GameMidlet.currentMenu));
                    GameMidlet.menuStack.push(new Integer(GameMidlet.cursorIndex));
                    GameMidlet.menuStack.push(new Integer(GameMidlet.scrollY));
                    pushMenu(13);
                    GameMidlet.menuActive = true;
                    break;
                }
                break;
            }
            case 13: {
                Controller.highScore = 0;
                Controller.saveStats();
                popMenu();
                break;
            }
            case 14: {
                // Command 14 resets the score and opens menu 1 when store 2 exists, otherwise menu
                // 18.
                Controller.scoreValue = 0;
                if (recordStoreExists(2)) {
                    GameMidlet.menuStack.push(new Integer(GameMidlet.currentMenu));
                    GameMidlet.menuStack.push(new Integer(GameMidlet.cursorIndex));
                    GameMidlet.menuStack.push(new Integer(GameMidlet.scrollY));
                    pushMenu(1);
                    break;
                }
                GameMidlet.menuStack.push(new Integer(GameMidlet.currentMenu));
                GameMidlet.menuStack.push(new Integer(GameMidlet.cursorIndex));
                GameMidlet.menuStack.push(new Integer(GameMidlet.scrollY));
                pushMenu(18);
                break;
            }
        }
    }
    
    /**
     * Maps option 0, 1 and 2 to flags -1, 0 and 1 and returns the optionStates code: 1 when the
     * flag holds, 2 otherwise, including for unknown options.
     */
    public static byte optionValue(final int option) {
        int n2 = 2;
        switch (option) {
            case 0: {
                if (getFlag(-1)) {
                    n2 = 1;
                    break;
                }
                break;
            }
            case 1: {
                if (getFlag(0)) {
                    n2 = 1;
                    break;
                }
                break;
            }
            case 2: {
                if (getFlag(1)) {
                    n2 = 1;
                    break;
                }
                break;
            }
        }
        return (byte)n2;
    }
    
    /**
     * Only value 1 acts; setFlag's exclusivity then clears the other two options.
     */
    public static void setOption(final int option, final int value) {
        switch (option) {
            case 0: {
                if (value == 1) {
                    setFlag(-1, 1);
                    break;
                }
                break;
            }
            case 1: {
                if (value == 1) {
                    setFlag(0, 1);
                    break;
                }
                break;
            }
            case 2: {
                if (value == 1) {
                    setFlag(1, 1);
                    break;
                }
                break;
            }
        }
    }
    
    /**
     * Counts four-short entries, so a menu array of 16 shorts has 4 items.
     */
    static int countItems(final int menu) {
        short n2 = 0;
        for (int i = 0; i < GameMidlet.menuData[menu].length / 4; ++i) {
            ++n2;
        }
        return n2;
    }
    
    /**
     * Item types 100 to 199 are selectable: submenu 100, command 101, option 102, text 103,
     * message 104 and icons 105.
     */
    static int countSelectable(final int menu) {
        short n2 = 0;
        final short[] array = GameMidlet.menuData[menu];
        for (int i = 0; i < array.length / 4; ++i) {
            final short n3 = array[(i << 2) + 2];
            if (n3 > 99 && n3 < 200) {
                ++n2;
            }
        }
        return n2;
    }
    
    /**
     * A negative text id gives an empty label; text id 79 gets the item index appended, such as "
     * 3".
     */
    static String getItemLabel(final short menu, final short item) {
        String text = "";
        final short n3 = GameMidlet.menuData[menu][(item << 2) + 0];
        if (n3 >= 0) {
            text = getText(n3);
        }
        if (n3 == 79) {
            text += " " + item;
        }
        return text;
    }
    
    /**
     * Returns the index of the first item typed 100..199, or -1; with 8 shorts the scan stops at
     * item 2 because 2 * 4 + 2 exceeds the length.
     */
    static int firstSelectable(final int menu) {
        int n2 = -1;
        final short[] array = GameMidlet.menuData[menu];
        boolean b = false;
        for (int n3 = 0; !b; ++n3) {
            if ((n3 << 2) + 2 > array.length) {
                b = true;
            }
            else {
                final short n4 = array[(n3 << 2) + 2];
                if (n4 > 99 && n4 < 200) {
                    n2 = n3;
                    b = true;
                }
            }
        }
        return n2;
    }
    
    /**
     * Returns the index of the last item typed 100..199, or -1 when there is none.
     */
    static int lastSelectable(final int menu) {
        int n2 = -1;
        final short[] array = GameMidlet.menuData[menu];
        for (int n3 = 0; n3 < array.length / 4; ++n3) {
            final short n4 = array[(n3 << 2) + 2];
            if (n4 > 99 && n4 < 200) {
                n2 = (n3 << 2) / 4;
            }
        }
        return n2;
    }
    
    /**
     * Inserts one item at item index position, shifting later items; an invalid menu or position
     * does nothing, and position equal to the item count appends. For 3 items and position 1,
     * shorts 0..3 stay, the new item fills 4..7 and the rest move to 8..15.
     */
    static void insertItem(final int menu, final int position, final int text, final int argument, final int type, final int extra) {
        if (menu < 0 || menu >= GameMidlet.menuData.length) {
            return;
        }
        final short[] array = GameMidlet.menuData[menu];
        final int n7 = position * 4;
        if (n7 < 0 || n7 > array.length) {
            return;
        }
        final short[] array2 = new short[array.length + 4];
        if (n7 == 0) {
            System.arraycopy(array, 0, array2, 4, array.length);
        }
        else if (n7 == array.length) {
            System.arraycopy(array, 0, array2, 0, array.length);
        }
        else {
            System.arraycopy(array, 0, array2, 0, n7);
            System.arraycopy(array, n7, array2, n7 + 4, array.length - n7);
        }
        array2[n7 + 0] = (short)text;
        array2[n7 + 1] = (short)argument;
        array2[n7 + 2] = (short)type;
        array2[n7 + 3] = (short)extra;
        GameMidlet.menuData[menu] = array2;
    }
    
    /**
     * Menus with text, message or icon items scroll by pixels instead of moving the cursor between
     * rows.
     */
    static boolean hasContentItem(final int menu) {
        final short[] array = GameMidlet.menuData[menu];
        for (int n2 = array.length / 4, i = 0; i < n2; ++i) {
            final short n3 = array[(i << 2) + 2];
            if (n3 == 103 || n3 == 104 || n3 == 105) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Moves the cursor down. On a text or icon block it scrolls by one font height until overflow
     * is reached, and jumps to the selectable item drawMenu found below. Otherwise it steps
     * forward, stays on the last item, and skips non-selectable entries by calling itself again or
     * stopping at the last selectable one.
     */
    static void moveDown() {
        final boolean b = countSelectable(GameMidlet.currentMenu) > 0;
        if (b) {
            final short[] array = GameMidlet.menuData[GameMidlet.currentMenu];
            final short n = array[GameMidlet.cursorIndex * 4 + 2];
            final int n2 = array.length / 4;
            if (n == 103 || n == 104 || n == 105) {
                // Same overflow test as drawScrollArrows: scrolling continues while -scrollY is
                // below total height minus contentY and box height.
                final int n3 = measureItems(GameMidlet.currentMenu) - GameMidlet.contentY - GameMidlet.contentHeight;
                if (-GameMidlet.scrollY < n3) {
                    GameMidlet.scrollY -= Controller.fonts[2].getHeight();
                }
                if (GameMidlet.hasMoreBelow) {
                    if (GameMidlet.firstBelowIndex >= 0) {
                        GameMidlet.cursorIndex = GameMidlet.firstBelowIndex;
                    }
                    else {
                        ++GameMidlet.cursorIndex;
                    }
                }
                return;
            }
            ++GameMidlet.cursorIndex;
            boolean b2 = true;
            if (GameMidlet.cursorIndex >= n2) {
                --GameMidlet.cursorIndex;
                b2 = false;
            }
            final short n4 = array[GameMidlet.cursorIndex * 4 + 2];
            if (n4 <= 99 || n4 >= 200) {
                b2 = false;
                final int lastSelectable = lastSelectable(GameMidlet.currentMenu);
                if (GameMidlet.cursorIndex >= lastSelectable) {
                    GameMidlet.cursorIndex = lastSelectable;
                }
                else {
                    moveDown();
                }
            }
            if (b2) {
                // A real move restarts the side-to-side shake of the selected row.
                Controller.selectionOffset = -6;
            }
        }
        else {
            noOp();
        }
        // Re-measuring lets updateScroll bring the new cursor row into view before the next frame.
        clearLayers();
        measureItems(GameMidlet.currentMenu);
    }
    
    /**
     * Moves the cursor up, scrolling by one font height while the menu is above the top on text
     * blocks. A step that leaves the cursor below the first selectable item is undone, and landing
     * on a non-selectable entry calls moveUp again.
     */
    static void moveUp() {
        final boolean b = countSelectable(GameMidlet.currentMenu) > 0;
        final int cursorIndex = GameMidlet.cursorIndex;
        if (b) {
            final short[] array = GameMidlet.menuData[GameMidlet.currentMenu];
            final short n = array[GameMidlet.cursorIndex * 4 + 2];
            if (n != 103 && n != 104 && n != 105) {
                // firstAboveIndex is used only when it points before the cursor; otherwise the
                // cursor steps back by one.
                if (GameMidlet.firstAboveIndex >= 0 && GameMidlet.firstAboveIndex < GameMidlet.cursorIndex) {
                    GameMidlet.cursorIndex = GameMidlet.firstAboveIndex;
                }
                else {
                    --GameMidlet.cursorIndex;
                }
            }
            else {
                if (GameMidlet.scrollY < GameMidlet.contentY) {
                    GameMidlet.scrollY += Controller.fonts[2].getHeight();
                }
                else {
                    --GameMidlet.cursorIndex;
                }
                // When drawMenu saw a block above and scrolling did not move the cursor, it steps
                // back into the block.
                if (GameMidlet.hasMoreAbove && cursorIndex == GameMidlet.cursorIndex) {
                    --GameMidlet.cursorIndex;
                }
            }
            final int firstSelectable = firstSelectable(GameMidlet.currentMenu);
            if (GameMidlet.cursorIndex < firstSelectable) {
                GameMidlet.cursorIndex = cursorIndex;
            }
            else {
                Controller.selectionOffset = -6;
            }
            final short n2 = array[GameMidlet.cursorIndex * 4 + 2];
            if (n2 <= 99 || n2 >= 200) {
                moveUp();
            }
        }
        else {
            noOp();
        }
        measureItems(GameMidlet.currentMenu);
    }
    
    /**
     * Acts on the item under the cursor: type 102 checks an option, 100 opens the submenu in the
     * argument field after pushing a return point, 101 runs the command in the argument field;
     * other types do nothing.
     */
    static void activateItem() {
        final int n = GameMidlet.menuData[GameMidlet.currentMenu].length / 4;
        if (GameMidlet.cursorIndex < 0 || GameMidlet.cursorIndex >= n) {
            return;
        }
        final short[] array = GameMidlet.menuData[GameMidlet.currentMenu];
        final int n2 = GameMidlet.cursorIndex * 4;
        final short n3 = array[n2 + 1];
        final short n4 = array[n2 + 3];
        switch (array[n2 + 2]) {
            case 102: {
                int n5 = -1;
                // n5 becomes the option's ordinal among type 102 items, which indexes
                // optionStates.
                for (int i = 0; i <= GameMidlet.cursorIndex; ++i) {
                    if (GameMidlet.menuData[GameMidlet.currentMenu][(i << 2) + 2] == 102) {
                        ++n5;
                    }
                }
                final int countItems = countItems(GameMidlet.currentMenu);
                // A non-negative extra field groups options: every option with the same value is
                // unchecked first, so three options sharing extra 1 become [2, 1, 2] when the
                // second is chosen.
                if (n4 >= 0) {
                    int n7 = 0;
                    for (int j = 0; j < countItems; ++j) {
                        final short[] array2 = GameMidlet.menuData[GameMidlet.currentMenu];
                        if (array2[(j << 2) + 2] == 102) {
                            if (array2[(j << 2) + 3] == n4) {
                                GameMidlet.optionStates[n7] = 2;
                            }
                            ++n7;
                        }
                    }
                }
                GameMidlet.optionStates[n5] = 1;
                setOption(n3, 1);
                break;
            }
            case 100: {
                GameMidlet.menuStack.push(new Integer(GameMidlet.currentMenu));
                GameMidlet.menuStack.push(new Integer(GameMidlet.cursorIndex));
                GameMidlet.menuStack.push(new Integer(GameMidlet.scrollY));
                pushMenu(n3);
                break;
            }
            case 101: {
                handleCommand(n3);
                break;
            }
        }
    }
    
    /**
     * Prepares a menu already stored in currentMenu: layout, labels, soft keys, option states and
     * wrapped text blocks. It then measures once to settle layout, resets scrollY to the top and
     * puts the cursor on the first selectable item.
     */
    static void openMenu(final short menu) {
        setupMenuLayout(menu);
        Controller.selectionOffset = -6;
        GameMidlet.scrollY = GameMidlet.contentY;
        final short[] array = GameMidlet.menuData[GameMidlet.currentMenu];
        GameMidlet.itemCount = countItems(menu);
        if (GameMidlet.itemTexts == null || GameMidlet.itemTexts.length != GameMidlet.itemCount) {
            GameMidlet.itemTexts = new String[GameMidlet.itemCount];
        }
        int n2 = 0;
        int n3 = 0;
        GameMidlet.leftSoftCommand = -1;
        GameMidlet.rightSoftCommand = -1;
        GameMidlet.leftSoftText = -1;
        GameMidlet.rightSoftText = -1;
        GameMidlet.leftSoftIcon = -1;
        GameMidlet.rightSoftIcon = -1;
        for (short n4 = 0; n4 < GameMidlet.itemCount; ++n4) {
            switch (array[(n4 << 2) + 2]) {
                // Falls through to default on purpose, so option items are counted and still get
                // their label.
                case 102: {
                    ++n3;
                }
                default: {
                    GameMidlet.itemTexts[n4] = getItemLabel(menu, n4);
                    continue;
                }
                case 2: {
                    GameMidlet.rightSoftCommand = array[(n4 << 2) + 1];
                    GameMidlet.rightSoftText = array[(n4 << 2) + 0];
                    GameMidlet.rightSoftIcon = array[(n4 << 2) + 3];
                    continue;
                }
                case 3: {
                    GameMidlet.leftSoftCommand = array[(n4 << 2) + 1];
                    GameMidlet.leftSoftText = array[(n4 << 2) + 0];
                    GameMidlet.leftSoftIcon = array[(n4 << 2) + 3];
                    continue;
                }
                case 103:
                case 104: {
                    ++n2;
                    continue;
                }
            }
        }
        // Without a high score, soft key icon frame 3 is removed from either key.
        if (Controller.highScore <= 0) {
            if (GameMidlet.leftSoftIcon == 3) {
                GameMidlet.leftSoftIcon = -1;
            }
            if (GameMidlet.rightSoftIcon == 3) {
                GameMidlet.rightSoftIcon = -1;
            }
        }
        if (n3 > 0) {
            if (GameMidlet.optionStates == null || GameMidlet.optionStates.length != n3) {
                GameMidlet.optionStates = new byte[n3];
            }
            int n5 = 0;
            for (int i = 0; i < GameMidlet.itemCount; ++i) {
                if (array[(i << 2) + 2] == 102) {
                    final short n6 = array[(i << 2) + 1];
                    GameMidlet.optionStates[n5] = optionValue(n6);
                    ++n5;
                }
            }
        }
        if (n2 > 0) {
            GameMidlet.multiLineTexts = new String[n2][];
            int n7 = 0;
            for (short n8 = 0; n8 < GameMidlet.itemCount; ++n8) {
                final short n9 = array[(n8 << 2) + 2];
                // Type 103 wraps its own label; type 104 builds a message from the argument field
                // through buildMessage.
                if (n9 == 103) {
                    GameMidlet.multiLineTexts[n7] = wrapText(getItemLabel(menu, n8), Controller.fonts[2], GameMidlet.contentWidth, 0);
                    ++n7;
                }
                else if (n9 == 104) {
                    final short n10 = array[(n8 << 2) + 1];
                    GameMidlet.multiLineTexts[n7] = buildMessage(n10, Controller.fonts[2], GameMidlet.contentWidth);
                    ++n7;
                }
            }
        }
        measureItems(menu);
        // measureItems can move scrollY through updateScroll, so the top position is restored
        // afterwards.
        GameMidlet.scrollY = GameMidlet.contentY;
        GameMidlet.cursorIndex = firstSelectable(menu);
    }
    
    /**
     * Drops the text caches so openMenu rebuilds them for the next menu.
     */
    static void clearMenu(final int menu) {
        GameMidlet.itemTexts = null;
        GameMidlet.multiLineTexts = null;
        GameMidlet.itemCount = 0;
    }
    
    /**
     * Draws the current menu each frame from scrollY downward. Each item is measured with a null
     * Graphics first and drawn only when it overlaps the content box, or when it is selected.
     * Visibility of text blocks next to selectable items sets hasMoreAbove, hasMoreBelow and their
     * indices for moveUp and moveDown. Frame and bottom bar come last.
     */
    static void drawMenu(final Graphics graphics) {
        if (GameMidlet.currentMenu == -1) {
            return;
        }
        final short[] array = GameMidlet.menuData[GameMidlet.currentMenu];
        int n = GameMidlet.scrollY;
        int n2 = 0;
        int n3 = 0;
        GameMidlet.hasMoreBelow = false;
        GameMidlet.hasMoreAbove = false;
        boolean b = false;
        GameMidlet.itemsDrawn = false;
        GameMidlet.firstBelowIndex = -1;
        GameMidlet.firstAboveIndex = -1;
        clearMenuArea(graphics);
        for (int i = 0; i < GameMidlet.itemCount; ++i) {
            final short n4 = array[(i << 2) + 2];
            // Items with a negative type are skipped and take no space.
            if (n4 < 0) {
                continue;
            }
            String s;
            if (GameMidlet.itemTexts == null || GameMidlet.itemTexts[i] == null) {
                s = "null";
            }
            else {
                s = GameMidlet.itemTexts[i];
            }
            graphics.setClip(GameMidlet.contentX, GameMidlet.contentY, GameMidlet.contentWidth, GameMidlet.contentHeight);
            switch (n4) {
                case 103:
                case 104: {
                    final String[] array2 = GameMidlet.multiLineTexts[n2];
                    ++n2;
                    final int lines = drawLines(null, array2, n);
                    if (n + lines > GameMidlet.contentY && n < GameMidlet.contentY + GameMidlet.contentHeight) {
                        drawLines(graphics, array2, n);
                        b = true;
                        if (GameMidlet.itemsDrawn && GameMidlet.lastDrawnIndex < GameMidlet.cursorIndex) {
                            GameMidlet.hasMoreAbove = true;
                            GameMidlet.firstAboveIndex = i;
                        }
                    }
                    n += lines;
                    continue;
                }
                case 50: {
                    n += drawHeader(graphics, s, n);
                    continue;
                }
                case 105: {
                    final short n5 = array[(i << 2) + 1];
                    final int lines2 = drawIcons(null, n5, n);
                    if (n + lines2 > GameMidlet.contentY && n < GameMidlet.contentY + GameMidlet.contentHeight) {
                        drawIcons(graphics, n5, n);
                        b = true;
                        if (GameMidlet.itemsDrawn && GameMidlet.lastDrawnIndex < GameMidlet.cursorIndex) {
                            GameMidlet.hasMoreAbove = true;
                        }
                    }
                    n += lines2;
                    continue;
                }
                case 2:
                case 3: {
                    continue;
                }
                default: {
                    final boolean b2 = i == GameMidlet.cursorIndex;
                    int n6;
                    if (n4 == 102) {
                        n6 = drawOption(null, s, n, b2, n3);
                    }
                    else {
                        n6 = drawMenuItem(null, s, n, b2, false);
                    }
                    GameMidlet.itemsDrawn = true;
                    final int n7 = n + n6;
                    final int n8 = GameMidlet.contentY + GameMidlet.contentHeight;
                    // Separator tiles go under visible unselected rows, except below the last item
                    // and directly above the selected row.
                    if (n7 < n8 && n7 > GameMidlet.contentY && i < GameMidlet.itemCount - 1 && i + 1 != GameMidlet.cursorIndex && !b2) {
                        final int n9 = Controller.spriteMetrics[731];
                        for (int j = 0; j < GameMidlet.contentWidth / n9; ++j) {
                            Controller.drawSprite(graphics, 81, GameMidlet.contentX + j * n9, n7 - 2, 0, 0);
                        }
                        Controller.drawSprite(graphics, 81, GameMidlet.contentX + GameMidlet.contentWidth - n9, n7 - 2, 0, 0);
                    }
                    if (n7 > GameMidlet.contentY && n < n8 || b2) {
                        if (n4 == 102) {
                            drawOption(graphics, s, n, b2, n3);
                        }
                        else {
                            boolean b3 = false;
                            // A plain item is drawn enabled when its extra field does not exceed
                            // unlockedLevel, so level entries above it appear greyed.
                            if (array[(i << 2) + 3] <= Controller.unlockedLevel) {
                                b3 = true;
                            }
                            drawMenuItem(graphics, s, n, b2, b3);
                        }
                        if (b && i > GameMidlet.cursorIndex) {
                            GameMidlet.hasMoreBelow = true;
                            if (GameMidlet.firstBelowIndex < 0) {
                                GameMidlet.firstBelowIndex = i;
                            }
                        }
                        GameMidlet.itemsDrawn = true;
                        GameMidlet.lastDrawnIndex = i;
                    }
                    if (n4 == 102) {
                        ++n3;
                    }
                    n += n6;
                    continue;
                }
            }
        }
        drawFrame(graphics);
        drawScrollArrows(graphics);
    }
    
    /**
     * Restores the previous menu from the stack. The three values are popped in reverse order of
     * pushing, and cursor and scroll are set after pushMenu because openMenu resets them.
     */
    static void popMenu() {
        if (GameMidlet.menuStack.empty()) {
            return;
        }
        Controller.selectionOffset = -6;
        final int scroll = ((Integer)GameMidlet.menuStack.pop()).intValue();
        final int cursor = ((Integer)GameMidlet.menuStack.pop()).intValue();
        final int menu = ((Integer)GameMidlet.menuStack.pop()).intValue();
        pushMenu(menu);
        GameMidlet.cursorIndex = cursor;
        GameMidlet.scrollY = scroll;
    }
    
    /**
     * currentMenu is set before openMenu because openMenu and setupMenuLayout read it; return
     * points are pushed by callers, not here.
     */
    static void pushMenu(final int menu) {
        final short n2 = (short)menu;
        clearMenu(GameMidlet.currentMenu);
        GameMidlet.currentMenu = n2;
        openMenu(n2);
    }
    
    /**
     * Uses stored settings when store 0 exists; otherwise writes defaults [1, 0, 0, 0], which make
     * flag 0 hold.
     */
    public static void loadSettings() {
        if (recordStoreExists(0)) {
            GameMidlet.flagBytes = readRecord(0);
        }
        else {
            GameMidlet.flagBytes[0] = 1;
            GameMidlet.flagBytes[1] = 0;
            GameMidlet.flagBytes[2] = 0;
            GameMidlet.flagBytes[3] = 0;
            saveSettings();
        }
    }
    
    public static void saveSettings() {
        writeRecord(0, GameMidlet.flagBytes);
    }
    
    /**
     * Flags -1, 0 and 1 are mutually exclusive through bytes 0 and 1: 0 sets [1, 0], 1 sets [0,
     * 1], -1 sets [0, 0]. Value 0 for flags 0 and 1 writes that byte directly; values other than 0
     * and 1 are ignored.
     */
    public static void setFlag(final int flag, final int value) {
        if (flag < -1 || flag >= GameMidlet.flagBytes.length || (value != 0 && value != 1)) {
            return;
        }
        if (flag == 0 && value == 1) {
            GameMidlet.flagBytes[0] = 1;
            GameMidlet.flagBytes[1] = 0;
        }
        else if (flag == 1 && value == 1) {
            GameMidlet.flagBytes[0] = 0;
            GameMidlet.flagBytes[1] = 1;
        }
        else if (flag == -1 && value == 1) {
            GameMidlet.flagBytes[0] = 0;
            GameMidlet.flagBytes[1] = 0;
        }
        else {
            GameMidlet.flagBytes[flag] = (byte)value;
        }
    }
    
    /**
     * Flag -1 holds when bytes 0 and 1 are both zero; other flags hold when their byte is 1;
     * indexes out of range read false.
     */
    public static boolean getFlag(final int flag) {
        if (flag < -1 || flag >= GameMidlet.flagBytes.length) {
            return false;
        }
        if (flag == -1) {
            return GameMidlet.flagBytes[0] == 0 && GameMidlet.flagBytes[1] == 0;
        }
        return GameMidlet.flagBytes[flag] == 1;
    }
    
    // Feeds a key code into the rolling key history and applies a matching key combination
    static final void checkKeySequence(final int keyCode) {
        // The key mapping and shifting happen inside the loop, so every register gets the key;
        // resetting one register per key gives eight registers that started at different points in
        // the key history.
        GameMidlet.keyIndex = (GameMidlet.keyIndex + 1) % 8;
        GameMidlet.keySequence[GameMidlet.keyIndex] = 889855;
        for (int i = 0; i < 8; ++i) {
            int n2 = 0;
            switch (keyCode) {
                // Number keys 1 to 9 map to 0..8 and codes -1 to -4 to 9..12; any other key
                // returns here, leaving only the reset register changed.
                case Canvas.KEY_NUM1: {
                    n2 = 0;
                    break;
                }
                case Canvas.KEY_NUM2: {
                    n2 = 1;
                    break;
                }
                case Canvas.KEY_NUM3: {
                    n2 = 2;
                    break;
                }
                case Canvas.KEY_NUM4: {
                    n2 = 3;
                    break;
                }
                case Canvas.KEY_NUM5: {
                    n2 = 4;
                    break;
                }
                case Canvas.KEY_NUM6: {
                    n2 = 5;
                    break;
                }
                case Canvas.KEY_NUM7: {
                    n2 = 6;
                    break;
                }
                case Canvas.KEY_NUM8: {
                    n2 = 7;
                    break;
                }
                case Canvas.KEY_NUM9: {
                    n2 = 8;
                    break;
                }
                case -1: {
                    n2 = 9;
                    break;
                }
                case -2: {
                    n2 = 10;
                    break;
                }
                case -3: {
                    n2 = 11;
                    break;
                }
                case -4: {
                    n2 = 12;
                    break;
                }
                default: {
                    return;
                }
            }
            // Each register keeps the last keys as 4-bit digits, so eight keys fill 32 bits and
            // older digits fall off the top.
            GameMidlet.keySequence[i] = (GameMidlet.keySequence[i] << 4 ^ n2) & 0xDFFFFFFF;
            boolean b = true;
            switch (GameMidlet.keySequence[i]) {
                case 322196834: {
                    Controller.startScore = Controller.lastScore;
                    Controller.showScreen(16);
                    break;
                }
                case -550291403: {
                    Controller.collectedA = Controller.itemsA;
                    Controller.collectedB = Controller.itemsB;
                    Controller.collectedC = Controller.itemsC;
                    Controller.showScreen(16);
                    break;
                }
                case -751745272: {
                    Controller.currentLevel = 39;
                    Controller.collectedA = Controller.itemsA;
                    Controller.collectedB = Controller.itemsB;
                    Controller.collectedC = Controller.itemsC;
                    Controller.showScreen(16);
                    break;
                }
                case -550276270: {
                    Controller.startScore = 0;
                    break;
                }
                default: {
                    b = false;
                    break;
                }
            }
            // After a match all registers return to the start value, so the same keys cannot match
            // again on the next press.
            if (b) {
                for (int j = 0; j < 8; ++j) {
                    GameMidlet.keySequence[j] = 889855;
                }
                break;
            }
        }
    }
    
    /**
     * One-time setup, run only while canvas is null. Colors and fonts are loaded before the canvas
     * is shown and the game thread starts. The background image is optional and stays null if it
     * cannot be loaded. Settings load before the first screen opens.
     */
    public GameMidlet() {
        GameMidlet.instance = this;
        if (GameMidlet.canvas == null) {
            GameMidlet.canvas = new Controller(this);
            Controller.colors = loadColors();
            Controller.fonts = loadFonts();
            Display.getDisplay(this).setCurrent(GameMidlet.canvas);
            Controller.backgroundState = 0;
            try {
                Controller.background = Image.createImage("/65000.png");
            }
            catch (Exception ex) {
                Controller.background = null;
            }
            Controller.gameThread = new Thread(GameMidlet.canvas);
            Controller.gameThread.start();
            loadSettings();
            Controller.showScreen(1);
        }
    }
    
    /**
     * Ends the MIDlet straight away, whatever unconditional is.
     */
    public void destroyApp(final boolean unconditional) {
        this.notifyDestroyed();
    }
    
    /**
     * Passes the pause to Controller once the canvas exists.
     */
    public void pauseApp() {
        if (GameMidlet.canvas != null) {
            Controller.onPause();
        }
    }
    
    /**
     * Setup happens in the constructor, so starting or resuming the MIDlet does nothing further
     * here.
     */
    protected void startApp() {
    }
    
    /**
     * Ignores every Command; menu input is handled through the menu methods instead.
     */
    public void commandAction(final Command command, final Displayable displayable) {
    }
}
