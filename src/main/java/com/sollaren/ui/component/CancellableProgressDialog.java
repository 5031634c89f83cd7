/*
 * Wraps ProgressDialog so that its own internal cancel listener is the one the dialog fires: it
 * records the cancellation, then forwards the event to whatever listener the caller set. Work that
 * ends later checks isCancelled.
 */
package com.sollaren.ui.component;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A progress dialog that remembers whether the user cancelled it, so that work finishing later
 * can leave it alone.
 */
public class CancellableProgressDialog extends ProgressDialog {

    private boolean cancelled = false;
    private DialogInterface.OnCancelListener cancelListener;

    public CancellableProgressDialog(Context context) {
        super(context);
        // super is called here because the overridden setOnCancelListener below only stores the
        // caller's listener; this inner listener is the one registered with the dialog.
        super.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                cancelled = true;
                if (cancelListener != null)
                    cancelListener.onCancel(dialog);
            }
        });
    }

    /**
     * Setting or replacing the caller's listener never removes the flag-setting listener; null
     * just means no forwarded callback.
     */
    @Override
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        cancelListener = listener;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** ProgressDialog.show's form. */
    public static CancellableProgressDialog showDialog(Context context, CharSequence title, CharSequence message,
            boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        CancellableProgressDialog dialog = new CancellableProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        // Set before show, so a cancel right after showing also reaches the caller's listener.
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }
}
