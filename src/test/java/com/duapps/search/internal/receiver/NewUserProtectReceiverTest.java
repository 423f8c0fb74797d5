/*
 * Checks new-user protection. The first getInstance after a fresh process turns protection on and
 * schedules one alarm, about 12 hours ahead, to NewUserProtectReceiver. A config with nuptime 1
 * moves that alarm, and firing it ends protection. protectAlarm scans every scheduled alarm and
 * fails unless exactly one targets the receiver.
 */
package com.duapps.search.internal.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.duapps.search.SearchTests;
import com.duapps.search.SearchSdk;
import com.duapps.search.internal.core.UserProtectManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class NewUserProtectReceiverTest {

    private static final long HOUR = 60 * 60 * 1000L;

    /** The one alarm for NewUserProtectReceiver. */
    private static ScheduledAlarm protectAlarm(ShadowAlarmManager alarms) {
        ScheduledAlarm found = null;
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // Intents with no component are skipped, so only alarms addressed to this receiver
            // class count.
            if (intent.getComponent() != null && NewUserProtectReceiver.class.getName().equals(intent.getComponent().getClassName())) {
                // A second matching alarm fails here, which proves a config change replaces the
                // alarm and does not add another.
                assertNull(found);
                found = alarm;
            }
        }
        assertNotNull(found);
        return found;
    }

    @Test
    public void theAlarmSetAtTheFirstStartEndsTheProtection() throws Exception {
        SearchTests.freshProcess();
        // Read before getInstance, so the trigger time must fall between start plus 12 hours and
        // the current time plus 12 hours.
        long start = System.currentTimeMillis();
        Application app = RuntimeEnvironment.getApplication();
        UserProtectManager protect = UserProtectManager.getInstance(app);
        assertTrue(protect.isProtected());
        assertTrue(UserProtectManager.isRunning());

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        long at = protectAlarm(alarms).getTriggerAtMs();
        assertTrue(at >= start + 12 * HOUR && at <= System.currentTimeMillis() + 12 * HOUR);

        // The config shortens the protection: the alarm moves.
        SearchSdk.setFloatSearchConfig(app, "{\"floatsearch\":{\"setitem\":true,\"fswitch\":true,\"nuptime\":1}}");
        // With nuptime 1 the alarm moves from the first start plus 12 hours to the first start
        // plus 1 hour, 11 hours earlier, so it still counts from the first start and not from the
        // time of the config.
        assertEquals(at - 11 * HOUR, protectAlarm(alarms).getTriggerAtMs());

        // The main looper is idled after the alarm fires so the broadcast reaches the receiver
        // before protection is checked.
        alarms.fireAlarm(protectAlarm(alarms));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(protect.isProtected());
        assertFalse(UserProtectManager.isRunning());
    }
}
