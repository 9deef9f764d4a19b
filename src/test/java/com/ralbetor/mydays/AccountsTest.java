package com.ralbetor.mydays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.robolectric.RuntimeEnvironment;

import com.ralbetor.mydays.Utils.DBHelper;
import com.ralbetor.mydays.data.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The setup wizard and the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    private DBHelper helper;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        helper = DBHelper.getInstance(RuntimeEnvironment.getApplication()).open();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void account(View root, String name, String pw, String again, boolean keep) {
        ((EditText) root.findViewById(R.id.EditTextCreateDialogAccount)).setText(name);
        ((EditText) root.findViewById(R.id.EditTextCreateDialogPassword)).setText(pw);
        ((EditText) root.findViewById(R.id.EditTextCreateDialogPasswordAgain)).setText(again);
        ((CheckBox) root.findViewById(R.id.CheckBoxCreateDialog)).setChecked(keep);
    }

    private static View page(ActivityFirstTime w, int i) {
        return ((ViewFlipper) w.findViewById(R.id.ViewFlipperAtStart)).getChildAt(i);
    }

    private static int shownPage(ActivityFirstTime w) {
        return ((ViewFlipper) w.findViewById(R.id.ViewFlipperAtStart)).getDisplayedChild();
    }

    private static String length(ActivityFirstTime w, int i) {
        return ((TextView) page(w, i).findViewById(R.id.TextViewPersonalLength)).getText().toString();
    }

    private static void tap(ActivityFirstTime w, int page, int id, int times) {
        for (int i = 0; i < times; i++) {
            page(w, page).findViewById(id).performClick();
        }
    }

    private static void assertCalendarStarted(Activity a, String name) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityCalendar.class.getName(), next.getComponent().getClassName());
        assertEquals(name, next.getStringExtra("name"));
    }

    private ActivityFirstTime wizardOnPage1(String name) {
        ActivityFirstTime w = Robolectric.buildActivity(ActivityFirstTime.class).setup().get();
        account(page(w, 0), name, "pw1", "pw1", true);
        click(w, R.id.ButtonAtStartNext);
        assertEquals(1, shownPage(w));
        return w;
    }

    @Test
    public void wizardCreatesTheUserWithTheChosenSettings() {
        ActivityFirstTime w = wizardOnPage1("alice");
        tap(w, 1, R.id.ButtonPersonalDayPlus, 3);
        ((CheckBox) page(w, 1).findViewById(R.id.CheckBoxPersonalAutoCaculate)).setChecked(true);
        click(w, R.id.ButtonAtStartNext);
        tap(w, 2, R.id.ButtonPersonalDayMinus, 2);
        click(w, R.id.ButtonAtStartBack);
        assertEquals(1, shownPage(w));
        click(w, R.id.ButtonAtStartNext);
        click(w, R.id.ButtonAtStartNext);
        assertEquals(3, shownPage(w));
        ((RadioButton) page(w, 3).findViewById(R.id.RadioButton01)).setChecked(true);
        click(w, R.id.ButtonAtStartNext);

        assertCalendarStarted(w, "alice");
        assertTrue(w.isFinishing());
        assertTrue(helper.validatePassword("alice", "pw1"));
        assertEquals("alice", helper.getLastLoginUserName());
        helper.SetUserName("alice");
        Settings s = helper.getSettings();
        assertEquals(31, s.getCycleLength());
        assertEquals(3, s.getPeriodLength());
        assertEquals(1, s.getAutoCycle());
        assertEquals(0, s.getAutoPeriod());
        assertEquals(0, s.getBmtType());
    }

    @Test
    public void steppersWrapAndSkipKeepsTheDefaults() {
        ActivityFirstTime w = wizardOnPage1("bob");
        tap(w, 1, R.id.ButtonPersonalDayMinus, 13);
        assertEquals("15Days", length(w, 1));
        tap(w, 1, R.id.ButtonPersonalDayMinus, 1);
        assertEquals("99Days", length(w, 1));
        tap(w, 1, R.id.ButtonPersonalDayPlus, 1);
        assertEquals("15Days", length(w, 1));
        tap(w, 2, R.id.ButtonPersonalDayPlus, 5);
        assertEquals("10Days", length(w, 2));
        tap(w, 2, R.id.ButtonPersonalDayPlus, 1);
        assertEquals("2Days", length(w, 2));
        tap(w, 2, R.id.ButtonPersonalDayMinus, 1);
        assertEquals("10Days", length(w, 2));

        ActivityFirstTime skip = wizardOnPage1("carol");
        click(skip, R.id.ButtonAtStartSkip);
        assertCalendarStarted(skip, "carol");
        helper.SetUserName("carol");
        assertEquals(28, helper.getSettings().getCycleLength());
        assertEquals(5, helper.getSettings().getPeriodLength());
    }

    @Test
    public void badAccountInputToastsAndStaysOnPage0() {
        helper.userCreater("taken", "x");
        ActivityFirstTime w = Robolectric.buildActivity(ActivityFirstTime.class).setup().get();
        Object[][] cases = {
                { "1abc", "pw", "pw", R.string.dialog_message_incorrect_accountname_form },
                { "a b", "pw", "pw", R.string.dialog_message_incorrect_accountname_form },
                { "taken", "pw", "pw", R.string.dialog_message_user_exsists },
                { "dora", "pw", "pX", R.string.dialog_message_inmatch_password },
                { "dora", "p'w", "p'w", R.string.dialog_message_incorrect_password_form },
                { "dora", "p w", "p w", R.string.dialog_message_incorrect_password_form },
        };
        for (Object[] c : cases) {
            account(page(w, 0), (String) c[0], (String) c[1], (String) c[2], false);
            click(w, R.id.ButtonAtStartNext);
            assertEquals(c[0] + "/" + c[1], w.getString((Integer) c[3]), ShadowToast.getTextOfLatestToast());
            assertEquals(0, shownPage(w));
        }
        assertFalse(helper.userExists("dora"));
        assertNull(shadowOf(w).getNextStartedActivity());
    }

    private ActivityLogin loginForm() {
        helper.userCreater("alice", "pw1");
        return Robolectric.buildActivity(ActivityLogin.class).setup().get();
    }

    @Test
    public void loginWithTheRightPasswordOpensTheCalendarAndRemembers() {
        ActivityLogin login = loginForm();
        assertNull(shadowOf(login).getNextStartedActivity());
        account(login.getWindow().getDecorView(), "alice", "pw1", "", true);
        click(login, R.id.ButtonLoginOk);
        assertCalendarStarted(login, "alice");
        assertEquals("alice", helper.getLastLoginUserName());
    }

    @Test
    public void loginRejectsAWrongPasswordAndABadName() {
        ActivityLogin login = loginForm();
        View form = login.getWindow().getDecorView();
        account(form, "alice", "nope", "", true);
        click(login, R.id.ButtonLoginOk);
        assertEquals(login.getString(R.string.alert_msg_incorrect_account_password),
                ShadowToast.getTextOfLatestToast());
        account(form, "9lives", "pw1", "", true);
        click(login, R.id.ButtonLoginOk);
        assertEquals(login.getString(R.string.dialog_message_incorrect_accountname_form),
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertEquals("", helper.getLastLoginUserName());
    }

    @Test
    public void loginCreateOpensTheWizardAndCancelCloses() {
        ActivityLogin login = loginForm();
        click(login, R.id.ButtonLoginCreate);
        assertEquals(ActivityFirstTime.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        ActivityLogin other = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        click(other, R.id.ButtonLoginCancel);
        assertTrue(other.isFinishing());
        assertNull(shadowOf(other).getNextStartedActivity());
    }

    @Test
    public void rememberedUserGoesStraightToTheCalendar() {
        helper.userCreater("alice", "pw1");
        helper.updateLastLoginUser("alice");
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        assertCalendarStarted(login, "alice");
    }
}
