package androidx.lifecycle

import android.os.Bundle
import g0.b_2

internal class SavedStateHandlesProvider(
    registry: b_2,
    viewModelStoreOwner: ViewModelStoreOwner
) : b_2.c_2 {
    private var restored = false
    private var savedState: Bundle? = null
    private val handlesHolder: Lazy<h0_2> = lazy {
        f0_2.e(viewModelStoreOwner)
    }
    private val handles: h0_2 get() = handlesHolder.value
    private val registry = registry

    override fun a(): Bundle {
        val result = Bundle()
        // Restored entries not yet consumed are kept, so an unclaimed key survives another save.
        savedState?.let { result.putAll(it) }

        for ((key, value) in handles.f().entries) {
            val provider = value.d()
            val savedState = provider.a()

            // Bundle does not override equals, so this skips only the shared EMPTY instance; a
            // handle's entry replaces a leftover one with the same key.
            if (savedState != Bundle.EMPTY) {
                result.putBundle(key, savedState)
            }
        }
        // The next ensureRestored call reads from the registry again.
        restored = false
        return result
    }

    fun consumeState(key: String): Bundle? {
        ensureRestored()
        val result = savedState?.getBundle(key)
        // Each key is handed out once, and an emptied bundle is dropped so nothing stale is saved.
        savedState?.remove(key)
        if (savedState?.isEmpty == true) {
            savedState = null
        }
        return result
    }

    fun ensureRestored() {
        if (!restored) {
            savedState = registry.b("androidx.lifecycle.internal.SavedStateHandlesProvider")
            restored = true

            // call handles getter to actually create them
            handles
        }
    }
}
