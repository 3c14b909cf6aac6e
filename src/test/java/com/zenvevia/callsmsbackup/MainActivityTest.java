/*
 * Checks MainActivity's screen-level behaviour: the storage arc, the perms.txt record of granted
 * permissions, the permission request made when some are missing, and the SMS restore and privacy
 * policy buttons. Each test starts the activity through AppTest's helpers.
 */
package com.zenvevia.callsmsbackup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.nabinbhandari.android.permissions.PermissionsActivity;
import com.zenvevia.callsmsbackup.activity.MainActivity;
import com.zenvevia.callsmsbackup.helper.BackupUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {
    /**
     * Blocks in one GiB, so registerStats takes sizes in gigabytes; 1024³ still fits in an int.
     */
    private static final int GB = 1024 * 1024 * 1024 / ShadowStatFs.BLOCK_SIZE;

    @Test
    public void arcShowsUsedStorage() {
        // 64 GB in total with 30 free: 34 used is 53.1%, which the arc shows as 53.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 64 * GB, 30 * GB, 30 * GB);
        ArcProgress arc = start().findViewById(R.id.arc_progress);
        assertEquals(53, arc.getProgress());
    }

    @Test
    public void permsFileListsGrantedPermissionsAtStartAndOnResume() throws Exception {
        shadowOf(app).grantPermissions(BackupUtil.allPermissions);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(String.join(", ", BackupUtil.allPermissions), read("perms.txt"));

        // The file is rewritten on resume as well as at creation, so a grant withdrawn between
        // pause and resume drops READ_SMS from the list.
        shadowOf(app).denyPermissions(Manifest.permission.READ_SMS);
        controller.pause().resume();
        assertEquals("android.permission.READ_CONTACTS, android.permission.READ_CALL_LOG, "
                + "android.permission.WRITE_CALL_LOG, android.permission.WRITE_EXTERNAL_STORAGE", read("perms.txt"));
    }

    @Test
    public void missingPermissionsAreAskedAndGrantingThemWritesPermsFile() throws Exception {
        start();
        // The file exists but is empty when nothing is granted.
        assertEquals("", read("perms.txt"));
        Intent ask = shadowOf(app).getNextStartedActivity();
        // Nothing is held, so the request carries every permission the app needs.
        assertArrayEquals(BackupUtil.allPermissions, ask.getStringArrayExtra("permissions"));

        shadowOf(app).grantPermissions(BackupUtil.allPermissions);
        // The result is delivered by hand; the permission screen checks the grants actually held,
        // and the zeroed array equals PERMISSION_GRANTED for each.
        Robolectric.buildActivity(PermissionsActivity.class, ask).setup().get()
                .onRequestPermissionsResult(1, BackupUtil.allPermissions, new int[5]);
        assertEquals(String.join(", ", BackupUtil.allPermissions), read("perms.txt"));
    }

    @Test
    public void restoreSmsSaysComingSoon() {
        start(BackupUtil.allPermissions).findViewById(R.id.ll_get_sms_backup).performClick();
        assertEquals("Coming Soon...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void privacyPolicyOpensUrlOrToastsWhenNoAppCan() {
        MainActivity activity = start(BackupUtil.allPermissions);
        // Drops activities queued during start, so the next one read is the one the click opened.
        shadowOf(app).clearNextStartedActivities();
        activity.findViewById(R.id.tv_privacy_policy).performClick();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://policy.example/privacy", view.getDataString());

        // Makes Robolectric throw ActivityNotFoundException when nothing resolves an intent, which
        // the app turns into this toast.
        shadowOf(app).checkActivities(true);
        activity.findViewById(R.id.tv_privacy_policy).performClick();
        assertEquals("No application can handle this request. Please install a web browser.",
                ShadowToast.getTextOfLatestToast());
    }
}
