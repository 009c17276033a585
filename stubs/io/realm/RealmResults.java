/*
 * Stand-in for Realm Java (io.realm): the rows a query found. Results of findAllAsync are handed
 * to their change listeners once, on the looper of the thread that asked.
 */
package io.realm;

import android.os.Handler;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> {
    private final List<E> rows;
    private final Handler handler;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new ArrayList<>();
    private boolean delivered;

    RealmResults(List<E> rows, Handler handler) {
        this.rows = rows;
        this.handler = handler;
    }

    @Override
    public E get(int index) {
        return rows.get(index);
    }

    @Override
    public int size() {
        return rows.size();
    }

    /**
     * Realm calls change listeners on every change of the results; this stub calls them once, only
     * for results with a handler, and listeners added after that call never run.
     */
    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        listeners.add(listener);
        if (handler != null && !delivered) {
            delivered = true;
            handler.post(() -> {
                for (RealmChangeListener<RealmResults<E>> each : new ArrayList<>(listeners)) {
                    each.onChange(this);
                }
            });
        }
    }

    public void removeAllChangeListeners() {
        listeners.clear();
    }
}
