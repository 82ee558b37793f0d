/*
 * Pushes data messages into the Firebase messaging service wrapper by starting it as a service,
 * then checks what follows: notifications posted or held back, start and end alarms in
 * AlarmManager, and analytics lines in the log. Timed messages are checked by firing Robolectric's
 * alarms earliest first, then polling with real sleeps while idling the main looper until the
 * notification appears.
 */
package com.ralsadex.mibc.library.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ralsadex.mibc.library.push.fcmwrapper.FirebaseMessagingServiceWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    /**
     * Every message carries protocolVersion 1, a title and a content; fields adds the id and any
     * show times, already written as JSON members.
     */
    private static void push(String fields) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("data", "{\"protocolVersion\":1,\"title\":\"News\",\"content\":\"Hello\"," + fields + "}");
        Robolectric.buildService(FirebaseMessagingServiceWrapper.class, intent).create().startCommand(0, 1);
    }

    // A message due later is kept, shown by its start alarm and taken away by its end alarm.
    @Test
    public void timedMessageIsShownAndDismissedByItsAlarms() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Show times are current UTC millis plus the default zone's raw offset, which leaves out
        // daylight saving; the start is 60 s and the end 120 s past that.
        long now = System.currentTimeMillis() + TimeZone.getDefault().getRawOffset();
        push("\"id\":21,\"startShowTime\":" + (now + 60000) + ",\"endShowTime\":" + (now + 120000));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertNull(shadowOf(nm).getNotification(21));
        // One alarm for the start and one for the end, and no notification yet because the start
        // is a minute away.
        assertEquals(2, alarms.getScheduledAlarms().size());

        // The earliest alarm is the start one, at now + 60000, against the end's now + 120000.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Up to 100 rounds of 50 ms sleeps, about 5 s, idling the main looper each round.
        for (int i = 0; i < 100 && shadowOf(nm).getNotification(21) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotNull(shadowOf(nm).getNotification(21));
        // Only the end alarm remains; firing it must take notification 21 away.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(nm).getNotification(21));
    }

    // A message due later with no end (0, or no end field) is kept until its start alarm shows it.
    @Test
    public void messageWithAStartAndNoEndWaitsForItsStartAlarm() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis() + TimeZone.getDefault().getRawOffset();
        push("\"id\":23,\"startShowTime\":" + (now + 60000) + ",\"endShowTime\":0");
        push("\"id\":24,\"startShowTime\":" + (now + 60000));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertNull(shadowOf(nm).getNotification(23));
        assertNull(shadowOf(nm).getNotification(24));
        // Two messages give two alarms: a start alarm each and none for an end, whether
        // endShowTime is 0 or absent.
        assertEquals(2, alarms.getScheduledAlarms().size());

        for (int id = 23; id <= 24; id++) {
            // Each round fires the earliest remaining alarm; id only counts the two rounds.
            alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        }
        for (int i = 0; i < 100 && (shadowOf(nm).getNotification(23) == null || shadowOf(nm).getNotification(24) == null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotNull(shadowOf(nm).getNotification(23));
        assertNotNull(shadowOf(nm).getNotification(24));
    }

    // The push statistics (received 30, shown 40) reach EventTracker, whose analytics write them to the log.
    @Test
    public void pushEventsReachAnalyticsLog() {
        push("\"id\":22");
        boolean received = false, shown = false;
        // Nothing idles the looper here, so both events must already be logged when startCommand
        // returns.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AnalyticsLogger")) {
            // Only the received line is tied to this message, through its id 22.
            received |= item.msg.startsWith("t_push_msg ") && item.msg.contains("khdxxjg=30") && item.msg.contains("prwbs=22");
            shown |= item.msg.startsWith("t_push_msg ") && item.msg.contains("khdxxjg=40");
        }
        assertTrue(received && shown);
    }
}
