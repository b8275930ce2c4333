/**
 * Begins the given slot on its controller, waits about 100 ms while stage marks progress, finishes
 * the slot, then clears the controller's current entry under the shared lock.
 */
public class DeferredCallTask implements Runnable {
	static Object lock = new Object();

	Controller controller = null;
	int slot = -1;
	int stage = 0;

	public DeferredCallTask(Controller controller, int slot) { this.controller = controller; this.slot = slot; }

	public void run() {
		controller.begin(slot);
		stage = 100;
		try { Thread.sleep(100); } catch (Exception e) { }
		stage = 101;
		Controller.finish(slot);
		synchronized(lock) { Controller.current = null; }
	}
}
