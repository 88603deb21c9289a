/*
 * Asks a yes/no question: newInstance stores the message in the fragment arguments, onCreateDialog
 * builds an AlertDialog from them, and the OK and Cancel buttons report to the listener given
 * through setOnResultListener.
 */
package com.pellevan.inmage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class QuestionFragment extends DialogFragment {

    public interface OnResultListener {
        void onOk();
        void onCancel();
    }

    private static final String ARG_MESSAGE = "message";

    /**
     * Held only in this field, not in the arguments; both button handlers call it without a check,
     * so it must be set before a button is pressed.
     */
    private OnResultListener mOnResultListener;

    public static QuestionFragment newInstance(String message) {
        QuestionFragment dialog = new QuestionFragment();
        Bundle args = new Bundle();
        // Arguments are kept when the fragment is recreated, so the message is read back from them
        // rather than from a field.
        args.putString(ARG_MESSAGE, message);
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnResultListener(OnResultListener listener) {
        mOnResultListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getString(ARG_MESSAGE))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mOnResultListener.onOk();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Only the Cancel button calls onCancel; closing the dialog any other way
                        // calls neither method.
                        mOnResultListener.onCancel();
                    }
                })
                .create();
    }
}
