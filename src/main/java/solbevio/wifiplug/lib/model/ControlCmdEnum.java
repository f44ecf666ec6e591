package solbevio.wifiplug.lib.model;

/**
 * Description:   控制命令枚举
 *
 */
public enum ControlCmdEnum {
    /**
     * 关
     */
    Close,
    /**
     * 开
     */
    Open
}
