/*
 * Agreement dialog fragment: the caller fills in its texts, context and callback through the
 * setters and then shows it, and onCreateDialog builds a non-cancelable alert from those fields.
 * Agree stores isAgree as true and calls the callback's onSuccess with null. Disagree opens a
 * second alert that either shows this same fragment again or finishes the activity. Leaving that
 * way stores nothing and never calls the callback.
 */
package com.zk.chameleon.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.zk.chameleon.channel.utils.PreferenceUtil;
import com.zk.chameleon.interfaces.UnionCallBack;

/**
 * The user agreement. Agree is remembered as "isAgree"; disagree asks to review it again or leave.
 */
public class ProtocolDialogV2 extends DialogFragment {
    /**
     * Used as the builder's context and, in showConfirm, cast to Activity, so it has to be an
     * Activity or disagree fails with a ClassCastException.
     */
    private Context mContext;
    /**
     * These texts are read only when onCreateDialog builds the dialog, so the setters must run
     * before show; a text still null leaves that part empty.
     */
    private String main_title;
    private String main_content;
    private String agree_button;
    private String disagree_button;
    private String confirm_content;
    private String review_button;
    private String exit_button;
    /**
     * Called only on agree, with null as the value, and without a null check, so it must be set
     * before the user can tap.
     */
    private UnionCallBack mCallBack;

    public void setContext(Context context) {
        this.mContext = context;
    }

    public void setMain_title(String main_title) {
        this.main_title = main_title;
    }

    public void setMain_content(String main_content) {
        this.main_content = main_content;
    }

    public void setAgree_button(String agree_button) {
        this.agree_button = agree_button;
    }

    public void setDisagree_button(String disagree_button) {
        this.disagree_button = disagree_button;
    }

    public void setConfirm_content(String confirm_content) {
        this.confirm_content = confirm_content;
    }

    public void setReview_button(String review_button) {
        this.review_button = review_button;
    }

    public void setExit_button(String exit_button) {
        this.exit_button = exit_button;
    }

    public void setCallBack(UnionCallBack callBack) {
        this.mCallBack = callBack;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Not cancelable, so back or a tap outside cannot dismiss it; the user has to choose one
        // of the two buttons.
        setCancelable(false);
        return new AlertDialog.Builder(mContext)
                .setTitle(main_title)
                .setMessage(main_content)
                .setPositiveButton(agree_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is written before the callback runs, so code reached from
                        // onSuccess already reads isAgree as true.
                        PreferenceUtil.putBoolean(mContext, "isAgree", true);
                        mCallBack.onSuccess(null);
                    }
                })
                .setNegativeButton(disagree_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showConfirm();
                    }
                })
                .create();
    }

    /**
     * The confirm is a plain AlertDialog on the activity, not part of this fragment, and is also
     * non-cancelable, so it ends only through review or exit.
     */
    private void showConfirm() {
        final Activity activity = (Activity) mContext;
        new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setMessage(confirm_content)
                .setPositiveButton(review_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Shows this same fragment again under the tag ProtocolDialog, so
                        // onCreateDialog rebuilds the agreement from the fields set earlier.
                        show(activity.getFragmentManager(), "ProtocolDialog");
                    }
                })
                .setNegativeButton(exit_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Besides agree, this is the only way out: the activity ends, isAgree
                        // stays unset and the next launch asks again.
                        activity.finish();
                    }
                })
                .show();
    }
}
