/*
 * Checks AppUtils helpers: spelling conversion, turning search text into a SQL LIKE pattern,
 * naming word type codes, the rotating daily word group kept in the save_group pref, and the delay
 * until the next ten o'clock. Only the group test touches the dictionary, so only it starts the
 * main screen first to have the default Realm in place.
 */
package app.util;

import static com.elratra.app.pocketthesaurus.AppDriver.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.elratra.app.pocketthesaurus.model.WordGroup;
import com.elratra.app.pocketthesaurus.util.AppConstantsG;

import io.realm.Realm;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void britishSpellingTakesTheFirstRuleThatMatches() {
        // Despite its name, toBritishSpelling is expected to map -ise forms to -ize and drop the u
        // from -our. For "favourises" only the first matching rule applies, so "favour" keeps its
        // u. A word matching no rule, such as "happy", gives null.
        assertEquals("organization", AppUtils.toBritishSpelling("organisation"));
        assertEquals("realizing", AppUtils.toBritishSpelling("realising"));
        assertEquals("analyzer", AppUtils.toBritishSpelling("analyser"));
        assertEquals("color", AppUtils.toBritishSpelling("colour"));
        assertEquals("favourizes", AppUtils.toBritishSpelling("favourises"));
        assertNull(AppUtils.toBritishSpelling("happy"));
    }

    @Test
    public void searchTextBecomesALikePatternAndTypeCodesNames() {
        // Surrounding spaces are trimmed, * becomes % and ? becomes _, so " col*r? " gives
        // "col%r_".
        assertEquals("col%r_", AppUtils.toSqlLikePattern(" col*r? "));
        assertEquals("adverb", AppUtils.getWordTypeName((byte) 1));
        assertEquals("noun, adjective", AppUtils.getWordTypeName((byte) 7));
        // A code with no name gives an empty string, not null.
        assertEquals("", AppUtils.getWordTypeName((byte) 14));
    }

    @Test
    public void dayGroupsRunFromOneTo182AndStartOver() throws Exception {
        startMain();
        Realm realm = Realm.getDefaultInstance();
        // A stored 183 (past the last group) and a stored 0 both wrap to group 1. In each case the
        // picked word's id is in AppConstantsG.G1 and the pref moves on to 2.
        for (int stored : new int[]{183, 0}) {
            AppUtils.putIntPref(app, "save_group", stored);
            WordGroup word = AppUtils.pickGroupWord(app, realm);
            assertTrue(Arrays.stream(AppConstantsG.G1).anyMatch(id -> id == word.getId()));
            assertEquals(2, AppUtils.getIntPref(app, "save_group"));
        }
        realm.close();
    }

    @Test
    public void nextTenInTheMorningIsWithinADay() {
        // Only the bounds are checked, from just after zero up to one full day, because the clock
        // is not faked and the exact value depends on when the test runs.
        long wait = AppUtils.millisUntilNextTenAm();
        assertTrue(wait > 0 && wait <= 24 * 60 * 60 * 1000L);
    }
}
