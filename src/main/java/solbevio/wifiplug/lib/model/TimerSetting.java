/*
 * Holds one timer record as TimerSettingParser reads it from or writes it to the plug: the
 * schedule fields, the repeat byte with its per-day flags, and the command for each port.
 */
package solbevio.wifiplug.lib.model;

import java.io.Serializable;
import java.util.List;

/**
 * Description:   定时设置
 *
 */
public class TimerSetting implements Serializable {
    /**定时序号*/
    public byte indexId;
    /**定时是否启用*/
    public boolean isOpen;
    /**
     * The full year; on the wire it is stored as year minus 2000 in one byte.
     */
    public int year;
    public byte month;
    public byte day;
    public byte hour;
    public byte minute;
    /**是否重复*/
    public boolean isLoop;
    /**重复字节: bit0 重复标志, bit1-7 周一至周日*/
    public byte loopSetting;
    /**
     * These mirror bits 1 to 7 of loopSetting; TimerSettingParser.toBytes rebuilds loopSetting
     * from them and isLoop, overwriting any value set directly.
     */
    public boolean isMon;
    public boolean isTue;
    public boolean isWed;
    public boolean isThurs;
    public boolean isFri;
    public boolean isSat;
    public boolean isSun;
    /**各路命令*/
    public List<CmdReturn> cmdReturn;
}
