package com.solbevio.view.dialog;

import android.app.Dialog;
import android.content.Context;

import com.solbevio.ui.R;

/**
 * 加载中对话框
 */
public class LoadDialog extends Dialog {

    /**
     * The dialog cannot be cancelled, so the Back key and outside touches leave it open. Only
     * dismiss() closes it.
     */
    public LoadDialog(Context context) {
        super(context);
        setContentView(R.layout.load_dialog);
        setCancelable(false);
    }

    /**
     * Makes the dialog; the caller shows and dismisses it.
     */
    public static LoadDialog getShowDialog(Context context) {
        // Each call builds a new dialog. Calling it twice gives two separate dialogs, and each
        // must be dismissed on its own.
        return new LoadDialog(context);
    }
}
