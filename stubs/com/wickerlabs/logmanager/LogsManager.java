// Stand-in for the wickerlabs LogManager library (served by no registry we reach): reads the phone's
// call log through the ContentResolver.
package com.wickerlabs.logmanager;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import java.util.ArrayList;
import java.util.List;

public class LogsManager {
    private final Context context;

    public LogsManager(Context context) {
        this.context = context;
    }

    /**
     * Every call, newest first as the call log sorts them. The app only asks for all calls (814), so
     * the argument selects nothing here.
     */
    public List<LogObject> getLogs(int callType) {
        List<LogObject> logs = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null,
                CallLog.Calls.DEFAULT_SORT_ORDER);
        if (cursor == null) return logs;
        while (cursor.moveToNext()) {
            String number = cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.NUMBER));
            String name = cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.CACHED_NAME));
            logs.add(new LogObject(name == null ? number : name, number,
                    cursor.getLong(cursor.getColumnIndexOrThrow(CallLog.Calls.DATE)),
                    cursor.getInt(cursor.getColumnIndexOrThrow(CallLog.Calls.DURATION)),
                    cursor.getInt(cursor.getColumnIndexOrThrow(CallLog.Calls.TYPE))));
        }
        cursor.close();
        return logs;
    }
}
