/*
 * Walks the progression first, first+step, and so on up to and including end, which steps must hit
 * exactly; for example, 1, 3 and 7 give 1, 4, 7.
 */
package range

import java.util.NoSuchElementException

class IntProgressionIterator(first: Int, private val end: Int, private val step: Int) : IntIterator() {
    private var pending: Boolean = if (step > 0) first <= end else first >= end
    private var next: Int = if (pending) first else end

    override fun hasNext(): Boolean {
        return pending
    }

    override fun nextInt(): Int {
        val value = next
        // Returning end clears pending, so a further call throws.
        if (value == end) {
            if (!pending)
                throw NoSuchElementException()
            pending = false
        } else {
            next += step
        }
        return value
    }
}
