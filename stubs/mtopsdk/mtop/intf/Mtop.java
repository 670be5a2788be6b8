/*
 * Stand-in for the mtop SDK's client instance (mtop gateway SDK, not served): one per instance id.
 */
package mtopsdk.mtop.intf;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Mtop {
    private static final Map<String, Mtop> INSTANCES = new ConcurrentHashMap<>();

    private final String instanceId;
    private volatile Context context;

    private Mtop(String instanceId) {
        this.instanceId = instanceId;
    }

    public static Mtop instance(String instanceId, Context context) {
        Mtop mtop = INSTANCES.get(instanceId);
        if (mtop == null) {
            INSTANCES.putIfAbsent(instanceId, new Mtop(instanceId));
            mtop = INSTANCES.get(instanceId);
        }
        if (context != null) {
            mtop.context = context.getApplicationContext();
        }
        return mtop;
    }

    public String getInstanceId() {
        return instanceId;
    }
}
