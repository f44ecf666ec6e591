/*
 * List adapter for the repeat choices of a timing, drawing one text row per string and a check
 * mark on the row at selectIndex.
 */
package com.solbevio.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbevio.ui.R;

import java.util.List;

/**
 * 添加定时的重复选项, 选中的一行显示勾
 */
public class AddTimingAdapter extends BaseAdapter {

    private Context context;
    private List<String> types;
    /**
     * Starts at 0, so the first row is checked until setSelectIndex is called.
     */
    private int selectIndex;

    public AddTimingAdapter(Context context, List<String> types) {
        this.context = context;
        this.types = types;
    }

    public void setSelectIndex(int selectIndex) {
        // Does not refresh the list; rows show the new choice only when redrawn.
        this.selectIndex = selectIndex;
    }

    @Override
    public int getCount() {
        return types.size();
    }

    @Override
    public Object getItem(int position) {
        return types.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.add_timing_item, parent, false);
        }
        TextView typeText = (TextView) view.findViewById(R.id.typeText);
        ImageView checkImage = (ImageView) view.findViewById(R.id.checkImage);
        typeText.setText(types.get(position));
        // Set on every bind because a recycled row may still carry another row's check; INVISIBLE
        // keeps the image's space so the text does not shift.
        checkImage.setVisibility(position == selectIndex ? View.VISIBLE : View.INVISIBLE);
        return view;
    }
}
