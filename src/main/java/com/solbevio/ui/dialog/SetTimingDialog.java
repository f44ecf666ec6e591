/*
 * Popup with hour and minute pickers that starts at the given time and reports the picked pair to
 * SetTimingCallback when confirmed; both buttons close it.
 */
package com.solbevio.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solbevio.code.listener.SetTimingCallback;
import com.solbevio.ui.R;

/**
 * 选择时间(时、分)的弹窗, 确定后回调timeResult
 */
public class SetTimingDialog extends PopupWindow implements View.OnClickListener {

    private NumberPicker hourPicker;
    private NumberPicker minutePicker;
    private Button sureBto;
    private Button cancelBto;
    private SetTimingCallback callback;

    /**
     * callback must not be null, since confirm calls it without a check.
     */
    public SetTimingDialog(Context context, int hour, int minute, String title, SetTimingCallback callback) {
        super(context);
        this.callback = callback;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_set_timing, null);
        TextView titleText = (TextView) view.findViewById(R.id.titleText);
        titleText.setText(title);
        hourPicker = (NumberPicker) view.findViewById(R.id.hourPicker);
        // The range is set before the value because NumberPicker clamps setValue into the current
        // range; an hour of 25 would show 23.
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        hourPicker.setValue(hour);
        minutePicker = (NumberPicker) view.findViewById(R.id.minutePicker);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        minutePicker.setValue(minute);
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

    @Override
    public void onClick(View v) {
        if (v == sureBto) {
            // Hour is 0 to 23 and minute 0 to 59, as the pickers limit them.
            callback.timeResult(hourPicker.getValue(), minutePicker.getValue());
        }
        // Runs for either button, so cancel closes without calling back.
        dismiss();
    }
}
