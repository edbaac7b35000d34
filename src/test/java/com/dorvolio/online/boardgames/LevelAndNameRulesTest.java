/*
 * Checks, through a launched main screen, how experience maps to levels and how usernames are
 * checked. Thresholds are read both ways: every level from 1 to 33 must map back from its own
 * threshold, and a level past 33 has none. Experience stored in the default shared preferences
 * then drives the current level, the progress value and the points for the next level.
 */
package com.dorvolio.online.boardgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LevelAndNameRulesTest {

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own fully
     * set-up activity.
     */
    private final ActivityBaseNew base = Robolectric.buildActivity(MainActivity.class).setup().get();

    @Test
    public void levelsFollowTheExperienceThresholds() {
        assertEquals(1, base.getLevelForExp(0));
        assertEquals(1, base.getLevelForExp(99));
        assertEquals(2, base.getLevelForExp(100));
        assertEquals(5, base.getLevelForExp(1499));
        assertEquals(33, base.getLevelForExp(2500000));
        for (int level = 1; level <= 33; level++) {
            assertEquals(level, base.getLevelForExp(base.getExpForLevel(level)));
        }
        // Level 34 has no threshold and gives 0, while 2,500,000 EXP already reaches the top
        // level, 33.
        assertEquals(0, base.getExpForLevel(34));

        // commit() writes at once, so the reads below see 1000 EXP. That is level 5, as 1499 is,
        // and the next level there costs 5*5+30 = 55 points.
        PreferenceManager.getDefaultSharedPreferences(base).edit().putInt("myExp", 1000).commit();
        assertEquals(5, base.getMyLevel());
        assertEquals(285, base.getLevelProgress());
        assertEquals(5 * 5 + 30, base.getPointsForNextLevel());
    }

    @Test
    public void usernameRulesRefuseByTheFirstFailingRule() {
        // The length limits are inclusive: "abc" with 3 letters and the 14-letter name both pass
        // with null, while 2 and 15 letters are refused.
        assertEquals("Username minimum 3 letters!", base.validateUsername("ab"));
        assertEquals("Username maximum 14 letters!", base.validateUsername("abcdefghijklmno"));
        assertEquals("Username not allowed", base.validateUsername("NaziKing"));
        // Each of the six characters alone, in a name of valid length, gives the same message.
        for (String bad : new String[] {"a.b", "a#b", "a/b", "a$b", "a[b", "a]b"}) {
            assertEquals("Username cannot contain / . # [ ] $", base.validateUsername(bad));
        }
        assertNull(base.validateUsername("abc"));
        assertNull(base.validateUsername("abcdefghijklmn"));
    }
}
