/*
 * Requests market/buy_resource and lists each sale offer as one line of text, with no tap
 * handling.
 */
package kingdom.strategy.alexander.activities;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

import kingdom.strategy.alexander.R;
import kingdom.strategy.alexander.dtos.BuyResourceDto;
import kingdom.strategy.alexander.utils.JsonUtil;
import kingdom.strategy.alexander.utils.LanguageUtil;

import org.json.JSONObject;

/** The resources on sale at the market (market/buy_resource), one line each. */
public class MarketActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        className = getClass().getName();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_list);
        addHeader(LanguageUtil.getValue(database.db, "label.market", getString(R.string.market)));

        startVolleyRequest(Request.Method.GET, null, "market/buy_resource", new VolleyResponseListener() {
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                BuyResourceDto dto = (BuyResourceDto) JsonUtil.getObject(BuyResourceDto.class, response.toString());
                List<String> lines = new ArrayList<String>();
                // A missing sells list gives an empty list.
                if (dto.sells != null) {
                    for (BuyResourceDto.Sell sell : dto.sells) {
                        // An offer of 100 wood at a price of 20 from seller "K" reads "100 wood -
                        // 20 (K)".
                        lines.add(sell.amount + " " + sell.resource + " - " + sell.price + " (" + sell.username + ")");
                    }
                }
                // A new adapter is set for each reply, so only the latest offers are listed.
                list = (ListView) findViewById(R.id.listView1);
                list.setAdapter(new ArrayAdapter<String>(MarketActivity.this, android.R.layout.simple_list_item_1, lines));
            }
        });
    }
}
