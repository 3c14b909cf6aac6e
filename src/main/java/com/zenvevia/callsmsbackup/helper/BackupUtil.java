/*
 * BackupUtil is a lazily created singleton. It backs up today's call log and the last 24 hours of
 * SMS as JSON text files in a "Call&SmsBackup" folder on external storage, and it can write a
 * saved call log back into the system call log. The methods that use files call init first so that
 * the Storage object and the paths are set; restoreSMSLog uses them without calling init, so it
 * depends on an earlier init. Each backup path shows MyProgressDialog at the start and dismisses
 * it either in the save helper or in the no-data branch. The class also records granted
 * permissions and an enable flag in perms.txt and status.txt.
 */
package com.zenvevia.callsmsbackup.helper;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.zenvevia.callsmsbackup.model.CallLogs;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.snatik.storage.Storage;
import com.wickerlabs.logmanager.LogObject;
import com.wickerlabs.logmanager.LogsManager;

import java.io.File;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackupUtil {
    /**
     * Permission set a caller can check before a call log backup; smsLogs and allPermissions are
     * the matching sets for SMS and for everything.
     */
    public static String[] callLogs = new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG,
            Manifest.permission.WRITE_CALL_LOG, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static String[] smsLogs = new String[]{Manifest.permission.READ_SMS,
            Manifest.permission.WRITE_CALL_LOG, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static String[] allPermissions = new String[]{
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.WRITE_CALL_LOG,
            Manifest.permission.READ_SMS,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Created on the first getInstance call and shared by every caller afterwards.
     */
    private static BackupUtil INSTANCE = null;

    /**
     * The path fields and storage stay null until init runs, so a method that reads them before
     * any init call has no path to use.
     */
    private String ROOT_PATH;
    private String CALL_LOG_FILE;
    private String SMS_LOG_FILE;
    private String PERMS_FILE;
    private String STATUS_FILE;
    private Storage storage;

    private BackupUtil() {
    }

    /**
     * Static method to create instance of Singleton class
     * */
    public static BackupUtil getInstance() {
        if(INSTANCE == null){
            INSTANCE = new BackupUtil();
        }
        return(INSTANCE);
    }

    /**
     * Each call builds a new Storage and recomputes the paths, for example <external
     * dir>/Call&SmsBackup/call_logs.txt. It also makes sure the folder exists before any file is
     * written.
     */
    public void init(Context mContext) {
        storage = new Storage(mContext);
        ROOT_PATH =
                storage.getExternalStorageDirectory() + File.separator + "Call&SmsBackup";
        CALL_LOG_FILE = ROOT_PATH + File.separator + "call_logs.txt";
        SMS_LOG_FILE = ROOT_PATH + File.separator + "sms_logs.txt";
        PERMS_FILE = ROOT_PATH + File.separator + "perms.txt";
        STATUS_FILE = ROOT_PATH + File.separator + "status.txt";
        storage.createDirectory(ROOT_PATH);
    }

    public void loadLogs(Context context) {
        final LogsManager logsManager;
        init(context);
        MyProgressDialog.showLoading(context);
        logsManager = new LogsManager(context);

        List<LogObject> callLogsList = logsManager.getLogs(814);
        List<CallLogs> logs = new ArrayList<>();
        if (callLogsList != null && callLogsList.size() > 0) {
            Log.e("CALL_LOG_SIZE", "" + callLogsList.size());
            int LOGS_DATA_LIMIT = callLogsList.size();
            for (int i = 0; i < LOGS_DATA_LIMIT; i++) {
                // Keeps only calls placed on the current calendar day, as judged by
                // isDateConsidered.
                if (isDateConsidered(callLogsList.get(i).getDate())) {
                    final LogObject logObject = callLogsList.get(i);
                    final CallLogs callLogs = new CallLogs();
                    callLogs.setName(logObject.getContactName());
                    callLogs.setNumber(logObject.getNumber());
                    callLogs.setDate(logObject.getDate());
                    callLogs.setDuration(logObject.getDuration());
                    callLogs.setType(logObject.getType());
                    logs.add(callLogs);
                }
            }
        }
        if(logs.size() > 0) {
            // Reverses the entries that were kept, so the file holds them in the opposite order to
            // the one LogsManager returned.
            Collections.reverse(logs);
            Gson gson = new GsonBuilder().create();
            // The TypeToken lets Gson see the element type of the generic list when it serializes
            // it.
            Type logListType = new TypeToken<ArrayList<CallLogs>>() {
            }.getType();
            String json = gson.toJson(logs, logListType);
            // On this path the progress dialog is dismissed inside saveCallLogsToFile. The else
            // branch below must dismiss it itself, because no save happens there.
            saveCallLogsToFile(context, json);
            Log.d("LOGS_", json);
        }else{
            MyProgressDialog.dismiss();
            showToast(context, "No calls registered for today");
        }

    }

    private void showToast(Context context, String message) {
        // Any failure to show the toast is caught, so it cannot break the backup or restore flow
        // that called it.
        try {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void restoreCallLog(Context context) {
        try {
            init(context);
            MyProgressDialog.showLoading(context);
            String callLogContent = storage.readTextFile(CALL_LOG_FILE);
            Log.d("LOGS_CONTENT", callLogContent);
            // The file must hold a JSON array whose objects have the keys type, date, duration and
            // number, as written by loadLogs. A missing key or a missing file throws an exception,
            // which is handled by the catch below.
            JSONArray jsonArray = new JSONArray(callLogContent);
            ContentValues[] valueList = new ContentValues[jsonArray.length()];

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject savedEntry = jsonArray.getJSONObject(i);
                ContentValues values = new ContentValues();
                // Only the number, type, date and duration are written back; the saved contact
                // name is not restored.
                values.put(CallLog.Calls.CACHED_NUMBER_TYPE, 0);
                values.put(CallLog.Calls.TYPE, savedEntry.getString("type"));
                values.put(CallLog.Calls.DATE, savedEntry.getString("date"));
                values.put(CallLog.Calls.DURATION, savedEntry.getString("duration"));
                values.put(CallLog.Calls.NUMBER, savedEntry.getString("number"));
                valueList[i] = values;
            }
            // All rows go in with one bulkInsert, and only after the whole file has parsed. A
            // parse error therefore inserts nothing.
            context.getContentResolver()
                    .bulkInsert(CallLog.Calls.CONTENT_URI, valueList);
            MyProgressDialog.dismiss();
        } catch (Exception e) {
            MyProgressDialog.dismiss();
            showToast(context, "Call Logs could not be restored");
            e.printStackTrace();
        }
    }

    private void saveCallLogsToFile(Context context, String callLogs) {
        // The folder is created again before the write, so the save still works if the folder was
        // removed after init.
        storage.createDirectory(ROOT_PATH);
        storage.createFile(CALL_LOG_FILE, callLogs);
        MyProgressDialog.dismiss();
        showDialog(context, "Call Logs are saved to " + CALL_LOG_FILE);
    }

    private void restoreSMSLog(Context context) {
        try {
            MyProgressDialog.showLoading(context);
            String smsLogContent = storage.readTextFile(SMS_LOG_FILE);
            Log.d("LOGS_CONTENT", smsLogContent);
            JSONArray jsonArray = new JSONArray(smsLogContent);
            Uri mSmsUri;
            ContentValues[] valueList = new ContentValues[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject savedEntry = jsonArray.getJSONObject(i);
                String type = savedEntry.getString("type");
                ContentValues values = new ContentValues();
                values.put("type", "sent");
                values.put("date", savedEntry.getString("date"));
                values.put("body", "jordannnnnnn");
                values.put("address", savedEntry.getString("name"));
                valueList[i] = values;
                // Inbox is the default provider URI, so a saved type of "N/A" or any other
                // unmatched value goes to the inbox.
                mSmsUri = Telephony.Sms.Inbox.CONTENT_URI;
                switch (type) {
                    case "inbox":
                        mSmsUri = Telephony.Sms.Inbox.CONTENT_URI;
                        break;
                    case "sent":
                        mSmsUri = Telephony.Sms.Sent.CONTENT_URI;
                        break;
                    case "outbox":
                        mSmsUri = Telephony.Sms.Outbox.CONTENT_URI;
                        break;
                }
                // Rows are inserted one at a time, so the rows inserted before an exception stay
                // in the provider.
                Uri newInsert = context.getContentResolver().insert(mSmsUri, values);
                Log.d("ADD_SMS", newInsert + "");
            }
            MyProgressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showDialog(Context mContext, String message) {
        try {
            new AlertDialog.Builder(mContext)
                    .setTitle("Info")
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(android.R.string.no, null).show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public String getAllSms(Context context) {
        init(context);
        MyProgressDialog.showLoading(context);
        Cursor cur;
        long currentTime = System.currentTimeMillis();
        Log.d("CURRENT_TIME", "" + currentTime);
        // The window is 86,400,000 ms. For example, at currentTime 1,000,000,000 the query becomes
        // "date>=913600000".
        long past24Hours = currentTime - (24 * 60 * 60 * 1000);
        Log.d("PAST_24_TIME", "" + past24Hours);
        StringBuilder smsBuilder = new StringBuilder();
        String query = "date>=" + past24Hours;
        JSONArray logsArray = new JSONArray();

        // messages from the last 24 hours
        cur = context.getContentResolver().query(Telephony.Sms.CONTENT_URI, null, query, null, null);
        // An empty result goes to the else branch, which closes the cursor, dismisses the dialog
        // and writes no file.
        if (cur != null && cur.getCount() > 0) {
            DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.SHORT);
            int count = cur.getCount();
            if (cur.moveToFirst()) {
                // The loop runs exactly count times and moves the cursor forward with moveToNext
                // at its end.
                for (int i = 0; i < count; ++i) {
                    String date = cur.getString(cur.getColumnIndexOrThrow("date"));
                    String address = cur.getString(cur.getColumnIndexOrThrow("address"));
                    String body = cur.getString(cur.getColumnIndexOrThrow("body"));
                    String messageType = "N/A";
                    // Only the inbox, sent and outbox types get a label. Draft, failed, queued and
                    // unknown types keep "N/A".
                    switch (Integer.parseInt(cur.getString(cur.getColumnIndexOrThrow("type")))) {
                        case Telephony.Sms.MESSAGE_TYPE_INBOX:
                            messageType = "inbox";
                            break;
                        case Telephony.Sms.MESSAGE_TYPE_SENT:
                            messageType = "sent";
                            break;

                        case Telephony.Sms.MESSAGE_TYPE_DRAFT:
                            break;

                        case Telephony.Sms.MESSAGE_TYPE_OUTBOX:
                            messageType = "outbox";
                            break;

                        case Telephony.Sms.MESSAGE_TYPE_FAILED:
                            break;

                        case Telephony.Sms.MESSAGE_TYPE_QUEUED:
                            break;

                        default:
                            break;
                    }
                    try {
                        // The address is replaced by the contact name when one is found. If the
                        // lookup throws, the raw address is kept.
                        address = findNameByNumber(context, address);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("name", address);
                        jsonObject.put("body", body);
                        jsonObject.put("type", messageType);
                        jsonObject.put("date", date);
                        logsArray.put(jsonObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    cur.moveToNext();
                }
            }
            // The cursor is closed before the file write, which shows the save dialog.
            cur.close();
            saveSMSLogsToFile(context, logsArray.toString());
        } else {
            if (cur != null) cur.close();
            Log.e("Message", "No message to show!");
            MyProgressDialog.dismiss();
            showToast(context, "No SMS received in last 24 hours");
        }
        return smsBuilder.toString();
    }

    private String findNameByNumber(Context context, String theNumber) {
        ContentResolver contentResolver = context.getContentResolver();
        // The number is URI-encoded and appended to the PhoneLookup filter URI, so the provider
        // matches it as a phone number.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(theNumber));
        String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME};
        String selection = null;
        String selectionArgs[] = null;
        String sortOrder = null;
        Cursor phoneLookup = contentResolver.query(uri, projection, selection, selectionArgs, sortOrder);
        // A null cursor returns null rather than the number, so the caller then stores a null
        // address.
        if (phoneLookup == null) {
            return null;
        }
        String contactData = null;
        if (phoneLookup.moveToFirst()) {
            contactData = phoneLookup.getString(phoneLookup.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
        }
        if (phoneLookup != null && !phoneLookup.isClosed()) {
            phoneLookup.close();
        }
        // Falls back to the number itself when no contact matches. For example, "+15551234" with a
        // contact named Ann gives "Ann", and with no such contact it gives "+15551234".
        if (contactData == null) {
            return theNumber;
        }
        return contactData;
    }

    private void saveSMSLogsToFile(Context context, String smsLogs) {
        storage.createDirectory(ROOT_PATH);
        storage.createFile(SMS_LOG_FILE, smsLogs);
        MyProgressDialog.dismiss();
        showDialog(context, "SMS Logs are saved to " + SMS_LOG_FILE);
    }

    /**
     * Compares the year and the day of year in the device's default time zone, not the distance in
     * time. A call at 23:59 yesterday, checked at 00:01 today, gives false even though only two
     * minutes have passed.
     */
    public boolean isDateConsidered(long dt) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(dt);
        Calendar today = Calendar.getInstance();
        return today.get(Calendar.YEAR) == day.get(Calendar.YEAR)
                && today.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Stops at the first permission that is not granted; an empty array returns true.
     */
    public boolean isCheckAllPermission(Context context, String[] listOfPermission) {
        for (String permission : listOfPermission) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public boolean isCheckSinglePermission(Context context, String type) {
        int result = ContextCompat.checkSelfPermission(context, type);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Writes the granted permissions in the order of the array, joined by ", ". For example, with
     * READ_CONTACTS and READ_SMS granted the file holds "android.permission.READ_CONTACTS,
     * android.permission.READ_SMS". With none granted the file content is empty.
     */
    public void checkAndCreatePermsFile(Context context, String[] permList) {
        try {
            init(context);
            List<String> grantedList = new ArrayList<>();
            for (String perm : permList) {
                if (ContextCompat.checkSelfPermission(context, perm) == PackageManager.PERMISSION_GRANTED) {
                    grantedList.add(perm);
                }
            }
            storage.createFile(PERMS_FILE, TextUtils.join(", ", grantedList));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setEnableStatus(Context context, boolean isEnabled) {
        try {
            init(context);
            // Stores the text "true" or "false", which isDisabledStatus and getEnableStatus read
            // back.
            storage.createFile(STATUS_FILE, "" + isEnabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** True only when status.txt says false; a start with nothing saved yet is not disabled. */
    public boolean isDisabledStatus(Context context) {
        init(context);
        // Putting the constant first means a null read returns false instead of throwing.
        return "false".equalsIgnoreCase(storage.readTextFile(STATUS_FILE));
    }

    /**
     * Returns true only when status.txt reads "true" in any letter case. An empty or missing file,
     * or an exception, gives false. With no saved status, both this method and isDisabledStatus
     * return false.
     */
    public boolean getEnableStatus(Context context) {
        try {
            init(context);
            String status = storage.readTextFile(STATUS_FILE);
            if (!TextUtils.isEmpty(status)) {
                return status.equalsIgnoreCase("true");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
