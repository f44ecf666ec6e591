/*
 * Turns one flat list into grouped rows by checking each item's class or value. onCreateViewHolder
 * inflates a layout per type and onBindViewHolder fills it, choosing by holder class. Device and
 * add rows report clicks to the DeviceRecyclerviewCallback given at construction; headers take no
 * clicks.
 */
package com.solbevio.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solbevio.code.listener.DeviceRecyclerviewCallback;
import com.solbevio.code.util.DeviceUtils;
import com.solbevio.mode.entity.DeviceInfo;
import com.solbevio.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备列表: String为分组标题("add"为最后的添加项), DeviceInfo为设备行
 */
public class DeviceRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_DEVICE = 1;
    private static final int TYPE_ADD = 2;

    private Context mContext;
    private DeviceRecyclerviewCallback mCallback;
    /**
     * Starts empty; setDatas replaces it with the caller's list itself, and a null list shows no
     * rows.
     */
    private List<Object> mDatas = new ArrayList<>();

    public DeviceRecyclerAdapter(Context context, DeviceRecyclerviewCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    public void setDatas(List<Object> datas) {
        mDatas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: ["Home", device1, device2, "add"] gives types 0, 1, 1, 2. Any non-device item
        // other than "add" is a header and must be a String, as onBindViewHolder casts it.
        Object item = mDatas.get(position);
        if (item instanceof DeviceInfo) {
            return TYPE_DEVICE;
        }
        return "add".equals(item) ? TYPE_ADD : TYPE_HEADER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // The holder class made here is what onBindViewHolder tests to choose its branch.
        if (viewType == TYPE_DEVICE) {
            return new DeviceHolder(inflater.inflate(R.layout.device_list_item, parent, false));
        } else if (viewType == TYPE_ADD) {
            return new AddHolder(inflater.inflate(R.layout.device_list_add_item, parent, false));
        }
        return new HeaderHolder(inflater.inflate(R.layout.device_list_header_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = mDatas.get(position);
        if (holder instanceof DeviceHolder) {
            final DeviceInfo deviceInfo = (DeviceInfo) item;
            DeviceHolder deviceHolder = (DeviceHolder) holder;
            deviceHolder.nameText.setText(deviceInfo.getName());
            // Any status other than DeviceUtils.OFFLINE is shown as online.
            deviceHolder.statusText.setText(deviceInfo.status == DeviceUtils.OFFLINE
                    ? R.string.mainOffineing : R.string.mainOnline);
            // Set on every bind because holders are reused for other positions; the final local
            // keeps the device of this bind.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallback.onDeviceItem(deviceInfo);
                }
            });
        } else if (holder instanceof AddHolder) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallback.addDevice();
                }
            });
        } else {
            ((HeaderHolder) holder).headerText.setText((String) item);
        }
    }

    @Override
    public int getItemCount() {
        // Covers a null list passed to setDatas.
        return mDatas == null ? 0 : mDatas.size();
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {
        TextView headerText;

        HeaderHolder(View itemView) {
            super(itemView);
            headerText = (TextView) itemView.findViewById(R.id.headerText);
        }
    }

    static class DeviceHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView statusText;

        DeviceHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.deviceNameText);
            statusText = (TextView) itemView.findViewById(R.id.deviceStatusText);
        }
    }

    /**
     * The add row only needs its item view for the click, so it looks up no children.
     */
    static class AddHolder extends RecyclerView.ViewHolder {

        AddHolder(View itemView) {
            super(itemView);
        }
    }
}
