/*
 * Exercises the plug's binary payload codecs, each as a round trip or on a hand-built byte array.
 * TimerSetting records go through TimerSettingParser.toBytes and back through parse. Command
 * payloads come from CmdGenerator and are read back by cmdReturn2Map. Live and history status
 * arrays are parsed by RunningStatusParser and RunningStatusHistoryParser. Each parser is also
 * given input too short for one record and must return an empty list.
 */
package solbevio.wifiplug.lib.model;

import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

public class PlugProtocolTest {

    /**
     * Builds an enabled timer at a fixed date and time. Its cmdReturn holds one command for key 1,
     * made by CmdGenerator.generate, so tests only set the repeat days and flags they check.
     */
    private static TimerSetting timer(byte index, ControlCmdEnum cmd) {
        TimerSetting setting = new TimerSetting();
        setting.indexId = index;
        setting.isOpen = true;
        setting.year = 2026;
        setting.month = 12;
        setting.day = 31;
        setting.hour = 23;
        setting.minute = 59;
        CmdGenerator generator = new CmdGenerator();
        generator.addCmd((byte) 1, cmd);
        setting.cmdReturn = generator.generate();
        return setting;
    }

    @Test
    public void timerQueryReplyParsesBackWhatWasSet() {
        TimerSetting workdays = timer((byte) 3, ControlCmdEnum.Close);
        workdays.isLoop = true;
        workdays.isMon = workdays.isTue = workdays.isWed = workdays.isThurs = workdays.isFri = true;
        TimerSetting weekend = timer((byte) 4, ControlCmdEnum.Open);
        weekend.isLoop = true;
        weekend.isSat = weekend.isSun = true;
        TimerSetting once = timer((byte) 5, ControlCmdEnum.Open);
        once.isOpen = false;
        once.isSun = true;

        // Three serialized records are joined end to end, as one query reply would carry them.
        // parse must split them back in the same order, so index 0 is workdays, 1 is weekend and 2
        // is once.
        byte[] a = TimerSettingParser.toBytes(workdays);
        byte[] b = TimerSettingParser.toBytes(weekend);
        byte[] c = TimerSettingParser.toBytes(once);
        byte[] reply = new byte[a.length + b.length + c.length];
        System.arraycopy(a, 0, reply, 0, a.length);
        System.arraycopy(b, 0, reply, a.length, b.length);
        System.arraycopy(c, 0, reply, a.length + b.length, c.length);

        List<TimerSetting> parsed = TimerSettingParser.parse(reply);
        assertEquals(3, parsed.size());
        TimerSetting p = parsed.get(0);
        // the repeat byte AddTimingActivity reads: 63 workdays, -63 weekend
        assertEquals(63, p.loopSetting);
        // loopSetting is checked on the source object too. This expects toBytes to fill in the
        // repeat byte on the setting it serializes, not only on the parsed copy.
        assertEquals(63, workdays.loopSetting);
        assertEquals(-63, parsed.get(1).loopSetting);
        assertEquals(3, p.indexId);
        assertTrue(p.isOpen && p.isLoop && p.isMon && p.isFri && !p.isSat && !p.isSun);
        assertEquals(2026, p.year);
        assertEquals(12, p.month);
        assertEquals(31, p.day);
        assertEquals(23, p.hour);
        assertEquals(59, p.minute);
        assertEquals(ControlCmdEnum.Close, TimerSettingParser.cmdReturn2Map(p.cmdReturn).get((byte) 1));
        TimerSetting q = parsed.get(1);
        assertTrue(q.isSat && q.isSun && !q.isMon);
        TimerSetting r = parsed.get(2);
        assertFalse(r.isOpen);
        assertFalse(r.isLoop);
        assertTrue(r.isSun);
        // once has isOpen and isLoop false and only Sunday set. It must come back disabled and not
        // looping, with (byte) 0x80 as its repeat byte, unlike the 63 and -63 of the looping
        // records.
        assertEquals((byte) 0x80, r.loopSetting);
    }

    @Test
    public void everyDayIsMinusOneAndTruncatedRecordIsDropped() {
        TimerSetting every = timer((byte) 1, ControlCmdEnum.Open);
        every.isLoop = every.isMon = every.isTue = every.isWed = every.isThurs = every.isFri = every.isSat = every.isSun = true;
        byte[] bytes = TimerSettingParser.toBytes(every);
        assertEquals(-1, every.loopSetting);
        // The last byte is dropped, leaving a record one byte short. parse must skip it rather
        // than read past the end, so the list is empty while the full array still gives one
        // record.
        byte[] cut = new byte[bytes.length - 1];
        System.arraycopy(bytes, 0, cut, 0, cut.length);
        assertTrue(TimerSettingParser.parse(cut).isEmpty());
        assertEquals(-1, TimerSettingParser.parse(bytes).get(0).loopSetting);
    }

    @Test
    public void cmdReturn2MapAndSwitchPayload() {
        CmdGenerator generator = new CmdGenerator();
        generator.addCmd((byte) 1, ControlCmdEnum.Open);
        generator.addCmd((byte) 2, ControlCmdEnum.Close);
        HashMap<Byte, ControlCmdEnum> map = TimerSettingParser.cmdReturn2Map(generator.generate());
        assertEquals(ControlCmdEnum.Open, map.get((byte) 1));
        assertEquals(ControlCmdEnum.Close, map.get((byte) 2));
        assertFalse(map.containsKey((byte) 3));
        // The two commands serialize as key then command byte, in the order added, with Open as 1
        // and Close as 0.
        assertArrayEquals(new byte[]{1, 1, 2, 0}, generator.toBytes());
        // A null cmdReturn must give an empty map, not an exception.
        assertTrue(TimerSettingParser.cmdReturn2Map(null).isEmpty());
    }

    @Test
    public void runningStatusOfTwoRecords() {
        byte[] payload = {
                1, (byte) 0xB2, 0x1C, 0x05, 0x01, 0x2C, (byte) 0x85,
                2, 0x02, 0x1C, 0x00, 0x00, 0x00, 0x07};
        // The 14-byte payload holds two records of seven bytes each.
        List<RunningStatus> list = RunningStatusParser.parse(payload);
        assertEquals(2, list.size());
        RunningStatus s = list.get(0);
        assertEquals(1, s.port);
        assertTrue(s.currentState);
        assertEquals(0x21C, s.voltage);
        assertEquals(0x305, s.electricCurrent);
        assertEquals(300, s.instantaneousPower);
        assertTrue(s.hasFault);
        assertEquals(5, s.powerConsumption);
        RunningStatus t = list.get(1);
        assertFalse(t.currentState);
        assertFalse(t.hasFault);
        assertEquals(0, t.electricCurrent);
        assertEquals(7, t.powerConsumption);
        // Six bytes are fewer than one seven-byte record, so nothing is parsed.
        assertTrue(RunningStatusParser.parse(new byte[6]).isEmpty());
    }

    @Test
    public void historyPayload() {
        byte[] payload = {
                1,
                26, 5, 7, 9, 3, (byte) 0xB2, 0x1C, 0x05, 0x00, 0x64, 0x02,
                26, 5, 8, 10, 4, 0x02, 0x1C, 0x00, 0x00, 0x10, (byte) 0x81};
        List<RunningStatus> list = RunningStatusHistoryParser.parse(payload);
        assertEquals(2, list.size());
        // Calendar.getInstance uses the default time zone, so reportTime is expected to encode the
        // report time as local time. Calendar counts months from zero, which is why the month is
        // compared with Calendar.MAY.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(list.get(0).reportTime);
        assertEquals(2026, calendar.get(Calendar.YEAR));
        assertEquals(Calendar.MAY, calendar.get(Calendar.MONTH));
        assertEquals(7, calendar.get(Calendar.DAY_OF_MONTH));
        assertEquals(9, calendar.get(Calendar.HOUR_OF_DAY));
        assertEquals(3, calendar.get(Calendar.MINUTE));
        assertEquals(1, list.get(0).port);
        assertEquals(0x21C, list.get(0).voltage);
        assertEquals(0x305, list.get(0).electricCurrent);
        assertEquals(100, list.get(0).instantaneousPower);
        assertEquals(16, list.get(1).instantaneousPower);
        assertTrue(list.get(1).hasFault);
        assertEquals(1, list.get(1).powerConsumption);
        // An array of 11 bytes must yield no history records.
        assertTrue(RunningStatusHistoryParser.parse(new byte[11]).isEmpty());
    }
}
