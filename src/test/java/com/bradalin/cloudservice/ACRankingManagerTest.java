/*
 * Three users give values to the steps ranking, and the ranking is then read in four ways: one
 * user's place, a top list, a scan by place, and counts for a day and for a value range. The day
 * buckets decide the numbers. Ann's 9999 falls on the previous day. On this day her set of 500
 * plus her inc of 300 sum to 800, and her later timestamp NOW + 60 is the one kept.
 */
package com.bradalin.cloudservice;

import static org.junit.Assert.*;

import com.bradalin.service.ACException;
import com.bradalin.service.ACRankingCount;
import com.bradalin.service.ACRankingMgr;
import com.bradalin.service.ACRankingValue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import standin.StandInRanking;

public class ACRankingManagerTest extends CloudTest {
    /** 2023-11-14 22:13:20 UTC. */
    private static final long NOW = 1700000000L;
    private final ACRankingMgr ranking = AC.rankingMgr();


    /**
     * add selects inc, which adds to the day's value, and otherwise set, which replaces it; ann's
     * 500 then +300 gives 800.
     */
    private void give(boolean add, long time, double value) {
        Done done = new Done();
        if (add) {
            ranking.inc("steps", time, value, done);
        } else {
            ranking.set("steps", time, value, done);
        }
        assertTrue(done.get());
    }

    private void assertRank(ACRankingValue rank, long uid, double value, long place) {
        assertEquals(uid, rank.uid);
        assertEquals(value, rank.value, 0);
        assertEquals(place, rank.place);
    }

    @Test
    public void usersRankedByWhatTheyGaveThatDay() {
        long ann = signUp("13700000041", "pw").getUserId();
        give(false, NOW - 86400, 9999);
        give(false, NOW, 500);
        give(true, NOW + 60, 300);
        // Logging out before the next signUp makes each following give count for the user who was
        // just signed up.
        AC.accountMgr().logout();
        long bob = signUp("13700000042", "pw").getUserId();
        give(false, NOW, 1000);
        AC.accountMgr().logout();
        long cy = signUp("13700000043", "pw").getUserId();
        give(true, NOW, 200);

        Got<ACRankingValue> mine = new Got<ACRankingValue>();
        ranking.get("steps", "day", NOW, "desc", mine);
        // In descending order the day reads bob 1000, ann 800 and cy 200, so cy is in third place.
        assertRank(mine.get(), cy, 200, 3);
        Got<List<ACRankingValue>> top = new Got<List<ACRankingValue>>();
        ranking.ranks("steps", "day", NOW, 2, "desc", top);
        assertEquals(2, top.get().size());
        assertRank(top.get().get(0), bob, 1000, 1);
        assertRank(top.get().get(1), ann, 800, 2);
        assertEquals(NOW + 60, top.get().get(1).timestamp);
        Got<List<ACRankingValue>> scan = new Got<List<ACRankingValue>>();
        // In ascending order cy's 200 is place 1, so a scan of places 2 to 3 gives ann 800 at
        // place 2 and bob 1000 at place 3.
        ranking.scan("steps", "day", NOW, 2, 3, "asc", scan);
        assertEquals(2, scan.get().size());
        assertRank(scan.get().get(0), ann, 800, 2);
        assertRank(scan.get().get(1), bob, 1000, 3);

        Got<ACRankingCount> total = new Got<ACRankingCount>();
        ranking.totalCount("steps", "day", NOW - 86400, total);
        assertEquals(1, total.get().count);
        // The count's timestamp is the start of the previous day. NOW % 86400 is 80000, so the
        // value is 1700000000 - 86400 - 80000 = 1699833600, and only ann's 9999 lies in that day.
        assertEquals(NOW - 86400 - NOW % 86400, total.get().timestamp);
        Got<ACRankingCount> range = new Got<ACRankingCount>();
        ranking.rangeCount("steps", "day", NOW, 200, 800, range);
        // Both ends, 200 and 800, are counted, so the range is inclusive. Bob's 1000 falls outside
        // it.
        assertEquals(2, range.get().count);
    }

    @Test
    public void noRankingWithoutLogin() {
        Done done = new Done();
        ranking.set("steps", NOW, 1, done);
        assertEquals(ACException.NO_LOGIN, done.error());
    }
}
