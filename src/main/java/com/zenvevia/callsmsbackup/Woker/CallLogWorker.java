package com.zenvevia.callsmsbackup.Woker;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.zenvevia.callsmsbackup.helper.BackupUtil;

public class CallLogWorker extends Worker {
    /**
     * Creates an instance of the ListenableWorker.
     *
     * @param appContext   The application {@link Context}
     * @param workerParams Parameters to setup the internal state of this worker
     */
    public CallLogWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @Override
    public @NonNull
    Result doWork() {
        // Back up the call log if the permissions are still granted.
        Log.d("WORKERRRRR", this.getClass().getSimpleName());
        // Permissions can be revoked after scheduling, so they are rechecked on every run. Success
        // is returned either way, so a denied run is not retried and the 12-hour schedule
        // continues.
        if (BackupUtil.getInstance().isCheckAllPermission(getApplicationContext(), BackupUtil.callLogs))
            BackupUtil.getInstance().loadLogs(getApplicationContext());
        else Log.e(this.getClass().getSimpleName(), "Permission is not granted");

        // Indicate whether the work finished successfully with the Result
        return Result.success();
    }
}
