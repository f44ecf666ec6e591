package standin;

import com.bradalin.service.ACMsg;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import solbevio.wifiplug.lib.model.CmdWordDefine;
import solbevio.wifiplug.lib.model.RunningStatusParser;

/**
 * Stand-in for the cloud's device data store ("zc-dstore"), which can't be had here: records a
 * plug's running state each time the cloud tells it the plug switched, and answers
 * "findDeviceData" ({"object": the state now}) and "scanDeviceData" ({"objects": the states
 * recorded, oldest first}) for a "deviceId", as ACDeviceDataManager reads them. In memory only.
 */
public class StandInDataStore implements StandInCloud.Service {
    private static final Gson GSON = new Gson();
    private final StandInCloud cloud;
    private final Map<StandInPlug, List<JsonObject>> history = new HashMap<StandInPlug, List<JsonObject>>();

    public StandInDataStore(StandInCloud cloud) {
        this.cloud = cloud;
    }

    /**
     * The plug's running state as it reports it (the fields of RunningStatus) and its
     * physicalDeviceId.
     */
    static JsonObject state(StandInPlug plug) {
        JsonObject state = GSON.toJsonTree(RunningStatusParser.parse(plug.handle(CmdWordDefine.RUNNING_QUERY, new byte[0])).get(0)).getAsJsonObject();
        state.addProperty("physicalDeviceId", plug.physicalDeviceId);
        return state;
    }

    /**
     * Records the plug's state now; called when the plug switches.
     */
    public synchronized void record(StandInPlug plug) {
        history.computeIfAbsent(plug, p -> new ArrayList<JsonObject>()).add(state(plug));
    }

    @Override
    public synchronized void handle(String name, ACMsg req, Headers headers, ACMsg resp) throws StandInCloud.Error {
        cloud.auth(headers);
        StandInPlug plug = StandInCloud.found(cloud.plug(req.getLong("deviceId")));
        switch (name) {
            case "findDeviceData":
                resp.put("object", state(plug));
                return;
            case "scanDeviceData":
                resp.put("objects", new ArrayList<JsonObject>(history.getOrDefault(plug, new ArrayList<JsonObject>())));
                return;
            default:
                throw new StandInCloud.Error(StandInCloud.ERR_UNKNOWN_REQUEST, "unknown request " + name);
        }
    }
}
