/*
 * Shows a warning dialog about data use before opening a link outside the app, then closes itself.
 * onCreate passes the "url" extra into DataConsumptionDialog as a fragment argument and registers
 * HomeKeyReceiver. The dialog opens the link from its positive button, and every way the dialog
 * goes away (a button, back, or a touch outside) ends the activity. A home key press, seen through
 * the close-system-dialogs broadcast, also ends it. The receiver is registered in onCreate and
 * unregistered in onDestroy, so those two calls must stay paired.
 */
package com.ralsadex.mibc.library.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Window;

public class DataConsumptionActivity extends FragmentActivity {

    /**
     * Created with the activity so that the same instance is registered in onCreate and
     * unregistered in onDestroy.
     */
    private HomeKeyReceiver homeKeyReceiver;

    public DataConsumptionActivity() {
        homeKeyReceiver = new HomeKeyReceiver();
    }

    @Override
    public void finish() {
        super.finish();
        // The fade runs after super.finish, so it replaces the default exit transition on every
        // finish path, including those started by the dialog and by the receiver.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        if (savedInstanceState == null) {
            DataConsumptionDialog dataConsumptionDialog = new DataConsumptionDialog();
            Bundle arguments = new Bundle();
            arguments.putString("url", url);
            dataConsumptionDialog.setArguments(arguments);
            dataConsumptionDialog.show(getSupportFragmentManager(), "abc");
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeKeyReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(homeKeyReceiver);
    }


    /**
     * Static so that the fragment manager can recreate it on its own. It reads the link only from
     * its arguments and never from the activity's fields.
     */
    public static class DataConsumptionDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Context context = getContext();
            AlertDialog.Builder builder;
            // API levels 21 to 24 get the Material dialog theme explicitly; every other level uses
            // the default dialog theme of the activity.
            switch (Build.VERSION.SDK_INT) {
                case Build.VERSION_CODES.LOLLIPOP:
                case Build.VERSION_CODES.LOLLIPOP_MR1:
                case Build.VERSION_CODES.M:
                case Build.VERSION_CODES.N:
                    builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Dialog);
                    break;
                default:
                    builder = new AlertDialog.Builder(getActivity());
                    break;
            }

            // Both strings are looked up by name at run time in the host package, so the host app
            // must define these resources.
            int dataConsumptionWarningMessageId = context.getResources().getIdentifier("tclpush_data_consumption_warning", "string", context.getPackageName());
            int stillOpenButtonTextId = context.getResources().getIdentifier("tclpush_still_open", "string", context.getPackageName());
            builder.setTitle("").setMessage(dataConsumptionWarningMessageId).setNegativeButton(android.R.string.cancel, null).setPositiveButton(stillOpenButtonTextId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String url = getArguments().getString("url", "");
                    Uri uri = Uri.parse(url);
                    if (TextUtils.isEmpty(uri.getScheme())) {
                        uri = Uri.parse("http://" + url);
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });

            final AlertDialog dialog = builder.create();
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A touch outside the dialog counts as a cancel, which ends the activity through
            // onCancel.
            dialog.setCanceledOnTouchOutside(true);

            return dialog;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            // A cancel is followed by a dismiss, so finishing here makes the isFinishing check in
            // onDismiss skip a second finish.
            if (getActivity() != null)
                getActivity().finish();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // Reached after a button press or after onCancel. The isFinishing check keeps the
            // activity from being finished twice.
            if (getActivity() != null && !getActivity().isFinishing())
                getActivity().finish();
        }
    }

    private class HomeKeyReceiver extends BroadcastReceiver {

        static final String SYSTEM_REASON = "reason";
        static final String SYSTEM_HOME_KEY = "homekey"; // home key


        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                // Broadcasts without a reason extra are ignored. Only the home key reason closes
                // the activity; other reasons leave the dialog open.
                if (reason == null) {
                    return;
                }
                // Home key
                if (reason.equals(SYSTEM_HOME_KEY)) {
                    finish();
                }
            }
        }
    }
}
