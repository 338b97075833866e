/*
 * Requests bonus/index once on creation and fills the simple_list layout from the reply. The
 * gift's description goes into the text view, and each other chest's description becomes one list
 * row, in the server's order.
 */
package kingdom.strategy.alexander.activities;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

import kingdom.strategy.alexander.R;
import kingdom.strategy.alexander.dtos.BonusDto;
import kingdom.strategy.alexander.utils.JsonUtil;
import kingdom.strategy.alexander.utils.LanguageUtil;

import org.json.JSONObject;

/** The bonus of bonus/index: the gift on top, the other chests below. */
public class BonusActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        className = getClass().getName();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_list);
        addHeader(LanguageUtil.getValue(database.db, "label.bonus", getString(R.string.bonus)));

        startVolleyRequest(Request.Method.GET, null, "bonus/index", new VolleyResponseListener() {
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                BonusDto dto = (BonusDto) JsonUtil.getObject(BonusDto.class, response.toString());
                // Without a gift, the text view keeps whatever text the layout gave it.
                if (dto.gift != null) {
                    ((TextView) findViewById(R.id.textView1)).setText(dto.gift.description);
                }
                List<String> lines = new ArrayList<String>();
                // A missing chest list gives an empty adapter rather than no adapter.
                if (dto.otherChests != null) {
                    for (BonusDto.Chest chest : dto.otherChests) {
                        lines.add(chest.description);
                    }
                }
                // Kept in the inherited list field; the rows are plain text and no tap handler is
                // set.
                list = (ListView) findViewById(R.id.listView1);
                list.setAdapter(new ArrayAdapter<String>(BonusActivity.this, android.R.layout.simple_list_item_1, lines));
            }
        });
    }
}
