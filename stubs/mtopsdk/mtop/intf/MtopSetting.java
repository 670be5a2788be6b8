/*
 * Stand-in for the mtop SDK's settings (mtop gateway SDK, not served): the auth code per instance.
 */
package mtopsdk.mtop.intf;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MtopSetting {
    private static final Map<String, String> AUTH_CODES = new ConcurrentHashMap<>();

    public static void setAuthCode(String instanceId, String authCode) {
        AUTH_CODES.put(instanceId, authCode);
    }
}
