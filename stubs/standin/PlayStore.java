package standin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Play Store's billing service, which this machine lacks. It owns nothing and
 * sells nothing: a purchase flow (PlayStoreCheckoutActivity) ends unbought unless a test's own
 * call to recordPurchase has put the product in the store. It checks no licence key.
 */
public final class PlayStore {
    public static final String EXTRA_PRODUCT = "productId";

    private PlayStore() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("standin_play_store", Context.MODE_PRIVATE);
    }

    /** The store is always reachable. */
    public static boolean connect(Context context) {
        return context != null;
    }

    public static Set<String> owned(Context context) {
        return new HashSet<>(prefs(context).getStringSet("owned", new HashSet<>()));
    }

    /** For tests only: records that the user bought productId. */
    public static void recordPurchase(Context context, String productId) {
        Set<String> owned = owned(context);
        owned.add(productId);
        prefs(context).edit().putStringSet("owned", owned).commit();
    }

    public static Intent checkoutIntent(Context context, String productId) {
        return new Intent(context, PlayStoreCheckoutActivity.class).putExtra(EXTRA_PRODUCT, productId);
    }
}
