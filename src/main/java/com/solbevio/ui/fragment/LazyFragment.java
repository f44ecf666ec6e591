/*
 * Base fragment giving each screen the shared title-bar layout without its back button, plus a
 * lazily created loading dialog and toasts bound to the host activity.
 */
package com.solbevio.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.solbevio.ui.R;
import com.solbevio.view.dialog.LoadDialog;

/**
 * Base of the main screen's fragments: a title bar above the content; the content and title are
 * set by setContentSub once the activity is created.
 */
public class LazyFragment extends Fragment {
    protected View mParentView;
    protected Activity instance;
    private LoadDialog mLoadDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in instance for the helpers below, which rely on onCreateView having run.
        instance = getActivity();
        mParentView = inflater.inflate(R.layout.common_title_layout, container, false);
        // 主页面的碎片没有返回
        mParentView.findViewById(R.id.titleBack).setVisibility(View.GONE);
        return mParentView;
    }

    public void setContentSub(int layoutResID, int titleResId) {
        // Needs mParentView, so call it only after onCreateView; each call replaces the previous
        // content.
        ViewGroup contentLayout = (ViewGroup) mParentView.findViewById(R.id.contentLayout);
        contentLayout.removeAllViews();
        LayoutInflater.from(instance).inflate(layoutResID, contentLayout, true);
        ((TextView) mParentView.findViewById(R.id.titleText)).setText(titleResId);
    }

    public void showLoadDialog() {
        // One LoadDialog is created on first use and reused after that.
        if (mLoadDialog == null) {
            mLoadDialog = LoadDialog.getShowDialog(instance);
        }
        mLoadDialog.show();
    }

    public void dissmissLoadDialog() {
        // Does nothing if the dialog was never created or is already hidden.
        if (mLoadDialog != null && mLoadDialog.isShowing()) {
            mLoadDialog.dismiss();
        }
    }

    public void showToast(String msg) {
        Toast.makeText(instance, msg, Toast.LENGTH_SHORT).show();
    }
}
