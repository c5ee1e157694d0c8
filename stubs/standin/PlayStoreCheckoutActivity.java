package standin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Play Store's purchase screen: it closes at once, reporting the product as
 * bought only when the store holds a purchase of it, else as cancelled.
 */
public class PlayStoreCheckoutActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String product = getIntent().getStringExtra(PlayStore.EXTRA_PRODUCT);
        boolean bought = PlayStore.owned(this).contains(product);
        setResult(bought ? RESULT_OK : RESULT_CANCELED, new Intent().putExtra(PlayStore.EXTRA_PRODUCT, product));
        finish();
    }
}
