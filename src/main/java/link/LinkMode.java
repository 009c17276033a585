/*
 * Two modes, and each is given its own cached movement method.
 */
package link;

/**
 * Where clickable words are shown: a word page in the app, or the floating popup of the service.
 */
public enum LinkMode {
    FRAGMENT,
    SERVICE
}
