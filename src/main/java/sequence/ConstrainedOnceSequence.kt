/*
 * Lets iterator() be called only once: getAndSet(null) hands the wrapped sequence to exactly one
 * caller, even across threads, and every later call throws.
 */
package sequence

import java.util.concurrent.atomic.AtomicReference

internal class ConstrainedOnceSequence<T>(sequence: Sequence<T>) : Sequence<T> {
    private val sequenceRef = AtomicReference(sequence)

    override fun iterator(): Iterator<T> = (sequenceRef.getAndSet(null)
        ?: throw IllegalStateException("This sequence can be consumed only once.")).iterator()
}
