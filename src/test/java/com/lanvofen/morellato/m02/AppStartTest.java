package com.lanvofen.morellato.m02;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app starts: App is created from the manifest and the launcher screen opens. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appIsCreatedAndHomeStarts() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertFalse(home.isFinishing());
        assertTrue(home.findViewById(R.id.home_content_fl).isShown());
    }
}
