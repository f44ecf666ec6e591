/*
 * Plain data holder built from a bound cloud device. It is Parcelable so it can travel in an
 * Intent or Bundle, with writeToParcel and the Parcel constructor handling the four fields in the
 * same order. isAir classifies the device by comparing its subdomain with two plug constants in
 * Config.
 */
package com.solbevio.mode.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.bradalin.service.ACUserDevice;
import com.solbevio.configuration.Config;

/**
 * 设备信息实体类, 由云端的绑定设备得来, 在界面之间传递
 */
public class DeviceInfo implements Parcelable {

    //设备物理ID
    public String physicalDeviceId;
    //设备名称
    public String name;
    //子域ID
    public long subDominId;
    //在线状态: 0 离线, 1 在线
    public int status;

    /**
     * Copies the four values once; later changes to the ACUserDevice are not seen here.
     */
    public DeviceInfo(ACUserDevice device) {
        physicalDeviceId = device.getPhysicalDeviceId();
        name = device.getName();
        subDominId = device.getSubDomainId();
        status = device.getStatus();
    }

    /**
     * Reads must follow writeToParcel's order (string, string, long, int), so a new field has to
     * be added at the same position in both.
     */
    protected DeviceInfo(Parcel in) {
        physicalDeviceId = in.readString();
        name = in.readString();
        subDominId = in.readLong();
        status = in.readInt();
    }

    public String getName() {
        return name;
    }

    public long getSubDominId() {
        return subDominId;
    }

    /**
     * 子域为0或计量插座以外的设备
     */
    public boolean isAir() {
        // True for any subdomain other than the two plug constants.
        return subDominId != Config.SOCKER_COMMON && subDominId != Config.SOCKER_METERING;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(physicalDeviceId);
        dest.writeString(name);
        dest.writeLong(subDominId);
        dest.writeInt(status);
    }

    /**
     * Static field that the Android framework looks up to rebuild the object from a Parcel.
     */
    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel in) {
            return new DeviceInfo(in);
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };
}
