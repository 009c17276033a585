/*
 * JUnit checks of the int range helpers in RangesKtKt and of IntRange and IntProgressionIterator.
 * They cover clamping, empty and reversed ranges, equality of empty ranges, and iteration up to
 * Integer.MAX_VALUE.
 */
package range;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.Test;

public class RangesTest {

    @Test
    public void coerceInClampsAndRejectsAnEmptyRange() {
        assertEquals(10, RangesKtKt.coerceIn(15, 0, 10));
        assertEquals(0, RangesKtKt.coerceIn(-2, 0, 10));
        assertEquals(7, RangesKtKt.coerceIn(7, 0, 10));
        // A minimum of 5 above a maximum of 3 leaves no valid range, so coerceIn must throw.
        assertThrows(IllegalArgumentException.class, () -> RangesKtKt.coerceIn(4, 5, 3));
    }

    @Test
    public void untilAndDownToBuildTheirProgressions() {
        assertEquals(new IntRange(0, 2), RangesKtKt.until(0, 3));
        assertTrue(RangesKtKt.until(3, 3).isEmpty());
        // Ending at Integer.MIN_VALUE, the last element would be MIN_VALUE - 1, which overflows,
        // so the shared empty range is expected.
        assertEquals(IntRange.Companion.getEMPTY(), RangesKtKt.until(5, Integer.MIN_VALUE));
        assertEquals(5, RangesKtKt.downTo(5, 3).getFirst());
        assertEquals(3, RangesKtKt.downTo(5, 3).getLast());
        assertTrue(RangesKtKt.downTo(3, 5).isEmpty());
    }

    @Test
    public void emptyRangesAreEqualWhateverTheirBounds() {
        // Both ranges are empty because first exceeds last, so they compare equal and hash to -1
        // despite different bounds.
        assertEquals(new IntRange(5, 1), new IntRange(1, 0));
        assertEquals(-1, new IntRange(5, 1).hashCode());
        assertTrue(new IntRange(1, 3).contains(3));
        assertFalse(new IntRange(1, 3).contains(4));
        assertEquals("1..3", new IntRange(1, 3).toString());
    }

    @Test
    public void iteratorStopsAtTheEndWithoutOverflow() {
        // Stepping past MAX_VALUE would wrap to MIN_VALUE, so the iterator must stop after
        // MAX_VALUE and throw on the next call.
        IntProgressionIterator iterator = new IntProgressionIterator(Integer.MAX_VALUE - 1, Integer.MAX_VALUE, 1);
        List<Integer> values = new ArrayList<>();
        while (iterator.hasNext()) {
            values.add(iterator.nextInt());
        }
        assertEquals(List.of(Integer.MAX_VALUE - 1, Integer.MAX_VALUE), values);
        assertThrows(NoSuchElementException.class, iterator::nextInt);
        assertFalse(new IntProgressionIterator(3, 1, 1).hasNext());
    }
}
