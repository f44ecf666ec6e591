package standin;

import com.bradalin.service.ACMsg;
import com.bradalin.service.ACObject;
import com.sun.net.httpserver.Headers;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the cloud's ranking service "zc-ranking", which can't be had here: keeps per table
 * each value a user set ("userInsert") or added ("userInc") at a time, and ranks the users by their
 * value in the period ("day", "week", "month" in UTC, or "total") that holds the asked time: the
 * last value set there plus what was added after it. Order "asc" ranks the lowest first, any other
 * the highest; places count from 1.
 */
public class StandInRanking implements StandInCloud.Service {
    private final StandInCloud cloud;
    private final Map<String, List<ACObject>> tables = new HashMap<String, List<ACObject>>();

    public StandInRanking(StandInCloud cloud) {
        this.cloud = cloud;
    }

    @Override
    public synchronized void handle(String name, ACMsg req, Headers headers, ACMsg resp) throws StandInCloud.Error {
        long user = cloud.auth(headers);
        if (name.equals("userInsert") || name.equals("userInc")) {
            ACObject entry = new ACObject();
            entry.put("uid", user);
            entry.put("timestamp", req.getLong("timestamp"));
            entry.put("value", req.getDouble("value"));
            entry.put("inc", name.equals("userInc"));
            tables.computeIfAbsent(req.getString("name"), k -> new ArrayList<ACObject>()).add(entry);
            return;
        }
        long[] period = period(req.getString("interval"), req.getLong("timestamp"));
        List<ACObject> ranked = ranked(req.getString("name"), period, req.getString("order"));
        int count = 0;
        switch (name) {
            case "userGet":
                for (ACObject value : ranked) {
                    if (value.getLong("uid") == user) {
                        resp.getObjectData().putAll(value.getObjectData());
                        return;
                    }
                }
                throw new StandInCloud.Error(StandInCloud.ERR_NOT_FOUND, "no value in this period");
            case "userRanks":
                resp.put("objects", ranked.subList(0, (int) Math.min(req.getLong("count"), ranked.size())));
                return;
            case "userScan":
                int end = (int) Math.min(req.getLong("end"), ranked.size());
                resp.put("objects", ranked.subList((int) Math.min(Math.max(req.getLong("start") - 1, 0), end), end));
                return;
            case "totalCount":
            case "rangeCount":
                for (ACObject value : ranked) {
                    if (name.equals("totalCount") || value.getDouble("value") >= req.getDouble("start")
                            && value.getDouble("value") <= req.getDouble("end")) {
                        count++;
                    }
                }
                resp.put("count", count);
                resp.put("timestamp", period[0]);
                return;
            default:
                throw new StandInCloud.Error(StandInCloud.ERR_UNKNOWN_REQUEST, "unknown request " + name);
        }
    }

    private List<ACObject> ranked(String table, long[] period, String order) {
        Map<Long, ACObject> users = new LinkedHashMap<Long, ACObject>();
        for (ACObject entry : tables.getOrDefault(table, new ArrayList<ACObject>())) {
            long time = entry.getLong("timestamp");
            if (time >= period[0] && time < period[1]) {
                ACObject value = users.computeIfAbsent(entry.getLong("uid"), k -> new ACObject());
                value.put("uid", entry.getLong("uid"));
                value.put("value", (entry.getBoolean("inc") ? value.getDouble("value") : 0) + entry.getDouble("value"));
                value.put("timestamp", Math.max(time, value.getLong("timestamp")));
            }
        }
        List<ACObject> ranked = new ArrayList<ACObject>(users.values());
        Comparator<ACObject> byValue = Comparator.comparingDouble(value -> value.getDouble("value"));
        ranked.sort("asc".equals(order) ? byValue : byValue.reversed());
        for (int i = 0; i < ranked.size(); i++) {
            ranked.get(i).put("place", i + 1);
        }
        return ranked;
    }

    /** The first and the first after the period, in seconds since 1970. */
    private static long[] period(String interval, long time) throws StandInCloud.Error {
        LocalDate day = LocalDate.ofEpochDay(Math.floorDiv(time, 86400));
        LocalDate start, end;
        switch (String.valueOf(interval)) {
            case "total":
                return new long[]{0, Long.MAX_VALUE};
            case "day":
                start = day;
                end = day.plusDays(1);
                break;
            case "week":
                start = day.with(DayOfWeek.MONDAY);
                end = start.plusWeeks(1);
                break;
            case "month":
                start = day.withDayOfMonth(1);
                end = start.plusMonths(1);
                break;
            default:
                throw new StandInCloud.Error(StandInCloud.ERR_NOT_FOUND, "unknown interval " + interval);
        }
        return new long[]{start.toEpochDay() * 86400, end.toEpochDay() * 86400};
    }
}
