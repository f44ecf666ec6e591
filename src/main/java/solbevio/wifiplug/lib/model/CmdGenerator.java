/*
 * Collects one (port, command) pair per addCmd call and hands them out either as a list copy or as
 * the CONTROL payload built by TimerSettingParser.cmdReturn2Bytes.
 */
package solbevio.wifiplug.lib.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:   控制命令生成器, 每路一条命令
 *
 */
public class CmdGenerator {
    private List<CmdReturn> cmds = new ArrayList<CmdReturn>();

    public void addCmd(byte port, ControlCmdEnum cmd) {
        CmdReturn cmdReturn = new CmdReturn();
        cmdReturn.port = port;
        // The wire byte is the enum's ordinal, so it depends on the declaration order of
        // ControlCmdEnum; adding the same port twice keeps both pairs.
        cmdReturn.cmd = (byte) cmd.ordinal();
        cmds.add(cmdReturn);
    }

    public List<CmdReturn> generate() {
        // A new list, so callers can add or remove entries without touching cmds; the CmdReturn
        // objects themselves are shared.
        return new ArrayList<CmdReturn>(cmds);
    }

    /**
     * 开关命令(CONTROL)的载荷: 每路两个字节, 端口和命令(0关, 1开)
     */
    public byte[] toBytes() {
        return TimerSettingParser.cmdReturn2Bytes(cmds);
    }
}
