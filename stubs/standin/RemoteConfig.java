package standin;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the remote-config service, which this machine cannot reach: it serves its
 * defaults, the subscription product ids.
 */
public final class RemoteConfig {
    private static final RemoteConfig INSTANCE = new RemoteConfig();
    private final Map<String, String> values = new HashMap<>();

    private RemoteConfig() {
        values.put("sub_free", "sub_free");
        values.put("sub_fee_pay", "sub_fee_pay");
    }

    public static RemoteConfig getInstance() {
        return INSTANCE;
    }

    public String getString(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }

    public Map<String, String> getAll() {
        return new HashMap<>(values);
    }
}
