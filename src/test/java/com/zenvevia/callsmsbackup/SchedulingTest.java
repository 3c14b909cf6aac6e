/*
 * Checks how the backup switch, app start and the two backup works interact on a WorkManager whose
 * executors run each task on the calling thread, so scheduling and running finish before each
 * assertion. works reports each unique work as its state, run attempts and whether it carries its
 * name as a tag. The switch state survives restarts through status.txt, and what it schedules
 * depends on the permissions held.
 */
package com.zenvevia.callsmsbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.Telephony;
import android.support.v7.widget.SwitchCompat;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.nabinbhandari.android.permissions.PermissionsActivity;
import com.zenvevia.callsmsbackup.Woker.WorkerUtil;
import com.zenvevia.callsmsbackup.helper.BackupUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/** The switch, startWorkers and the two workers, on a WorkManager whose executors run inline. */
public class SchedulingTest extends AppTest {

    @Before
    public void inlineWorkManager() {
        // Runs each task on the caller's thread, so enqueue, cancel and any worker run complete
        // before the call returns.
        Executor inline = Runnable::run;
        Configuration configuration = new Configuration.Builder().setExecutor(inline).setTaskExecutor(inline).build();
        // setDelegate makes WorkManager.getInstance return this instance for the rest of the test.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, configuration, new WorkManagerTaskExecutor(inline), true));
    }

    @After
    public void resetWorkManager() {
        // The delegate is static; clearing it keeps later tests from reaching this test's
        // instance.
        WorkManagerImpl.setDelegate(null);
    }

    /** State and run attempts of each work under the unique name, with its tag. */
    private List<String> works(String name) throws Exception {
        // Runs what the app or WorkManager posted to the main thread before the works are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> works = new ArrayList<>();
        for (WorkInfo work : WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get()) {
            // For example, a work waiting to run with no attempts yet and tagged with its own name
            // reads "ENQUEUED 0 true".
            works.add(work.getState() + " " + work.getRunAttemptCount() + " " + work.getTags().contains(name));
        }
        return works;
    }

    private SwitchCompat startedSwitch(String... granted) {
        return start(granted).findViewById(R.id.sw_enable);
    }

    @Test
    public void startSchedulesEachBackupOnce() throws Exception {
        start(BackupUtil.allPermissions);
        // A second start still leaves one work under each unique name.
        start(BackupUtil.allPermissions);
        assertEquals(List.of("ENQUEUED 0 true"), works(WorkerUtil.TAG_CALL_LOGS));
        assertEquals(List.of("ENQUEUED 0 true"), works(WorkerUtil.TAG_SMS_LOGS));
    }

    @Test
    public void switchSchedulesCancelsAndIsRestoredAtNextStart() throws Exception {
        startedSwitch(BackupUtil.allPermissions).performClick();
        assertEquals("true", read("status.txt"));
        assertEquals(List.of("ENQUEUED 0 true"), works(WorkerUtil.TAG_CALL_LOGS));
        assertEquals(List.of("ENQUEUED 0 true"), works(WorkerUtil.TAG_SMS_LOGS));

        // No permissions passed, but grants from the first start remain; the switch comes back
        // checked from status.txt.
        SwitchCompat restarted = startedSwitch();
        assertTrue(restarted.isChecked());
        restarted.performClick();
        assertEquals("false", read("status.txt"));
        assertEquals(List.of("CANCELLED 0 true"), works(WorkerUtil.TAG_CALL_LOGS));
        assertEquals(List.of("CANCELLED 0 true"), works(WorkerUtil.TAG_SMS_LOGS));
        // A start after switching off does not schedule again; both works stay cancelled.
        assertFalse(startedSwitch().isChecked());
        assertEquals(List.of("CANCELLED 0 true"), works(WorkerUtil.TAG_CALL_LOGS));
        assertEquals(List.of("CANCELLED 0 true"), works(WorkerUtil.TAG_SMS_LOGS));
    }

    @Test
    public void switchWithoutPermissionsTurnsBackOffAndAsks() throws Exception {
        SwitchCompat enable = startedSwitch(BackupUtil.smsLogs);
        shadowOf(app).clearNextStartedActivities();
        WorkerUtil.getInstance().startSmsLogTask();  // left from an earlier session with the switch on
        // With only the SMS permissions held, turning the switch on is undone, the permission
        // screen opens and the SMS work already scheduled is cancelled; no call work is created.
        enable.performClick();
        assertFalse(enable.isChecked());
        assertEquals("false", read("status.txt"));
        assertEquals(PermissionsActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(List.of(), works(WorkerUtil.TAG_CALL_LOGS));
        assertTrue(works(WorkerUtil.TAG_SMS_LOGS).get(0).startsWith("CANCELLED"));

        // Grants persist on the application, so READ_SMS from the first start has to be withdrawn
        // for this case.
        shadowOf(app).denyPermissions(Manifest.permission.READ_SMS);
        enable = startedSwitch(BackupUtil.callLogs);
        enable.performClick();
        assertFalse(enable.isChecked());
        assertEquals("false", read("status.txt"));
        // With the call permissions held but READ_SMS missing, a call work exists and ends
        // cancelled.
        assertTrue(works(WorkerUtil.TAG_CALL_LOGS).get(0).startsWith("CANCELLED"));
    }

    @Test
    public void workersBackUpOnlyWhenPermittedAndSucceedEitherWay() throws Exception {
        add(CallLog.Calls.CONTENT_URI, "number", "111", "date", System.currentTimeMillis(), "duration", 5, "type", 1);
        add(Telephony.Sms.Inbox.CONTENT_URI, "address", "111", "body", "hi", "date", System.currentTimeMillis());

        WorkerUtil.getInstance().startCallLogTask();
        WorkerUtil.getInstance().startSmsLogTask();
        // Scheduled with no permission granted: neither file is written, yet both works stay
        // ENQUEUED rather than failing.
        assertEquals(List.of("ENQUEUED 0 true"), works(WorkerUtil.TAG_CALL_LOGS));
        assertEquals(List.of("ENQUEUED 0 true"), works(WorkerUtil.TAG_SMS_LOGS));
        assertNull(read("call_logs.txt"));
        assertNull(read("sms_logs.txt"));

        // Once a start grants everything, the works are still enqueued and both files hold the
        // rows added above.
        start(BackupUtil.allPermissions);
        assertEquals(List.of("ENQUEUED 0 true"), works(WorkerUtil.TAG_CALL_LOGS));
        assertTrue(read("call_logs.txt").contains("\"number\":\"111\""));
        assertTrue(read("sms_logs.txt").contains("\"body\":\"hi\""));
    }
}
