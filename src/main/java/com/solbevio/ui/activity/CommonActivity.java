package com.solbevio.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.solbevio.ui.R;

/**
 * Base of the app's screens: a title bar (back, title, right-hand text) above the content.
 * setContentView puts the layout under the title bar; hintTitleBar hides the bar for screens
 * that draw their own.
 */
public class CommonActivity extends Activity implements View.OnClickListener {
    private View titleBar;
    private View titleBack;
    private TextView titleText;
    private TextView titleRightText;
    private ViewGroup contentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the Activity version directly, because this class's setContentView fills
        // contentLayout, which is still null here.
        super.setContentView(R.layout.common_title_layout);
        titleBar = findViewById(R.id.titleBar);
        titleBack = findViewById(R.id.titleBack);
        titleText = (TextView) findViewById(R.id.titleText);
        titleRightText = (TextView) findViewById(R.id.titleRightText);
        contentLayout = (ViewGroup) findViewById(R.id.contentLayout);
        titleBack.setOnClickListener(this);
        titleRightText.setOnClickListener(this);
    }

    /**
     * 内容放在标题栏下面
     */
    @Override
    public void setContentView(int layoutResID) {
        // Clearing first means a second call replaces the content instead of stacking another
        // layout under the title bar.
        contentLayout.removeAllViews();
        LayoutInflater.from(this).inflate(layoutResID, contentLayout, true);
    }

    /**
     * 内容和标题
     */
    public void setContentSub(int layoutResID, int titleResId) {
        setContentView(layoutResID);
        titleText.setText(titleResId);
    }

    /**
     * Shows the right-hand text of the title bar; a click on it reaches onRightTextClick.
     */
    public void setRightText(int resId) {
        titleRightText.setText(resId);
        titleRightText.setVisibility(View.VISIBLE);
    }

    /**
     * Empty hook that subclasses override to act on the right-hand text. setRightText makes that
     * text visible.
     */
    protected void onRightTextClick(View v) {
    }

    /**
     * 隐藏标题栏
     */
    public void hintTitleBar() {
        titleBar.setVisibility(View.GONE);
    }

    public void setStatusBarColor(int colorResId) {
        // Window.setStatusBarColor exists only from API 21.
        getWindow().setStatusBarColor(getResources().getColor(colorResId));
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    public void startCommonActivity(Intent intent) {
        startActivity(intent);
        // Must follow startActivity directly to replace the default transition.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    public void finishSelf() {
        finish();
    }

    /**
     * Subclasses call super.onClick first, so the title bar's own views are handled here.
     */
    @Override
    public void onClick(View v) {
        // Views are compared by identity, so only the views found in onCreate match.
        if (v == titleBack) {
            finishSelf();
        } else if (v == titleRightText) {
            onRightTextClick(v);
        }
    }
}
