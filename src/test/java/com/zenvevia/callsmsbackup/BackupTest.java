/*
 * Drives MainActivity's call and SMS backup buttons and its call restore button against rows
 * seeded into the phone provider. It then checks the JSON left in the backup folder, the call log
 * after a restore, and the toast or dialog shown. Dates come from now and from local midnight, so
 * each cut-off is tested on both sides.
 */
package com.zenvevia.callsmsbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Telephony;

import com.zenvevia.callsmsbackup.activity.MainActivity;
import com.zenvevia.callsmsbackup.helper.BackupUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

public class BackupTest extends AppTest {
    private static final long HOUR = 60 * 60 * 1000;
    /**
     * Read once per test instance, so dates the app writes compare exactly with the expected JSON.
     */
    private final long now = System.currentTimeMillis();

    /**
     * Local midnight in the default time zone; a call at exactly this time still counts as
     * today's.
     */
    private long startOfToday() {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return today.getTimeInMillis();
    }

    /**
     * A null name leaves the call's cached name empty, and the backup then saves the number as the
     * name.
     */
    private void addCall(String number, String name, long date, int duration, int type) {
        add(CallLog.Calls.CONTENT_URI, "number", number, "name", name, "date", date, "duration", duration, "type", type);
    }

    /** The "... are saved to <path>" dialog is up and the loading dialog gone. */
    private void assertSavedDialog(String what, String name) {
        assertEquals(what + " are saved to " + new File(folder, name),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertLoadingDismissed();
    }

    @Test
    public void callBackupSavesTodaysCallsOldestFirst() throws Exception {
        long today = startOfToday();
        addCall("111", "Alice", today, 10, CallLog.Calls.INCOMING_TYPE);
        addCall("222", null, now, 20, CallLog.Calls.OUTGOING_TYPE);
        addCall("333", "Bob", today - 1000, 30, CallLog.Calls.MISSED_TYPE);
        addCall("444", "Carol", now - 7 * 24 * HOUR, 40, CallLog.Calls.INCOMING_TYPE);

        start(BackupUtil.allPermissions).findViewById(R.id.ll_set_call_backup).performClick();

        // Only the calls at midnight and now survive (one second before midnight and a week ago
        // are dropped), listed oldest first although the call log returns newest first; types 1
        // and 2 are incoming and outgoing.
        assertEquals("[{\"name\":\"Alice\",\"number\":\"111\",\"date\":" + today + ",\"duration\":10,\"type\":1},"
                + "{\"name\":\"222\",\"number\":\"222\",\"date\":" + now + ",\"duration\":20,\"type\":2}]",
                read("call_logs.txt"));
        assertSavedDialog("Call Logs", "call_logs.txt");
    }

    @Test
    public void callBackupWithEmptyLogOrNoCallTodayToastsAndWritesNothing() throws Exception {
        MainActivity activity = start(BackupUtil.allPermissions);
        activity.findViewById(R.id.ll_set_call_backup).performClick();
        assertEquals(1, ShadowToast.shownToastCount());
        assertLoadingDismissed();

        // One second before midnight is yesterday, so the log is no longer empty, yet no call
        // qualifies.
        addCall("333", "Bob", startOfToday() - 1000, 30, CallLog.Calls.MISSED_TYPE);
        activity.findViewById(R.id.ll_set_call_backup).performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("No calls registered for today", ShadowToast.getTextOfLatestToast());
        assertLoadingDismissed();
        assertNull(read("call_logs.txt"));
    }

    @Test
    public void callBackupWithoutPermissionWritesNothing() throws Exception {
        addCall("111", "Alice", now, 10, CallLog.Calls.INCOMING_TYPE);
        // Only the SMS permission set is granted, so the call backup leaves no file.
        start(BackupUtil.smsLogs).findViewById(R.id.ll_set_call_backup).performClick();
        assertNull(read("call_logs.txt"));
    }

    @Test
    public void smsBackupSavesLastDaysSmsNamedByContacts() throws Exception {
        // A phone lookup of 111 finds this display name; 222 has no contact and is saved under its
        // number.
        add(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, "display_name", "Alice", "number", "111");
        add(Telephony.Sms.Inbox.CONTENT_URI, "address", "111", "body", "old", "date", now - 72 * HOUR);
        MainActivity activity = start(BackupUtil.allPermissions);
        // Written after start because start creates the backup folder; it shows that a backup
        // finding nothing recent keeps the old file.
        Files.write(new File(folder, "sms_logs.txt").toPath(), "[previous]".getBytes());
        activity.findViewById(R.id.ll_set_sms_backup).performClick();
        assertEquals("No SMS received in last 24 hours", ShadowToast.getTextOfLatestToast());
        assertEquals("[previous]", read("sms_logs.txt"));
        assertLoadingDismissed();

        // One message per box at one, two and three hours ago; the provider stores them as types
        // 1, 2 and 4, and the backup writes the box name.
        add(Telephony.Sms.Inbox.CONTENT_URI, "address", "111", "body", "hi", "date", now - HOUR);
        add(Telephony.Sms.Sent.CONTENT_URI, "address", "222", "body", "yo", "date", now - 2 * HOUR);
        add(Telephony.Sms.Outbox.CONTENT_URI, "address", "111", "body", "later", "date", now - 3 * HOUR);
        activity.findViewById(R.id.ll_set_sms_backup).performClick();

        // The 72-hour-old message is left out, and dates are saved as strings rather than as the
        // call backup's numbers.
        assertEquals("[{\"name\":\"Alice\",\"body\":\"hi\",\"type\":\"inbox\",\"date\":\"" + (now - HOUR) + "\"},"
                + "{\"name\":\"222\",\"body\":\"yo\",\"type\":\"sent\",\"date\":\"" + (now - 2 * HOUR) + "\"},"
                + "{\"name\":\"Alice\",\"body\":\"later\",\"type\":\"outbox\",\"date\":\"" + (now - 3 * HOUR) + "\"}]",
                read("sms_logs.txt"));
        assertSavedDialog("SMS Logs", "sms_logs.txt");
    }

    @Test
    public void restorePutsSavedCallsIntoCallLog() throws Exception {
        MainActivity activity = start(BackupUtil.allPermissions);
        activity.findViewById(R.id.ll_get_call_backup).performClick();  // no backup file yet
        assertEquals("Call Logs could not be restored", ShadowToast.getTextOfLatestToast());
        assertLoadingDismissed();

        // A one-call file in the shape the call backup writes; the restored name is not checked.
        Files.write(new File(folder, "call_logs.txt").toPath(),
                "[{\"name\":\"Bob\",\"number\":\"555\",\"date\":1700000000000,\"duration\":42,\"type\":2}]".getBytes());
        activity.findViewById(R.id.ll_get_call_backup).performClick();

        // The call log started empty, so a single row means the saved call was inserted once with
        // its number, date, duration and type.
        try (Cursor calls = resolver.query(CallLog.Calls.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, calls.getCount());
            calls.moveToFirst();
            assertEquals("555", calls.getString(calls.getColumnIndexOrThrow(CallLog.Calls.NUMBER)));
            assertEquals(1700000000000L, calls.getLong(calls.getColumnIndexOrThrow(CallLog.Calls.DATE)));
            assertEquals(42, calls.getInt(calls.getColumnIndexOrThrow(CallLog.Calls.DURATION)));
            assertEquals(2, calls.getInt(calls.getColumnIndexOrThrow(CallLog.Calls.TYPE)));
        }
        assertLoadingDismissed();
    }
}
