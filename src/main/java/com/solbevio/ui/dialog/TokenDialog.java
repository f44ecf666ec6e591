/*
 * Non-cancelable notice with one confirm button whose click is supplied by the caller.
 */
package com.solbevio.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.solbevio.ui.R;

/**
 * 登录已失效的提示框, 只有一个确认按钮
 */
public class TokenDialog extends Dialog {

    public TokenDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_token);
        // 必须点确认重新登录
        setCancelable(false);
    }

    /**
     * 确认按钮的点击
     */
    public void setOnClickListener(View.OnClickListener listener) {
        // The view exists once the constructor has run setContentView; the dialog does not close
        // itself here.
        findViewById(R.id.tokenSureBto).setOnClickListener(listener);
    }

    public void showDialog() {
        // Keeps the same dialog from being shown twice.
        if (!isShowing()) {
            show();
        }
    }
}
