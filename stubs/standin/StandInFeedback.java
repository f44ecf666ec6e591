package standin;

import com.bradalin.service.ACMsg;
import com.bradalin.service.ACObject;
import com.sun.net.httpserver.Headers;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the cloud's feedback service "zc-feedback", which can't be had here: keeps in
 * memory each feedback it is sent ("submitFeedback"): the user, sub-domain, type and extend.
 */
public class StandInFeedback implements StandInCloud.Service {
    private final StandInCloud cloud;
    private final List<ACObject> kept = new ArrayList<ACObject>();

    public StandInFeedback(StandInCloud cloud) {
        this.cloud = cloud;
    }

    @Override
    public synchronized void handle(String name, ACMsg req, Headers headers, ACMsg resp) throws StandInCloud.Error {
        if (!name.equals("submitFeedback")) {
            throw new StandInCloud.Error(StandInCloud.ERR_UNKNOWN_REQUEST, "unknown request " + name);
        }
        ACObject feedback = new ACObject();
        feedback.put("userId", cloud.auth(headers));
        feedback.put("subDomain", headers.getFirst("X-Zc-Sub-Domain"));
        feedback.put("type", req.get("type"));
        feedback.put("extend", req.get("extend"));
        kept.add(feedback);
    }

    /** The feedback kept, oldest first. */
    public synchronized List<ACObject> feedback() {
        return new ArrayList<ACObject>(kept);
    }
}
