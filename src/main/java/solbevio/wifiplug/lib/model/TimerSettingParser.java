/*
 * Converts between timer records and their byte form. toBytes writes the nine head bytes followed
 * by the command pairs from cmdReturn2Bytes. parse walks a reply record by record, using each
 * record's command count to find where the next one starts, and reads the pairs with
 * bytes2CmdReturn. cmdReturn2Map flattens a command list into one command per port.
 */
package solbevio.wifiplug.lib.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Description:   定时设置编解码
 * <p>
 * 定时记录: 序号, 启用(0/1), 年-2000, 月, 日, 时, 分, 重复字节, 命令数n, n组(端口, 命令).
 * 定时查询的回复是若干条定时记录首尾相接.
 */
public class TimerSettingParser {
    /**定时记录中命令之前的字节数*/
    private static final int HEAD_LENGTH = 9;

    /**
     * A null list gives an empty map; a repeated port keeps its last command, and any non-zero
     * command byte counts as Open.
     */
    public static HashMap<Byte, ControlCmdEnum> cmdReturn2Map(List<CmdReturn> cmdReturn) {
        HashMap<Byte, ControlCmdEnum> map = new HashMap<Byte, ControlCmdEnum>();
        if (cmdReturn != null) {
            for (CmdReturn item : cmdReturn) {
                map.put(item.port, item.cmd == 0 ? ControlCmdEnum.Close : ControlCmdEnum.Open);
            }
        }
        return map;
    }

    /**
     * The list must not be null; each pair takes two bytes, so ports 1 and 2 give four bytes in
     * the order port, cmd, port, cmd.
     */
    public static byte[] cmdReturn2Bytes(List<CmdReturn> cmdReturn) {
        byte[] bytes = new byte[cmdReturn.size() * 2];
        for (int i = 0; i < cmdReturn.size(); i++) {
            bytes[i * 2] = cmdReturn.get(i).port;
            bytes[i * 2 + 1] = cmdReturn.get(i).cmd;
        }
        return bytes;
    }

    /**
     * 从offset开始读count组(端口, 命令)
     */
    public static List<CmdReturn> bytes2CmdReturn(byte[] bytes, int offset, int count) {
        List<CmdReturn> lstRet = new ArrayList<CmdReturn>();
        for (int i = 0; i < count; i++) {
            CmdReturn item = new CmdReturn();
            // There is no bounds check here; a count that runs past the end of the array throws,
            // which parse avoids by checking the length first.
            item.port = bytes[offset + i * 2];
            item.cmd = bytes[offset + i * 2 + 1];
            lstRet.add(item);
        }
        return lstRet;
    }

    /**
     * 定时设置转定时记录; 重复字节由各天的标志算出并写回
     */
    public static byte[] toBytes(TimerSetting setting) {
        boolean[] days = {setting.isMon, setting.isTue, setting.isWed, setting.isThurs,
                setting.isFri, setting.isSat, setting.isSun};
        // Example: isLoop with Monday and Sunday set gives 1 | 1<<1 | 1<<7 = 131, stored as the
        // byte -125; parse reads bit 0x80 back as Sunday.
        int loop = setting.isLoop ? 1 : 0;
        for (int i = 0; i < days.length; i++) {
            if (days[i]) {
                loop |= 1 << (i + 1);
            }
        }
        setting.loopSetting = (byte) loop;
        byte[] cmds = cmdReturn2Bytes(setting.cmdReturn);
        byte[] bytes = new byte[HEAD_LENGTH + cmds.length];
        bytes[0] = setting.indexId;
        bytes[1] = (byte) (setting.isOpen ? 1 : 0);
        // Only one byte is written, so years 2000 to 2255 round trip through parse, which adds
        // 2000 to the unsigned value; other years wrap.
        bytes[2] = (byte) (setting.year - 2000);
        bytes[3] = setting.month;
        bytes[4] = setting.day;
        bytes[5] = setting.hour;
        bytes[6] = setting.minute;
        bytes[7] = setting.loopSetting;
        // parse reads this count as unsigned, so lists of up to 255 commands round trip and longer
        // ones do not.
        bytes[8] = (byte) setting.cmdReturn.size();
        System.arraycopy(cmds, 0, bytes, HEAD_LENGTH, cmds.length);
        return bytes;
    }

    /**
     * 定时查询回复转定时设置列表; 不完整的末尾记录被丢弃
     */
    public static List<TimerSetting> parse(byte[] payload) {
        List<TimerSetting> lstRet = new ArrayList<TimerSetting>();
        int i = 0;
        // A null payload, or one shorter than a single head, gives an empty list.
        while (payload != null && i + HEAD_LENGTH <= payload.length) {
            // Masked so that counts from 128 to 255 stay positive.
            int count = payload[i + 8] & 0xff;
            // A record whose commands would run past the end stops the loop, so that record and
            // anything after it are dropped.
            if (i + HEAD_LENGTH + count * 2 > payload.length) {
                break;
            }
            TimerSetting setting = new TimerSetting();
            setting.indexId = payload[i];
            setting.isOpen = payload[i + 1] != 0;
            setting.year = 2000 + (payload[i + 2] & 0xff);
            setting.month = payload[i + 3];
            setting.day = payload[i + 4];
            setting.hour = payload[i + 5];
            setting.minute = payload[i + 6];
            setting.loopSetting = payload[i + 7];
            setting.isLoop = (setting.loopSetting & 0x01) != 0;
            setting.isMon = (setting.loopSetting & 0x02) != 0;
            setting.isTue = (setting.loopSetting & 0x04) != 0;
            setting.isWed = (setting.loopSetting & 0x08) != 0;
            setting.isThurs = (setting.loopSetting & 0x10) != 0;
            setting.isFri = (setting.loopSetting & 0x20) != 0;
            setting.isSat = (setting.loopSetting & 0x40) != 0;
            setting.isSun = (setting.loopSetting & 0x80) != 0;
            setting.cmdReturn = bytes2CmdReturn(payload, i + HEAD_LENGTH, count);
            lstRet.add(setting);
            // Example: a record with one command is 9 + 2 = 11 bytes, so the next head starts at
            // offset 11; with two commands it would start at 13.
            i += HEAD_LENGTH + count * 2;
        }
        return lstRet;
    }
}
