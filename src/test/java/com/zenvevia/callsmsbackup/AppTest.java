/*
 * Gives each test a Robolectric application whose content resolver sends call log, SMS and
 * contacts URIs to PhoneProvider, and the backup folder the app writes into. Subclasses grant
 * permissions and bring MainActivity up to resumed with start, seed provider rows with add,
 * inspect saved files with read, and check that no loading dialog is left up with
 * assertLoadingDismissed.
 */
package com.zenvevia.callsmsbackup;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;

import com.zenvevia.callsmsbackup.activity.MainActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import devicestub.PhoneProvider;

/** A Robolectric phone with the device stand-in, on which MainActivity starts as the app's launcher does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;
    protected ContentResolver resolver;
    protected File folder;

    @Before
    public void phone() {
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        folder = new File(Environment.getExternalStorageDirectory(), "Call&SmsBackup");
        // Registered before any activity is built, so the app's first query already reaches the
        // provider's tables.
        Robolectric.setupContentProvider(PhoneProvider.class, PhoneProvider.AUTHORITIES);
    }

    protected MainActivity start(String... granted) {
        // Grants stay on the application for the rest of the test, so a later start with fewer
        // names still holds these.
        shadowOf(app).grantPermissions(granted);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The text of a file in Call&SmsBackup, or null when there is none. */
    protected String read(String name) throws IOException {
        File file = new File(folder, name);
        return file.exists() ? new String(Files.readAllBytes(file.toPath())) : null;
    }

    /**
     * Arguments alternate column name and value, so an odd count throws on the missing value.
     * Values go in as text with nulls kept null; the provider's INTEGER columns store numeric text
     * as numbers.
     */
    protected void add(Uri uri, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            Object value = columnsAndValues[i + 1];
            values.put((String) columnsAndValues[i], value == null ? null : value.toString());
        }
        resolver.insert(uri, values);
    }

    protected void assertLoadingDismissed() {
        // Passes when no loading dialog was ever shown; otherwise each one shown must have been
        // dismissed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog) assertFalse(dialog.isShowing());
        }
    }
}
