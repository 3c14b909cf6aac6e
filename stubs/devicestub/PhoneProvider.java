// Stand-in for the phone's call log, SMS and contacts providers, which Robolectric's device lacks.
// The launcher and the tests register it under AUTHORITIES. It keeps the rows in SQLite and answers
// the URIs and columns that BackupUtil and the LogsManager stand-in use.
package devicestub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;

public class PhoneProvider extends ContentProvider {
    public static final String AUTHORITIES = "call_log;sms;com.android.contacts";
    /** The SMS boxes (content://sms/inbox ...) at the index of their message type. */
    private static final List<String> SMS_BOXES = Arrays.asList("", "inbox", "sent", "", "outbox");
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, date INTEGER, duration INTEGER,"
                + " type INTEGER, name TEXT, numbertype INTEGER)");
        db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, address TEXT, body TEXT, type INTEGER, date INTEGER)");
        // Rows of a phone_lookup answer: a contact's name for a number.
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, number TEXT)");
        return true;
    }

    private static String table(Uri uri) {
        switch (uri.getAuthority()) {
            case "call_log": return "calls";
            case "sms": return "sms";
            default: return "contacts";
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (table(uri).equals("contacts")) {    // phone_lookup/<number>
            selection = "number=?";
            selectionArgs = new String[]{uri.getLastPathSegment()};
        }
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        values = new ContentValues(values);
        int box = table(uri).equals("sms") ? SMS_BOXES.indexOf(uri.getLastPathSegment()) : -1;
        if (box > 0) values.put("type", box);
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
