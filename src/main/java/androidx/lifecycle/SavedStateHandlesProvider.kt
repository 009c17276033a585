/*
 * Holds the restored state of several saved-state handles in one registry bundle and writes their
 * current state back on save. ensureRestored pulls the bundle from the registry once and forces
 * the handles holder into existence; consumeState hands out and removes each key's sub-bundle, and
 * saveState merges whatever was never consumed with each handle's fresh state.
 */
package androidx.lifecycle

import android.os.Bundle
import androidx.savedstate.SavedStateRegistry

internal class SavedStateHandlesProvider(
    registry: SavedStateRegistry,
    viewModelStoreOwner: ViewModelStoreOwner
) : SavedStateRegistry.SavedStateProvider {
    private var restored = false
    private var savedState: Bundle? = null
    private val handlesHolder: Lazy<SavedStateHandlesVM> = lazy {
        viewModelStoreOwner.savedStateHandlesVM
    }
    private val handles: SavedStateHandlesVM get() = handlesHolder.value
    private val registry = registry

    override fun saveState(): Bundle {
        val result = Bundle()
        savedState?.let { result.putAll(it) }

        for ((key, value) in handles.handles.entries) {
            val provider = value.savedStateProvider()
            val savedState = provider.saveState()

            // Handles whose provider returned the shared Bundle.EMPTY instance add no key.
            if (savedState != Bundle.EMPTY) {
                result.putBundle(key, savedState)
            }
        }
        // After a save, the next ensureRestored call asks the registry again.
        restored = false
        return result
    }

    fun consumeState(key: String): Bundle? {
        ensureRestored()
        val result = savedState?.getBundle(key)
        savedState?.remove(key)
        // Dropping the emptied bundle keeps saveState from merging an empty leftover.
        if (savedState?.isEmpty == true) {
            savedState = null
        }
        return result
    }

    fun ensureRestored() {
        if (!restored) {
            savedState = registry.consumeRestoredStateForKey("androidx.lifecycle.internal.SavedStateHandlesProvider")
            restored = true

            // call handles getter to actually create them
            handles
        }
    }
}
