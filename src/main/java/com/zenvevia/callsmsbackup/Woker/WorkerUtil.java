/*
 * Schedules and cancels the two periodic backup jobs with WorkManager: one runs CallLogWorker and
 * the other runs SmsLogWorker, each every 12 hours. Each job is enqueued as unique work under a
 * name that is also added as its tag, so the stop methods can cancel it either way. Callers reach
 * it through the lazily created single instance.
 */
package com.zenvevia.callsmsbackup.Woker;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

public class WorkerUtil {

    public static String TAG_CALL_LOGS = "call_log_task";
    public static String TAG_SMS_LOGS = "sms_log_task";
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static WorkerUtil INSTANCE = null;

    private WorkerUtil() {
    }

    public static WorkerUtil getInstance() {
        if (INSTANCE == null) INSTANCE = new WorkerUtil();
        return INSTANCE;
    }

    public void startCallLogTask() {
        try {
            PeriodicWorkRequest.Builder workRequestBuilder = new PeriodicWorkRequest.Builder(CallLogWorker.class, 12, TimeUnit.HOURS);
            workRequestBuilder.addTag(TAG_CALL_LOGS);
            // REPLACE cancels any job already enqueued under this name and schedules the new one,
            // so calling this again restarts the 12-hour period instead of adding a second job.
            WorkManager.getInstance().enqueueUniquePeriodicWork(TAG_CALL_LOGS, ExistingPeriodicWorkPolicy.REPLACE, workRequestBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopCallLogTask() {
        try {
            // Cancels by tag, then by unique name; a job enqueued by the start method carries
            // both.
            WorkManager.getInstance().cancelAllWorkByTag(TAG_CALL_LOGS);
            WorkManager.getInstance().cancelUniqueWork(TAG_CALL_LOGS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void startSmsLogTask() {
        try {
            PeriodicWorkRequest.Builder workRequestBuilder = new PeriodicWorkRequest.Builder(SmsLogWorker.class, 12, TimeUnit.HOURS);
            workRequestBuilder.addTag(TAG_SMS_LOGS);
            WorkManager.getInstance().enqueueUniquePeriodicWork(TAG_SMS_LOGS, ExistingPeriodicWorkPolicy.REPLACE, workRequestBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopSmsLogTask() {
        try {
            WorkManager.getInstance().cancelAllWorkByTag(TAG_SMS_LOGS);
            WorkManager.getInstance().cancelUniqueWork(TAG_SMS_LOGS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
