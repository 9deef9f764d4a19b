package com.ralbetor.mydays;

import java.lang.reflect.Field;

import com.ralbetor.mydays.Utils.DBHelper;
import com.ralbetor.mydays.Utils.PeriodHelper;

import org.robolectric.RuntimeEnvironment;

/**
 * The DBHelper and PeriodHelper singletons outlive a test in the Robolectric sandbox; each test
 * starts from fresh ones on its own fresh database.
 */
public class TestSupport {

    public static void resetSingletons() throws Exception {
        for (Class<?> c : new Class<?>[] { DBHelper.class, PeriodHelper.class }) {
            Field f = c.getDeclaredField("HELPER");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** Fresh singletons and the user "anna" (Celsius), opened as ActivityLogin would. */
    public static DBHelper anna() throws Exception {
        resetSingletons();
        DBHelper db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
        db.open();
        db.userCreater("anna", "pw");
        db.SetUserName("anna");
        return db;
    }
}
