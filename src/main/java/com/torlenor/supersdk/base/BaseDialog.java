/*
 * Dialog base that keeps the showing activity in two fields, context and hostActivity, both set to
 * that same activity at construction.
 */
package com.torlenor.supersdk.base;

import android.app.Activity;
import android.app.Dialog;

/** Base of the SDK's dialogs: keeps the activity that shows them. */
public class BaseDialog extends Dialog {

    protected Activity context;
    protected Activity hostActivity;

    public BaseDialog(Activity activity, int theme) {
        super(activity, theme);
        context = activity;
        hostActivity = activity;
    }
}
