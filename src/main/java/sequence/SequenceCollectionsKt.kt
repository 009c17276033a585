/*
 * Turns a sequence into an Iterable or a collection. toList and toMutableList both drain it into a
 * new ArrayList through toCollection, and toList then copies that into a read-only List.
 */
package sequence

public fun <T> Sequence<T>.asIterable(): Iterable<T> {
    return object : Iterable<T> {
        override fun iterator() = this@asIterable.iterator()
    }
}

public fun <T, C : MutableCollection<in T>> Sequence<T>.toCollection(destination: C): C {
    for (item in this) {
        destination.add(item)
    }
    return destination
}

public fun <T> Sequence<T>.toList(): List<T> {
    return this.toMutableList().toList()
}

public fun <T> Sequence<T>.toMutableList(): MutableList<T> {
    return toCollection(ArrayList<T>())
}
