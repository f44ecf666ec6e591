/*
 * Builds the rows of a timer list. When the list is empty it shows one placeholder row, and
 * tapping it calls the listener's onAdd. Otherwise each TimerSetting gets its own swipeable row
 * with an open or close label, the time, a repeat description, an on/off toggle and a delete
 * button. Toggle changes and deletes go to the TimerListener with the timer's indexId, and they
 * are dropped while no listener is set. The swipe delegates share mOpenedSil and index, so opening
 * one row closes the rest.
 */
package com.solbevio.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import solbevio.wifiplug.lib.model.ControlCmdEnum;
import solbevio.wifiplug.lib.model.TimerSetting;
import solbevio.wifiplug.lib.model.TimerSettingParser;

import cn.bingoogolapple.swipeitemlayout.BGASwipeItemLayout;

import com.solbevio.code.listener.TimerListener;
import com.solbevio.code.util.StandardUtil;
import com.solbevio.ui.R;
import com.solbevio.view.text.CustomTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TimingListAdapter extends BaseAdapter implements
        View.OnClickListener {

    private Context context;
    private List<TimerSetting> timingEntities;
    /**
     * Swipe rows that have reported opening since the last clear;
     * closeOpenedSwipeItemLayoutWithAnim closes and empties them.
     */
    private List<BGASwipeItemLayout> mOpenedSil = new ArrayList<>();
    private TimerListener timerListener;
    /**
     * Position of the row opened most recently; it starts at 0, so row 0 is the only row not
     * closed on first layout.
     */
    private int index;
    private class ViewHolder {
    }
    public void setTimerRemoveListener(TimerListener timerListener) {
        this.timerListener = timerListener;
    }


    public TimingListAdapter(Context context) {
        this.context = context;
        timingEntities = new ArrayList<TimerSetting>();
    }

    /**
     * Keeps the caller's list reference, so it must not be null because getCount calls size on it.
     */
    public void setData(List<TimerSetting> tempData) {
        this.timingEntities = tempData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // An empty list still yields one row, the add placeholder, so position 0 then has no timer
        // behind it.
        return timingEntities.size() == 0 ? 1 : timingEntities.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are built directly from timingEntities in getView, so no item object is exposed
        // here.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View converView, ViewGroup parent) {
        View view;
        if (timingEntities.size() == 0) {
            view = LayoutInflater.from(context).inflate(
                    R.layout.timing_list_timing_layout, parent, false);
            LinearLayout timingLayout = (LinearLayout) view
                    .findViewById(R.id.timingLayout);
            timingLayout.setOnClickListener(this);
        } else {

            final TimerSetting entity = timingEntities.get(position);
            view =       LayoutInflater.from(context).inflate(
                    R.layout.timing_list_item, parent, false);
            CustomTextView timedelete = (CustomTextView) view.findViewById(R.id.timedelete);
            final CustomTextView stateText = (CustomTextView) view
                    .findViewById(R.id.stateText);
            final ToggleButton stateBto = (ToggleButton) view
                    .findViewById(R.id.stateBto);
            stateBto.setChecked(entity.isOpen);
            // The listener is attached after the initial setChecked, so setting the starting state
            // does not report a change.
            stateBto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (timerListener != null) {
                        timerListener.switchOnChanged(stateBto, isChecked, entity.indexId);
                    }
                }
            });
            final CustomTextView timeText = (CustomTextView) view
                    .findViewById(R.id.timeText);
            final CustomTextView weekText = (CustomTextView) view
                    .findViewById(R.id.weekText);
            timedelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (timerListener != null) {
                        timerListener.onRemove(entity.indexId);
                    }
                }
            });

            // Only port 0x01 decides the label. If that key is missing, the three texts keep their
            // layout defaults. The time is not zero-padded: hour 7 and minute 5 show as "7:5".
            HashMap<Byte, ControlCmdEnum> dicPort = TimerSettingParser.cmdReturn2Map(entity.cmdReturn);
            if (dicPort.containsKey((byte) 0x01)) {//第一路控制
                ControlCmdEnum control = dicPort.get((byte) 0x01);
                if (control == ControlCmdEnum.Open) {
                    stateText.setText(context.getString(R.string.timingOpenTime));
                    timeText.setText((int) entity.hour + ":" + (int) entity.minute);
                    weekText.setText(StandardUtil.getInstance(context).getLoopDescrption(entity.isLoop,entity.loopSetting));
                } else {
                    stateText.setText(context.getString(R.string.timingColseTime));
                    timeText.setText((int) entity.hour + ":" + (int) entity.minute);
                    weekText.setText(StandardUtil.getInstance(context).getLoopDescrption(entity.isLoop,entity.loopSetting));
                }
            }


            // This sets the same value as the earlier setChecked, so the checked state does not
            // change and the change listener does not fire.
            if (entity.isOpen) {
                stateBto.setChecked(true);
            } else {
                stateBto.setChecked(false);
            }
            BGASwipeItemLayout swipeItemLayout = (BGASwipeItemLayout) view.findViewById(R.id.swipe_view);
            // Only the row at index may stay open; every other newly inflated row is closed
            // without animation.
            if (index != position) {
                swipeItemLayout.close();
            }
            swipeItemLayout.setDelegate(new BGASwipeItemLayout.BGASwipeItemLayoutDelegate() {
                @Override
                public void onBGASwipeItemLayoutOpened(BGASwipeItemLayout swipeItemLayout) {
                    // Closing and clearing the others before adding this row leaves this row as
                    // the only entry in the list.
                    closeOpenedSwipeItemLayoutWithAnim();
                    mOpenedSil.add(swipeItemLayout);
                    index = position;
                }

                @Override
                public void onBGASwipeItemLayoutClosed(BGASwipeItemLayout swipeItemLayout) {
                    mOpenedSil.remove(swipeItemLayout);
                }

                @Override
                public void onBGASwipeItemLayoutStartOpen(BGASwipeItemLayout swipeItemLayout) {
                    // Closes the other rows as soon as a swipe begins, before this row finishes
                    // opening.
                    closeOpenedSwipeItemLayoutWithAnim();
                }
            });

        }

        return view;
    }

    public void closeOpenedSwipeItemLayoutWithAnim() {
        for (BGASwipeItemLayout sil : mOpenedSil) {
            sil.closeWithAnim();
        }
        mOpenedSil.clear();
    }

    @Override
    public void onClick(View view) {
        // Only the empty-list placeholder registers this adapter as its click listener.
        if (view.getId() == R.id.timingLayout) {
            if (timerListener != null) {
                timerListener.onAdd();
            }
        }
    }

}
