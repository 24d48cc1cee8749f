/*
 * Stand-in for the AR engine and camera behind the scan screen (VirtualButtons): the real SDK is
 * not served. While started it reports a pressed virtual button by name to its listener; a run
 * presses a button by name with press(String).
 */
package arengine;

public class ArEngine {

    public interface Listener {
        void onVirtualButtonPressed(String buttonName);
    }

    private static ArEngine started;

    private final Listener listener;

    public ArEngine(Listener listener) {
        this.listener = listener;
    }

    public void start() {
        started = this;
    }

    public void stop() {
        if (started == this) {
            started = null;
        }
    }

    /**
     * Presses the virtual button of that name; returns false when no engine is started.
     */
    public static boolean press(String buttonName) {
        ArEngine engine = started;
        if (engine == null) {
            return false;
        }
        engine.listener.onVirtualButtonPressed(buttonName);
        return true;
    }
}
