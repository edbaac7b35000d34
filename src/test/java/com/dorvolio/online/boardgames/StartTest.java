/*
 * Checks the two ways MainActivity can open, depending on whether a "myName" value is stored in
 * the default shared preferences. With no name, the screen stays open and shows the app title and
 * a header image, and its two buttons start ActivityChooseName and ActivityAccountLogin. With a
 * saved name, it starts ActivityBackground with menuItem 1 and finishes without starting anything
 * else.
 */
package com.dorvolio.online.boardgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.dorvolio.online.boardgames.account.ActivityAccountLogin;
import com.dorvolio.online3d.classic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartOffersNewAccountAndLogin() {
        // Nothing is stored in the preferences for this test, so the first-start branch is the one
        // being tested.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Board Games", ((TextView) activity.findViewById(R.id.txt_app_name)).getText().toString());
        assertNotNull(((ImageView) activity.findViewById(R.id.img_header)).getDrawable());
        assertTrue(!activity.isFinishing());

        activity.findViewById(R.id.btn_new_account).performClick();
        // getNextStartedActivity hands back the intent queued by this click, so the next assertion
        // sees only the intent from the second button.
        assertEquals(ActivityChooseName.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.btn_i_have_account).performClick();
        assertEquals(ActivityAccountLogin.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savedNameOpensTheHomeScreenAndCloses() {
        // commit() writes synchronously, so the name is already stored when setup() reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("myName", "Alice").commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ActivityBackground.class.getName(), next.getComponent().getClassName());
        // The fallback of 0 makes a missing extra fail the test instead of passing.
        assertEquals(1, next.getIntExtra("menuItem", 0));
        assertTrue(controller.get().isFinishing());
        // The home screen is the only activity started, so the queue is empty after it has been
        // taken.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
