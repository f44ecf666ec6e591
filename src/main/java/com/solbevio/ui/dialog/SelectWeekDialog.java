/*
 * Popup that builds one check box per weekday in code and, on confirm, hands the ticked labels to
 * WeekSelectChangeListener; either button closes it.
 */
package com.solbevio.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.solbevio.code.listener.WeekSelectChangeListener;
import com.solbevio.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义重复: 选择星期几的弹窗, 确定后回调选中的星期文字
 */
public class SelectWeekDialog extends PopupWindow implements View.OnClickListener {

    /**
     * 周一到周日, timingWeekday为周日
     */
    private static final int[] WEEK_DAYS = {R.string.timingMonday, R.string.timingTuesday, R.string.timingWednesday,
            R.string.timingThursday, R.string.timingFriday, R.string.timingSaturday, R.string.timingWeekday};

    private List<CheckBox> dayBoxes = new ArrayList<CheckBox>();
    private Button sureBto;
    private Button cancelBto;
    private WeekSelectChangeListener weekChangeListener;

    public SelectWeekDialog(Context context) {
        super(context);
        // Inflated with no parent, since the popup holds the view through setContentView.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_select_week, null);
        LinearLayout weekLayout = (LinearLayout) view.findViewById(R.id.weekLayout);
        // Boxes are added in WEEK_DAYS order, Monday first, and dayBoxes keeps the same order.
        for (int day : WEEK_DAYS) {
            // Each new dialog starts with every box unticked, so an earlier choice is not shown
            // again.
            CheckBox dayBox = new CheckBox(context);
            dayBox.setText(day);
            weekLayout.addView(dayBox);
            dayBoxes.add(dayBox);
        }
        sureBto = (Button) view.findViewById(R.id.sureBto);
        cancelBto = (Button) view.findViewById(R.id.cancelBto);
        sureBto.setOnClickListener(this);
        cancelBto.setOnClickListener(this);

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 点外面或返回键关闭
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public void setWeekChangeListener(WeekSelectChangeListener weekChangeListener) {
        this.weekChangeListener = weekChangeListener;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, confirm acts like cancel.
        if (v == sureBto && weekChangeListener != null) {
            List<String> week = new ArrayList<String>();
            // The list follows box order, not the order of ticking, and holds the shown labels
            // rather than indexes; with nothing ticked the listener gets an empty list.
            for (CheckBox dayBox : dayBoxes) {
                if (dayBox.isChecked()) {
                    week.add(dayBox.getText().toString());
                }
            }
            weekChangeListener.onChanged(week);
        }
        // Reached for both buttons, so cancel simply closes without a callback.
        dismiss();
    }
}
