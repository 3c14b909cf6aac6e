package com.zenvevia.callsmsbackup.helper;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The loading dialog shown while a backup or restore runs; one at a time.
 */
public class MyProgressDialog {
    private static ProgressDialog progressDialog;

    public static void showLoading(Context context) {
        dismiss();
        try {
            progressDialog = ProgressDialog.show(context, null, "Loading...", true);
        } catch (Exception e) {
            // The workers pass the application context, which can't show a dialog.
            e.printStackTrace();
        }
    }

    public static void dismiss() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog = null;
    }
}
