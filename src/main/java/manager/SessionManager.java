/*
 * Lazy singleton that collects Listener objects, where Listener is an empty marker interface;
 * every access is synchronized.
 */
package manager;

import java.util.ArrayList;
import java.util.List;

/**
 * One per process; keeps the listeners that the application hands it.
 */
public class SessionManager {
    private static SessionManager instance;
    private final List<Listener> listeners = new ArrayList<>();

    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    public synchronized void addListener(Listener listener) {
        // Null is ignored, and so is a listener already added (compared by equals), so each is
        // kept once, in the order added.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public interface Listener {
    }
}
