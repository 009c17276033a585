/*
 * Holds the shared constant key "clip_data" used for clipboard data.
 */
package app.util;

public class ClipKeys {
    public static final CharSequence clipDataKey = "clip_data";
}
