/*
 * Builds the alert and progress dialogs the screens use. onCreateDialog maps a dialog id to a new
 * dialog without showing it. The showDialog overloads turn a message or an AppError into an OK
 * dialog and show it. The privacy, ban and message builders show their dialog before returning it
 * and pass the user's choice to a listener.
 */
package com.ixvetec.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixvetec.R;
import com.ixvetec.error.AppError;
import com.ixvetec.error.ErrorCodes;
import com.ixvetec.model.beans.UserGroup;
import com.ixvetec.util.listener.OnOptionSubmitListener;
import com.ixvetec.util.listener.OnSubmitBanUserListener;

import java.util.ArrayList;

/**
 * Builds the dialogs the screens share.
 */
public class DialogHelper {

    public static final int MODAL_PROGRESS_DIALOG = 1;
    public static final int LOGIN_FIELDS_MISSING_DIALOG = 1004;

    /**
     * Id 1 is the modal progress dialog, 1004 the empty login fields; any other id that is a
     * string resource gives an OK dialog with that text.
     */
    public static Dialog onCreateDialog(Activity activity, int id) {
        // The fixed ids are checked first, so they win over any resource that happens to share the
        // number.
        if (id == MODAL_PROGRESS_DIALOG) {
            ProgressDialog progressDialog = new ProgressDialog(activity);
            progressDialog.setIndeterminate(true);
            // The dialog cannot be cancelled, so Back does not dismiss it; the screen that showed
            // it has to close it.
            progressDialog.setCancelable(false);
            progressDialog.setMessage(activity.getString(R.string.dialog_loading));
            return progressDialog;
        } else if (id == LOGIN_FIELDS_MISSING_DIALOG) {
            return buildOkDialog(activity, activity.getString(R.string.login_fields_missing));
        }
        try {
            // getResourceTypeName throws NotFoundException for a number that names no resource,
            // and the catch absorbs it. A resource of another type, such as a layout, falls
            // through to null.
            if ("string".equals(activity.getResources().getResourceTypeName(id))) {
                return buildOkDialog(activity, activity.getString(id));
            }
        } catch (Resources.NotFoundException e) {
            // not a resource id
        }
        // Null when the id matches none of the cases.
        return null;
    }

    public static void showDialog(Activity activity, String message) {
        buildOkDialog(activity, message).show();
    }

    public static void showDialog(Activity activity, AppError error) {
        String code = error.getCode();
        String message;
        // Each constant is on the left of equals, so a null code skips every branch and gets the
        // unexpected-error text.
        if (ErrorCodes.NETWORK_ERROR_CODE.equals(code)) {
            message = activity.getString(R.string.error_network);
        } else if (ErrorCodes.INVALID_API_KEY.equals(code)) {
            message = activity.getString(R.string.error_invalid_api_key);
        } else if (ErrorCodes.BADLOGIN_ERROR_CODE.equals(code) || ErrorCodes.BADLOGIN_STRIKES_ERROR_CODE.equals(code)) {
            message = activity.getString(R.string.invalid_username_password);
        } else if (ErrorCodes.NO_PERMISSON.equals(code) || ErrorCodes.NOPERMISSION_LOGGEDIN_ERROR_CODE.equals(code)) {
            message = activity.getString(R.string.error_no_permission);
        } else {
            // The raw code is passed as a format argument, so the text shows which code was not
            // recognised.
            message = activity.getString(R.string.error_unexpected, code);
        }
        showDialog(activity, message);
    }

    /**
     * Accept and decline report to the listener; links in the content respond to taps.
     */
    public static AlertDialog buildPrivacyOptionDialog(Activity activity, Spanned content, final OnOptionSubmitListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(content)
                .setCancelable(false)
                .setPositiveButton(R.string.privacy_accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onAccept();
                    }
                })
                .setNegativeButton(R.string.privacy_decline, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onDecline();
                    }
                }).create();
        // The message TextView can only be looked up after show(), because the dialog builds its
        // views then. Without a LinkMovementMethod, links in the Spanned content would not react
        // to taps.
        dialog.show();
        ((TextView) dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
        return dialog;
    }

    /**
     * A group spinner (its first entry, the prompt, is group -1) and a reason field.
     */
    public static AlertDialog buildBanUserDialog(Activity activity, final ArrayList<UserGroup> userGroups, final OnSubmitBanUserListener listener) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        Spinner spinner = new Spinner(activity);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The prompt sits at adapter index 0, which shifts every group by one: position 3 shows
        // userGroups.get(2).
        adapter.add(activity.getString(R.string.ban_user_choose_group));
        for (UserGroup userGroup : userGroups) {
            adapter.add(userGroup.getTitle());
        }
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 reports -1. The spinner also calls this for its initial selection, so
                // the listener hears -1 before the user picks anything.
                listener.onUserGroupChanged(position == 0 ? -1 : userGroups.get(position - 1).getUserGroupId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        final EditText reason = new EditText(activity);
        reason.setHint(R.string.ban_user_reason_hint);
        layout.addView(spinner);
        layout.addView(reason);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.ban_user)
                .setView(layout)
                .setPositiveButton(R.string.ban_user_submit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the reason text is sent here. The chosen group reached the listener
                        // earlier through onUserGroupChanged, so the listener must keep it.
                        listener.onSubmitReason(reason.getText().toString());
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, null)
                .create();
        dialog.show();
        return dialog;
    }

    /**
     * The listener may be null, in which case OK only dismisses the dialog.
     */
    public static AlertDialog buildMessageDialog(Activity activity, String title, String message, DialogInterface.OnClickListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_ok_button_text, listener)
                .create();
        dialog.show();
        return dialog;
    }

    /**
     * Built but not shown, so onCreateDialog can hand it to the activity, while showDialog calls
     * show() itself.
     */
    private static AlertDialog buildOkDialog(Activity activity, String message) {
        return new AlertDialog.Builder(activity)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_ok_button_text, null)
                .create();
    }
}
