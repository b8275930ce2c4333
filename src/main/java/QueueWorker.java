/*
 * Buffers track numbers in a shared static vector and drains the whole queue to GameMidlet on each
 * worker cycle; while GameMidlet is paused, queued tracks are kept and audio is paused instead.
 */
import java.util.Vector;

// Worker thread that forwards queued track requests to GameMidlet every 75 ms.
public class QueueWorker extends Thread {
    static Vector pending = null;
    static boolean ready = false;
    static boolean busy = false;
    static int cycles = 0;

    public static void enqueue(int t) {
        // The vector is created on first use, so pending stays null until something is enqueued.
        if (pending == null) pending = new Vector(1,1);
        pending.addElement(new Integer(t));
    }

    public static void requestStop(int t) {
        if (t < 0) return;
        GameMidlet.stopTrack(t);
    }

    public void run() {
        while (true) {
            try {
                cycles++;
                // busy is false while the queue is drained and true during the sleep.
                busy = false;
                ready = true;

                int n = 0;
                if (pending != null) n = pending.size();

                if (n > 0 && !GameMidlet.paused) {
                    int i = 0;
                    while (i < n) {
                        // Always takes the head and removes it afterwards, so tracks go out in
                        // enqueue order; n is read once, so later additions wait a cycle.
                        int t = ((Integer) pending.elementAt(0)).intValue();
                        GameMidlet.requestTrack(t);
                        pending.removeElementAt(0);
                        i++;
                    }
                }

                if (GameMidlet.paused) GameMidlet.pauseAudio();

                busy = true;
                Thread.sleep(75);
            } catch (Exception e) { }
        }
    }
}
