/*
 * Starts the billing helper's setup and, separately, asks shop/diamond_packages for the page's
 * discount text. When that reply arrives, one button per SKU in packagesNames is built; the reply
 * supplies only the text, not the buttons. A tap calls buy, which starts the purchase flow only if
 * setup has already succeeded and otherwise shows a not-completed toast. A finished purchase
 * closes the screen; a failed one shows the same toast.
 */
package kingdom.strategy.alexander.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Purchase;

import kingdom.strategy.alexander.R;
import kingdom.strategy.alexander.customViews.WkButton;
import kingdom.strategy.alexander.customViews.WkTextView;
import kingdom.strategy.alexander.dtos.DiamondPackagesDto;
import kingdom.strategy.alexander.utils.JsonUtil;
import kingdom.strategy.alexander.utils.LanguageUtil;

import org.json.JSONObject;

/**
 * The diamond packages, each bought through the store's billing flow, and the way to the store
 * where diamonds are spent. A bought package is handed to the server by PanelActivity's inventory
 * check.
 */
public class DiamondActivity extends BaseActivity {

    /** The billing SKUs of the diamond packages. */
    public static String[] packagesNames = {"diamond_100", "diamond_500", "diamond_1200"};

    /**
     * Request code passed to the purchase flow to tag its activity result.
     */
    private static final int PURCHASE_REQUEST = 10001;

    private IabHelper mHelper;
    /**
     * False until setup reports success; if setup fails it stays false, and every buy then only
     * shows the toast.
     */
    private boolean billingReady;
    private VolleyResponseListener diamondPackagesListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        className = getClass().getName();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diamond);
        final String diamonds = LanguageUtil.getValue(database.db, "label.diamonds", getString(R.string.diamonds));
        addHeader(diamonds);

        mHelper = new IabHelper(this, "YOUR_GOOGLE_PLAY_PUBLIC_KEY");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                // Runs asynchronously, so taps before it completes are treated as not ready.
                billingReady = result.isSuccess();
            }
        });

        Button store = (Button) findViewById(R.id.button1);
        store.setText(LanguageUtil.getValue(database.db, "store", getString(R.string.store)));
        store.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(DiamondActivity.this, StoreActivity.class));
            }
        });

        diamondPackagesListener = new VolleyResponseListener() {
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                DiamondPackagesDto dto = (DiamondPackagesDto) JsonUtil.getObject(DiamondPackagesDto.class, response.toString());
                // A reply that can't be mapped leaves the screen without package buttons.
                if (dto == null) {
                    return;
                }
                ((WkTextView) findViewById(R.id.textView1)).setText(dto.discount_description);
                LinearLayout packages = (LinearLayout) findViewById(R.id.layout1);
                // Cleared first, so a repeated reply doesn't add a second set of buttons.
                packages.removeAllViews();
                for (final String sku : packagesNames) {
                    WkButton button = new WkButton(DiamondActivity.this);
                    // The label is the text after the first underscore plus the localized word:
                    // "diamond_500" gives "500 " followed by the diamonds label.
                    button.setText(sku.substring(sku.indexOf('_') + 1) + " " + diamonds);
                    button.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            buy(sku);
                        }
                    });
                    packages.addView(button);
                }
            }
        };

        startVolleyRequest(Request.Method.GET, null, "shop/diamond_packages", diamondPackagesListener);
    }

    private void buy(String sku) {
        if (!billingReady) {
            showUnpaid();
            return;
        }
        // The final argument is the developer payload, sent empty.
        mHelper.launchPurchaseFlow(this, sku, PURCHASE_REQUEST, new IabHelper.OnIabPurchaseFinishedListener() {
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                if (result.isFailure()) {
                    showUnpaid();
                } else {
                    // On success the screen just closes, without sending a request of its own.
                    finish();
                }
            }
        }, "");
    }

    private void showUnpaid() {
        showCustomToast(LanguageUtil.getValue(database.db, "label.purchase_not_completed", getString(R.string.purchase_not_completed)));
    }
}
