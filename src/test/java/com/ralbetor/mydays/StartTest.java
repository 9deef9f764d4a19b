/*
 * Each test first drops the cached helper singletons so the login screen sees an empty database.
 * The test then catches the intent that login fires during setup instead of letting Robolectric
 * launch it. It builds the wizard from that same intent and compares the wizard's tip text with
 * the first welcome string.
 */
package com.ralbetor.mydays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the launcher activity on a fresh database opens the setup wizard.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        // This nulls the HELPER fields of DBHelper and PeriodHelper, so ActivityLogin builds new
        // helpers instead of reusing ones that still point at an earlier test's database.
        TestSupport.resetSingletons();
    }

    @Test
    public void launcherOnEmptyDatabaseOpensTheWizard() {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        // Robolectric records the intent passed to startActivity during setup instead of starting
        // it, and getNextStartedActivity hands back that recorded intent.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ActivityFirstTime.class.getName(), next.getComponent().getClassName());
        // Building the wizard from the captured intent passes on whatever extras the login screen
        // put into it.
        ActivityFirstTime wizard = Robolectric.buildActivity(ActivityFirstTime.class, next).setup().get();
        String tip = ((TextView) wizard.findViewById(R.id.TextViewTip)).getText().toString();
        System.out.println("Started " + next.getComponent().getShortClassName() + ": " + tip);
        assertEquals(wizard.getString(R.string.welcome_0), tip);
    }
}
