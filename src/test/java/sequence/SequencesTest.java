/*
 * JUnit checks of sequence helpers. A sequence over a single iterator may be walked only once,
 * while a lambda sequence hands out a fresh iterator on every call.
 */
package sequence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.List;

import kotlin.sequences.Sequence;

import org.junit.Test;

public class SequencesTest {

    @Test
    public void iteratorSequenceCollectsOnceInOrder() {
        Sequence<String> words = SequencesKtKt.asSequence(List.of("big", "large", "huge").iterator());
        assertEquals(List.of("big", "large", "huge"), SequenceCollectionsKtKt.toList(words));
        // The list iterator is already used up, so a second walk must fail rather than yield
        // nothing.
        assertThrows(IllegalStateException.class, words::iterator);
        assertSame(words, SequencesKtKt.constrainOnce(words));
    }

    @Test
    public void collectionHelpersFillTheirDestination() {
        Sequence<Integer> numbers = () -> List.of(1, 2, 3).iterator();
        List<Integer> destination = new ArrayList<>(List.of(0));
        // toCollection appends after the existing 0 and returns the same list.
        assertSame(destination, SequenceCollectionsKtKt.toCollection(numbers, destination));
        assertEquals(List.of(0, 1, 2, 3), destination);
        Iterable<Integer> iterable = SequenceCollectionsKtKt.asIterable(numbers);
        // Each iterator() call restarts the lambda's list, so both reads give 1.
        assertEquals(1, (int) iterable.iterator().next());
        assertEquals(1, (int) iterable.iterator().next());
        assertEquals(List.of(), SequenceCollectionsKtKt.toList(() -> List.<Integer>of().iterator()));
    }
}
