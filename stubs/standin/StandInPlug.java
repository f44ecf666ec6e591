package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import solbevio.wifiplug.lib.model.CmdReturn;
import solbevio.wifiplug.lib.model.CmdWordDefine;
import solbevio.wifiplug.lib.model.TimerSetting;
import solbevio.wifiplug.lib.model.TimerSettingParser;

/**
 * Stand-in for the Wi-Fi plug, which can't be had here: keeps its switch state, the readings it
 * was told and its timers, and answers the CmdWordDefine commands in the byte layouts of
 * solbevio.wifiplug.lib (see README). In memory only.
 */
public class StandInPlug {
    public interface SwitchListener {
        void onSwitch(StandInPlug plug, boolean on);
    }

    public final String physicalDeviceId;
    public final String subDomain;
    public final long subDomainId;
    public volatile boolean online = true;
    private boolean on;
    private int voltage;
    private int electricCurrent;
    private int power;
    private final TreeMap<Byte, byte[]> timers = new TreeMap<Byte, byte[]>();
    private SwitchListener switchListener;

    public StandInPlug(String physicalDeviceId, String subDomain, long subDomainId) {
        this.physicalDeviceId = physicalDeviceId;
        this.subDomain = subDomain;
        this.subDomainId = subDomainId;
    }

    public synchronized boolean isOn() {
        return on;
    }

    /**
     * Readings as the plug's meter would give them: voltage (12 bits), current (11 bits), power.
     */
    public synchronized void setReadings(int voltage, int electricCurrent, int power) {
        this.voltage = voltage;
        this.electricCurrent = electricCurrent;
        this.power = power;
    }

    public void setSwitchListener(SwitchListener switchListener) {
        this.switchListener = switchListener;
    }

    /**
     * Switches the plug as its own button would.
     */
    public void press(boolean on) {
        boolean changed;
        synchronized (this) {
            changed = this.on != on;
            this.on = on;
        }
        if (changed && switchListener != null) {
            switchListener.onSwitch(this, on);
        }
    }

    /**
     * Answers one command; null for a command the plug does not know.
     */
    public byte[] handle(int code, byte[] payload) {
        if (code == CmdWordDefine.CONTROL) {
            for (CmdReturn cmd : TimerSettingParser.bytes2CmdReturn(payload, 0, payload.length / 2)) {
                if (cmd.port == 1) {
                    press(cmd.cmd != 0);
                }
            }
            return runningStatus();
        }
        synchronized (this) {
            if (code == CmdWordDefine.RUNNING_QUERY) {
                return runningStatus();
            } else if (code == CmdWordDefine.TIMER_SET) {
                for (TimerSetting setting : TimerSettingParser.parse(payload)) {
                    timers.put(setting.indexId, TimerSettingParser.toBytes(setting));
                }
                return payload;
            } else if (code == CmdWordDefine.TIMER_REMOVE) {
                timers.remove(payload[0]);
                return payload;
            } else if (code == CmdWordDefine.OPENCLOSE_TIMER) {
                byte[] timer = timers.get(payload[0]);
                if (timer != null) {
                    timer[1] = payload[1];
                }
                return payload;
            } else if (code == CmdWordDefine.TIMER_QUERY) {
                List<byte[]> list = new ArrayList<byte[]>();
                if (payload.length == 0 || payload[0] == 0) {
                    list.addAll(timers.values());
                } else if (timers.containsKey(payload[0])) {
                    list.add(timers.get(payload[0]));
                }
                return concat(list);
            }
        }
        return null;
    }

    /**
     * One 7-byte record of port 1, as RunningStatusParser reads it.
     */
    private synchronized byte[] runningStatus() {
        return new byte[]{1,
                (byte) ((on ? 0x80 : 0) | ((electricCurrent >> 8) & 0x07) << 4 | ((voltage >> 8) & 0x0f)),
                (byte) voltage, (byte) electricCurrent, (byte) (power >> 8), (byte) power, 0};
    }

    private static byte[] concat(List<byte[]> parts) {
        int length = 0;
        for (byte[] part : parts) {
            length += part.length;
        }
        byte[] all = new byte[length];
        int offset = 0;
        for (byte[] part : parts) {
            System.arraycopy(part, 0, all, offset, part.length);
            offset += part.length;
        }
        return all;
    }
}
