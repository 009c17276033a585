package range

/**
 * Ensures that this value lies in the specified range [minimumValue]..[maximumValue].
 *
 * @return this value if it's in the range, or [minimumValue] if this value is less than [minimumValue], or
 * [maximumValue] if this value is greater than [maximumValue].
 */
public fun Int.coerceIn(minimumValue: Int, maximumValue: Int): Int {
    // Throws for an empty range, for example min 5 and max 3, and does not pick a bound.
    if (minimumValue > maximumValue) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum ${maximumValue} is less than minimum ${minimumValue}.")
    // For example, 15.coerceIn(0, 10) returns 10 and -2.coerceIn(0, 10) returns 0.
    if (this < minimumValue) return minimumValue
    if (this > maximumValue) return maximumValue
    return this
}

/**
 * Returns a progression from this value down to the specified [to] value with the step -1.
 */
public infix fun Int.downTo(to: Int): IntProgression {
    // For example, 5 downTo 3 yields 5, 4, 3. 3 downTo 5 is empty.
    return IntProgression.fromClosedRange(this, to, -1)
}

public infix fun Int.until(to: Int): IntRange {
    // to - 1 would wrap to Int.MAX_VALUE here, which would give a huge range, so this returns an
    // empty one.
    if (to <= Int.MIN_VALUE) return IntRange.EMPTY
    // The end is exclusive, so 0 until 3 is 0..2 and 3 until 3 is the empty 3..2.
    return IntRange(this, to - 1)
}

public fun maxOf(a: Int, b: Int): Int {
    // On a tie, a is returned.
    return if (a >= b) a else b
}

public fun maxOf(a: Long, b: Long): Long {
    return if (a >= b) a else b
}

public fun minOf(a: Int, b: Int): Int {
    return if (a <= b) a else b
}

public fun minOf(a: Long, b: Long): Long {
    return if (a <= b) a else b
}
