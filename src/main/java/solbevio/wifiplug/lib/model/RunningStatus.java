package solbevio.wifiplug.lib.model;

/**
 * Description:   运行状态
 *
 */
public class RunningStatus {
    /**
     * This holds one port's reading. RunningStatusParser returns a list of these.
     */
    public byte port;
    /**上报时间*/
    public long reportTime;
    /**开关状态*/
    public boolean currentState;
    /**瞬时电压*/
    public int voltage;
    /**瞬时电流*/
    public int electricCurrent;
    /**瞬时功率*/
    public int instantaneousPower;
    /**故障*/
    public boolean hasFault;
    /**电量*/
    public int powerConsumption;
}
