package standin;

import com.bradalin.service.ACMsg;
import com.bradalin.service.ACObject;
import com.sun.net.httpserver.Headers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the cloud's OTA service "zc-ota", which can't be had here: offers each device of a
 * sub-domain the version last given for it and the OTA type (addVersion), with files kept by
 * StandInFiles, while the device's version (told in "checkUpdate", else the one it reached by
 * "otaMediaDone") differs from it. Status 1 once "confirmUpdate" confirmed that version.
 */
public class StandInOta implements StandInCloud.Service {
    private final StandInCloud cloud;
    private final StandInFiles files;
    private final Map<String, ACObject> offers = new HashMap<String, ACObject>();
    private final Map<String, String> installed = new HashMap<String, String>();
    private final Map<String, String> confirmed = new HashMap<String, String>();

    public StandInOta(StandInCloud cloud, StandInFiles files) {
        this.cloud = cloud;
        this.files = files;
    }

    /**
     * Offers version to the devices of subDomain, with the files stored under "bucket/name" in
     * fileKeys (each of type otaType, with its CRC-16 as checksum).
     */
    public synchronized void addVersion(String subDomain, int otaType, String version, int otaMode, String upgradeLog,
            String... fileKeys) throws StandInCloud.Error {
        ACObject offer = new ACObject();
        offer.put("targetVersion", version);
        offer.put("otaMode", otaMode);
        offer.put("upgradeLog", upgradeLog);
        List<ACObject> list = new ArrayList<ACObject>();
        for (String key : fileKeys) {
            ACObject file = new ACObject();
            file.put("name", key.substring(key.indexOf('/') + 1));
            file.put("type", otaType);
            file.put("checksum", files.checksum(key));
            file.put("downloadUrl", files.url(key));
            list.add(file);
        }
        offer.put("files", list);
        offers.put(subDomain + "/" + otaType, offer);
    }

    @Override
    public synchronized void handle(String name, ACMsg req, Headers headers, ACMsg resp) throws StandInCloud.Error {
        cloud.auth(headers);
        String type = "/" + req.getLong("otaType");
        ACObject offer = offers.get(headers.getFirst("X-Zc-Sub-Domain") + type);
        StandInPlug plug = StandInCloud.found(req.get("physicalDeviceId") != null
                ? cloud.plug(req.getString("physicalDeviceId")) : cloud.plug(req.getLong("deviceId")));
        String device = plug.physicalDeviceId + type;
        switch (name) {
            case "checkUpdate":
                String current = req.get("version") != null ? req.getString("version") : installed.get(device);
                if (offer == null || offer.getString("targetVersion").equals(current)) {
                    resp.put("update", 0);
                    return;
                }
                resp.getObjectData().putAll(offer.getObjectData());
                resp.put("update", 1);
                resp.put("currentVersion", current);
                resp.put("status", offer.getString("targetVersion").equals(confirmed.get(device)) ? 1 : 0);
                return;
            case "confirmUpdate":
            case "otaMediaDone":
                if (offer == null || !offer.getString("targetVersion").equals(req.getString("targetVersion"))) {
                    throw new StandInCloud.Error(StandInCloud.ERR_NOT_FOUND, "no such version");
                }
                (name.equals("confirmUpdate") ? confirmed : installed).put(device, req.getString("targetVersion"));
                return;
            default:
                throw new StandInCloud.Error(StandInCloud.ERR_UNKNOWN_REQUEST, "unknown request " + name);
        }
    }
}
