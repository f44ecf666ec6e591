package solbevio.wifiplug.lib.model;

/**
 * Description:   设备功能
 *
 */
public class CmdWordDefine {
	/**控制设备*/
    public static int CONTROL = 0x46;
    /**设置定时*/
    public static int TIMER_SET = 0x47;
    /**取消定时*/
    public static int TIMER_REMOVE = 0x48;
    /**定时查询*/
    public static int TIMER_QUERY = 0x49;
    /**运行状态查询*/
    public static int RUNNING_QUERY = 0x4e;
    
    
    /**开关定时设置*/
    public static int OPENCLOSE_TIMER = 0x50;
}
