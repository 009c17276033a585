/*
 * Reports whether premium is active; AppSettings answers it from a stored preference.
 */
package app.billing;

public interface PremiumState {
    boolean isActive();
}
