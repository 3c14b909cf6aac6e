/*
 * Main screen: it shows how full external storage is, asks for the backup permissions, and lets
 * the user run a call-log or SMS backup now, restore the call log, or turn the periodic backup
 * jobs on and off with a switch. The switch state is stored through BackupUtil's enable status and
 * read back at start. Turning the switch on starts the WorkerUtil jobs only when the matching
 * permissions are held, and turning it off cancels both and stores false. The isListener flag is
 * shared between the switch listener and uncheckSetupFeature, so that unchecking in code does not
 * re-run the listener.
 */
package com.zenvevia.callsmsbackup.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StatFs;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenvevia.callsmsbackup.R;
import com.zenvevia.callsmsbackup.Woker.WorkerUtil;
import com.zenvevia.callsmsbackup.helper.BackupUtil;
import com.github.lzyzsd.circleprogress.ArcProgress;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;
import com.snatik.storage.Storage;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout llBottomContainer, llSetSmsBackup, llSetCallBackup, llGetSmsBackup, llGetCallBackup;
    private ArcProgress arcProgress;
    private SwitchCompat switchCompat;
    /**
     * False only while uncheckSetupFeature sets the switch itself.
     */
    private boolean isListener = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // initView must run first, because the next calls use arcProgress and switchCompat, which
        // it assigns.
        initView();
        getExternalStoragePercentage();
        askAllPermissions();
        // Runs after the listener is installed with isListener true, so restoring the switch from
        // off to on fires the handler and starts the jobs whose permissions are held. If the
        // switch already matches the stored state, nothing fires.
        getStatusOfEnableSwitch();

        findViewById(R.id.tv_privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openWebPage(MainActivity.this,"https://policy.example/privacy");
            }
        });
    }

    private void getStatusOfEnableSwitch() {
        switchCompat.setChecked(BackupUtil.getInstance().getEnableStatus(this));
    }

    private void askAllPermissions() {
        // The null arguments leave the rationale and options to the library, and only onGranted is
        // overridden. A denial therefore starts no jobs and skips the permission-file check here.
        Permissions.check(this, BackupUtil.allPermissions, null, null, new PermissionHandler() {
            @Override
            public void onGranted() {
                // A switch that the user turned off keeps both tasks off at the next start.
                if (!BackupUtil.getInstance().isDisabledStatus(MainActivity.this)) startWorkers();
                BackupUtil.getInstance().checkAndCreatePermsFile(MainActivity.this, BackupUtil.allPermissions);
            }
        });
    }

    /**
     * Opens the URL in whatever app handles ACTION_VIEW; if none is installed, the exception is
     * caught and a toast asks for a browser.
     */
    public static void openWebPage(Context context, String url) {
        try {
            Uri webpage = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(context, "No application can handle this request. Please install a web browser.",  Toast.LENGTH_LONG).show();
            anfe.printStackTrace();
        }
    }

    /**
     * Each job starts only if its own permission group is held, so one can run without the other.
     */
    private void startWorkers() {
        if (BackupUtil.getInstance().isCheckAllPermission(this, BackupUtil.callLogs))
            WorkerUtil.getInstance().startCallLogTask();
        if (BackupUtil.getInstance().isCheckAllPermission(this, BackupUtil.smsLogs))
            WorkerUtil.getInstance().startSmsLogTask();
    }

    private void stopWorkers() {
        WorkerUtil.getInstance().stopCallLogTask();
        WorkerUtil.getInstance().stopSmsLogTask();
        // Stores the off state, which onCreate reads back into the switch.
        BackupUtil.getInstance().setEnableStatus(this, false);
    }

    private void getExternalStoragePercentage() {
        Storage storage = new Storage(this);
        long available = new StatFs(storage.getExternalStorageDirectory()).getAvailableBytes();
        long total = new StatFs(storage.getExternalStorageDirectory()).getTotalBytes();

        // Rounds the free share to the nearest whole percent: 30 of 120 GB gives 25.0 + 0.5 =
        // 25.5, cast to 25, and the arc then shows the used share, 100 - 25 = 75.
        int percentage = (int) ((available * 100.0 / total) + 0.5);

        Log.d("SIZE", "AVAILABLE = " + available);
        Log.d("SIZE", "TOTAL = " + total);
        Log.d("SIZE", "PERCENTAGE = " + percentage);

        arcProgress.setProgress(100 - percentage);
    }

    private void initView() {
        arcProgress = findViewById(R.id.arc_progress);
        llBottomContainer = findViewById(R.id.ll_bottom_container);
        llSetSmsBackup = findViewById(R.id.ll_set_sms_backup);
        llSetCallBackup = findViewById(R.id.ll_set_call_backup);
        llGetSmsBackup = findViewById(R.id.ll_get_sms_backup);
        llGetCallBackup = findViewById(R.id.ll_get_call_backup);
        switchCompat = findViewById(R.id.sw_enable);

        llSetSmsBackup.setOnClickListener(this);
        llGetSmsBackup.setOnClickListener(this);
        llSetCallBackup.setOnClickListener(this);
        llGetCallBackup.setOnClickListener(this);
        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // uncheckSetupFeature clears this flag around its own setChecked(false), so
                // turning the switch off in code does not re-enter this handler; it runs
                // stopWorkers itself.
                if (!isListener) return;
                if (isChecked) {
                    // Enabling needs both groups. If call-log permission is missing, the request
                    // is made and the switch is reset before anything starts. If it is held but
                    // SMS is not, the call-log job just started is cancelled again by
                    // uncheckSetupFeature's stopWorkers.
                    if (BackupUtil.getInstance().isCheckAllPermission(MainActivity.this, BackupUtil.callLogs)) {
                        WorkerUtil.getInstance().startCallLogTask();
                        BackupUtil.getInstance().setEnableStatus(MainActivity.this,isChecked);
                    } else {
                        askAllPermissions();
                        uncheckSetupFeature();
                        return;
                    }
                    if (BackupUtil.getInstance().isCheckAllPermission(MainActivity.this, BackupUtil.smsLogs)) {
                        WorkerUtil.getInstance().startSmsLogTask();
                        BackupUtil.getInstance().setEnableStatus(MainActivity.this,isChecked);
                        // startWorkers re-checks each group and enqueues both jobs again; with
                        // REPLACE, each name still keeps a single scheduled job.
                        startWorkers();
                    } else {
                        askAllPermissions();
                        uncheckSetupFeature();
                        return;
                    }
                } else stopWorkers();

            }
        });
    }

    private void uncheckSetupFeature(){
        // Turn the switch off without triggering the checked-change listener, and stop both tasks
        // as turning it off does.
        isListener = false;
        switchCompat.setChecked(false);
        isListener = true;
        // Also stores the disabled status, so the switch starts off next time.
        stopWorkers();
    }

    @Override
    public void onClick(View view) {

        // Each backup or restore action first asks for its permission group and runs only from
        // onGranted; the SMS restore row only shows a toast.
        switch (view.getId()) {
            case R.id.ll_set_sms_backup:
                Permissions.check(this, BackupUtil.smsLogs, null, null, new PermissionHandler() {
                    @Override
                    public void onGranted() {
                        setSmsBackup();
                    }
                });

                break;
            case R.id.ll_set_call_backup:
                Permissions.check(this, BackupUtil.callLogs, null, null, new PermissionHandler() {
                    @Override
                    public void onGranted() {
                        setCallBackup();
                    }
                });
                break;
            case R.id.ll_get_sms_backup:
                Toast.makeText(this, "Coming Soon...", Toast.LENGTH_SHORT).show();
                break;
            case R.id.ll_get_call_backup:
                Permissions.check(this, BackupUtil.callLogs, null, null, new PermissionHandler() {
                    @Override
                    public void onGranted() {
                        BackupUtil.getInstance().restoreCallLog(MainActivity.this);
                    }
                });
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the permission-file check each time the screen resumes, not only after the grant
        // in askAllPermissions.
        BackupUtil.getInstance().checkAndCreatePermsFile(MainActivity.this, BackupUtil.allPermissions);
    }


    private void setSmsBackup() {
        // Checks again even though onGranted led here; on failure the user sees a toast and no SMS
        // backup runs.
        if (BackupUtil.getInstance().isCheckAllPermission(this, BackupUtil.smsLogs)) {
            BackupUtil.getInstance().getAllSms(this);
        } else {
            Toast.makeText(this, "Permission denied, please allow SMS permission", Toast.LENGTH_SHORT).show();
            Log.e(this.getClass().getSimpleName(), "Permission is not granted");
        }
    }

    private void setCallBackup() {
        // Same guard for the call log: without the permission group, a toast is shown and loadLogs
        // is not called.
        if (BackupUtil.getInstance().isCheckAllPermission(this, BackupUtil.callLogs)) {
            BackupUtil.getInstance().loadLogs(this);
        } else {
            Toast.makeText(this, "Permission denied, please allow CALL & CONTACT permission", Toast.LENGTH_SHORT).show();
            Log.e(this.getClass().getSimpleName(), "Permission is not granted");
        }
    }
}
