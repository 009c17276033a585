/*
 * Lazy singleton holding one flag; creation and writes are synchronized, so all threads share one
 * instance.
 */
package manager;

/**
 * One per process; holds whether an activity of the app was last resumed.
 */
public class ForegroundManager {
    private static ForegroundManager instance;
    /**
     * Stays false until setForeground is first called.
     */
    private boolean foreground;

    public static synchronized ForegroundManager getInstance() {
        if (instance == null) {
            instance = new ForegroundManager();
        }
        return instance;
    }

    public synchronized void setForeground(boolean foreground) {
        this.foreground = foreground;
    }
}
