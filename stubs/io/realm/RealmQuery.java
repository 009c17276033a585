/*
 * Stand-in for Realm Java (io.realm): a query over one class. Conditions are joined by AND, and
 * or() starts a new group; sort and distinct apply in the order they are called.
 */
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;
import java.util.regex.Pattern;

public class RealmQuery<E extends RealmObject> {
    private final Store store;
    private final Class<E> clazz;
    private final List<List<Predicate<Object>>> groups = new ArrayList<>();
    private final List<UnaryOperator<List<E>>> steps = new ArrayList<>();

    RealmQuery(Store store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
        groups.add(new ArrayList<>());
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return equalTo(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String fieldName, String value, Case casing) {
        // A non-string field fails with ClassCastException under INSENSITIVE and never matches
        // under SENSITIVE; Realm rejects the type mismatch with IllegalArgumentException.
        return condition(fieldName, fieldValue -> casing == Case.INSENSITIVE
                ? fieldValue != null && value != null && ((String) fieldValue).equalsIgnoreCase(value)
                : Objects.equals(fieldValue, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return condition(fieldName, fieldValue -> value == null ? fieldValue == null
                : fieldValue != null && ((Number) fieldValue).longValue() == value);
    }

    /**
     * '*' stands for any run of characters and '?' for one character.
     */
    public RealmQuery<E> like(String fieldName, String value, Case casing) {
        if (value == null) {
            return condition(fieldName, Objects::isNull);
        }
        StringBuilder regex = new StringBuilder();
        for (char c : value.toCharArray()) {
            regex.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
        }
        Pattern pattern = Pattern.compile(regex.toString(), casing == Case.INSENSITIVE
                ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL : Pattern.DOTALL);
        return condition(fieldName, fieldValue -> fieldValue != null && pattern.matcher((String) fieldValue).matches());
    }

    public RealmQuery<E> or() {
        groups.add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> distinct(String fieldName) {
        Field field = Store.field(clazz, fieldName);
        steps.add(rows -> {
            Set<Object> seen = new HashSet<>();
            List<E> kept = new ArrayList<>();
            for (E row : rows) {
                if (seen.add(get(field, row))) {
                    kept.add(row);
                }
            }
            return kept;
        });
        return this;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        Field field = Store.field(clazz, fieldName);
        Comparator<E> order = Comparator.comparing(row -> (Comparable) get(field, row),
                Comparator.nullsFirst(Comparator.naturalOrder()));
        steps.add(rows -> {
            List<E> sorted = new ArrayList<>(rows);
            sorted.sort(sortOrder == Sort.DESCENDING ? order.reversed() : order);
            return sorted;
        });
        return this;
    }

    public RealmQuery<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    public E findFirst() {
        List<E> rows = run();
        return rows.isEmpty() ? null : rows.get(0);
    }

    public RealmResults<E> findAll() {
        // The rows are gathered once, when the query runs; Realm's results update themselves after
        // later commits.
        return new RealmResults<>(run(), null);
    }

    /**
     * The results are handed to change listeners on this thread's looper.
     */
    public RealmResults<E> findAllAsync() {
        Looper looper = Looper.myLooper();
        if (looper == null) {
            throw new IllegalStateException("Async queries need a Looper thread.");
        }
        // The query runs now, on the calling thread; Realm runs it in the background and returns
        // results that are not yet loaded.
        return new RealmResults<>(run(), new Handler(looper));
    }

    private RealmQuery<E> condition(String fieldName, Predicate<Object> test) {
        Field field = Store.field(clazz, fieldName);
        groups.get(groups.size() - 1).add(row -> test.test(get(field, row)));
        return this;
    }

    @SuppressWarnings("unchecked")
    private List<E> run() {
        List<E> rows = new ArrayList<>();
        synchronized (store) {
            for (RealmObject row : store.table(clazz)) {
                if (matches(row)) {
                    rows.add((E) row);
                }
            }
        }
        for (UnaryOperator<List<E>> step : steps) {
            rows = step.apply(rows);
        }
        return rows;
    }

    private boolean matches(Object row) {
        for (List<Predicate<Object>> group : groups) {
            boolean all = true;
            for (Predicate<Object> condition : group) {
                if (!condition.test(row)) {
                    all = false;
                    break;
                }
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    private static Object get(Field field, Object row) {
        try {
            return field.get(row);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
