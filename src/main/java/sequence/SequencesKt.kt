/*
 * asSequence wraps an iterator as a once-only sequence, and constrainOnce never wraps twice.
 */
package sequence

public fun <T> Iterator<T>.asSequence(): Sequence<T> {
    return Sequence { this }.constrainOnce()
}

public fun <T> Sequence<T>.constrainOnce() : Sequence<T> {
    return if (this is ConstrainedOnceSequence<T>) this else ConstrainedOnceSequence(this)
}
