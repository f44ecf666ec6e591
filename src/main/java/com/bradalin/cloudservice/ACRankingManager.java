/*
 * Sends ranking-table operations to a remote ranking service and turns its replies into
 * `ACRankingValue` lists or `ACRankingCount` results. Each public method first checks that an
 * account is logged in. If none is, it reports a `NO_LOGIN` error through the callback and sends
 * nothing. Otherwise it builds a named `ACMsg` with the table name, the timestamp and
 * operation-specific fields, and passes it to the inherited `sendReq`. The query methods attach a
 * listener that reads fields from the reply and calls `success`. The two write methods pass only
 * the callback.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACException;
import com.bradalin.service.ACMsg;
import com.bradalin.service.ACObject;
import com.bradalin.service.ACRankingCount;
import com.bradalin.service.ACRankingMgr;
import com.bradalin.service.ACRankingValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Every method here follows the same order: login check, then request build, then `sendReq`. A new
 * operation should keep the early return, or it would send requests without a session.
 */
public class ACRankingManager extends ACBaseManager implements ACRankingMgr {

    public ACRankingManager() {
        // The service name and version are handed to the base manager along with a false flag. All
        // requests below carry only a message name, so they depend on this service identity.
        super("zc-ranking", 1, false);
    }

    @Override
    public void set(String tableName, long secondsSince1970, double value, VoidCallback callback) {
        // The error is delivered synchronously on the caller's thread, before any request exists.
        // The early return ensures the callback gets exactly one error and no later result.
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg(null);
        // `set` and `inc` build identical payloads of name, value and timestamp. They differ only
        // in the message name, `userInsert` versus `userInc`.
        req.setName("userInsert");
        req.put("name", tableName);
        req.put("value", value);
        // The time is sent exactly as passed. No conversion to or from milliseconds happens here.
        req.put("timestamp", secondsSince1970);
        sendReq(req, callback);
    }

    @Override
    public void inc(String tableName, long secondsSince1970, double value, VoidCallback callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg(null);
        req.setName("userInc");
        req.put("name", tableName);
        req.put("value", value);
        req.put("timestamp", secondsSince1970);
        sendReq(req, callback);
    }

    @Override
    public void get(String tableName, String key, long secondsSince1970, String order, final PayloadCallback<ACRankingValue> callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }

        ACMsg req = ACMsg.getACMsg(null);
        req.setName("userGet");
        req.put("name", tableName);
        req.put("timestamp", secondsSince1970);
        // The caller's `key` argument travels under the field name `interval`, as in every query
        // method below.
        req.put("interval", key);
        req.put("order", order);
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                long time = resp.getLong("timestamp");
                // The user id is read as an `int` and widened to `long`. For example, a reply uid
                // of 42 becomes 42L.
                long uid = resp.getInt("uid");
                double value = resp.getDouble("value");
                long place = resp.getLong("place");
                ACObject profile = resp.getACObject("profile");
                // The constructor's argument order is uid, value, place, time, profile. This
                // differs from the order the fields are read above.
                ACRankingValue rankingValue = new ACRankingValue(uid, value, place, time, profile);
                callback.success(rankingValue);
            }
        });
    }

    @Override
    public void ranks(String tableName, String key, long secondsSince1970, long limit, String order, final PayloadCallback<List<ACRankingValue>> callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }

        ACMsg req = ACMsg.getACMsg(null);
        req.setName("userRanks");
        req.put("name", tableName);
        req.put("timestamp", secondsSince1970);
        req.put("interval", key);
        req.put("order", order);
        // `limit` is sent under the name `count`.
        req.put("count", limit);
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                // The profile is read once from the top level of the reply, and the same object is
                // attached to every entry. `scan` instead reads a profile from each entry.
                ACObject profile = resp.getACObject("profile");
                List<ACObject> objects = (List<ACObject>) resp.get("objects");
                List<ACRankingValue> ranks = new ArrayList<>();
                // A reply without `objects` yields an empty list passed to `success`, not an
                // error.
                if (objects != null) {
                    for (ACObject object:objects) {
                        long time = object.getLong("timestamp");
                        long uid = object.getInt("uid");
                        double value = object.getDouble("value");
                        long place = object.getLong("place");
                        ranks.add(new ACRankingValue(uid, value, place, time, profile));
                    }
                }
                callback.success(ranks);
            }
        });
    }

    @Override
    public void totalCount(String tableName, String key, long secondsSince1970, PayloadCallback<ACRankingCount> callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }

        ACMsg req = ACMsg.getACMsg(null);
        req.setName("totalCount");
        // Unlike `get`, `ranks` and `scan`, no order is sent. The reply carries only a timestamp
        // and a count.
        req.put("timestamp", secondsSince1970);
        req.put("name", tableName);
        req.put("interval", key);
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                // The timestamp is read with `getInt` and widened to `long`.
                long timestamp = resp.getInt("timestamp");
                int count = resp.getInt("count");
                callback.success(new ACRankingCount(timestamp, count));
            }
        });
    }

    @Override
    public void rangeCount(String tableName, String key, long secondsSince1970, double min, double max, PayloadCallback<ACRankingCount> callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }

        ACMsg req = ACMsg.getACMsg(null);
        req.setName("rangeCount");
        req.put("name", tableName);
        req.put("timestamp", secondsSince1970);
        req.put("interval", key);
        // The bounds go out as doubles under `start` and `end`. `scan` sends the same field names
        // with `long` bounds.
        req.put("start", min);
        req.put("end", max);
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                long timestamp = resp.getInt("timestamp");
                int count = resp.getInt("count");
                callback.success(new ACRankingCount(timestamp, count));
            }
        });
    }

    @Override
    public void scan(String tableName, String key, long secondsSince1970, long min, long max, final String order, final PayloadCallback<List<ACRankingValue>> callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }

        final ACMsg req = ACMsg.getACMsg(null);
        req.setName("userScan");
        req.put("name", tableName);
        req.put("timestamp", secondsSince1970);
        req.put("interval", key);
        req.put("order", order);
        req.put("start", min);
        req.put("end", max);
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                List<ACObject> objects = (List<ACObject>) resp.get("objects");
                List<ACRankingValue> values = new ArrayList<>();
                if (objects != null) {
                    for (ACObject object:objects) {
                        long time = object.getLong("timestamp");
                        long uid = object.getInt("uid");
                        double value = object.getDouble("value");
                        long place = object.getLong("place");
                        // Each entry supplies its own profile, so entries can carry different
                        // profiles.
                        ACObject profile = object.getACObject("profile");
                        ACRankingValue rankingValue = new ACRankingValue(uid, value, place, time, profile);
                        values.add(rankingValue);
                    }
                }
                // `success` receives an empty list when the reply has no `objects`.
                callback.success(values);
            }
        });
    }

}
