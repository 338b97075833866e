/*
 * Requests kingdom/info and shows the age name in the top text view. The rest goes into list
 * lines: whichever of six count texts are present, then three gain lines, then the next-age texts
 * when present.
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
import kingdom.strategy.alexander.dtos.KingdomInfoDto;
import kingdom.strategy.alexander.utils.JsonUtil;
import kingdom.strategy.alexander.utils.LanguageUtil;

import org.json.JSONObject;

/** The kingdom's age, unit counts, gains and what the next age needs (kingdom/info). */
public class KingdomInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        className = getClass().getName();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_list);
        addHeader(LanguageUtil.getValue(database.db, "label.kingdom_info", getString(R.string.kingdom_info)));

        startVolleyRequest(Request.Method.GET, null, "kingdom/info", new VolleyResponseListener() {
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                KingdomInfoDto dto = (KingdomInfoDto) JsonUtil.getObject(KingdomInfoDto.class, response.toString());
                ((TextView) findViewById(R.id.textView1)).setText(dto.age_name);
                List<String> lines = new ArrayList<String>();
                // The order of this array is the order of the lines; a null count text is dropped
                // rather than shown as "null".
                String[] texts = {dto.total_milunit_count_text, dto.total_villager_count_text, dto.total_spy_count_text,
                        dto.woodcutter_count_text, dto.goldminer_count_text, dto.farmer_count_text};
                for (String text : texts) {
                    if (text != null) {
                        lines.add(text);
                    }
                }
                // The three gain lines are always added, using the localized label with the
                // bundled string as fallback; a label of "Gold" and a center_gold_gain of 12 give
                // "Gold: +12".
                lines.add(LanguageUtil.getValue(database.db, "label.gold", getString(R.string.gold)) + ": +" + dto.center_gold_gain);
                lines.add(LanguageUtil.getValue(database.db, "label.food", getString(R.string.food)) + ": +" + dto.center_food_gain);
                lines.add(LanguageUtil.getValue(database.db, "label.wood", getString(R.string.wood)) + ": +" + dto.center_wood_gain);
                // Both next-age texts are optional and come after the gains, move text first.
                if (dto.move_to_next_age_text != null) {
                    lines.add(dto.move_to_next_age_text);
                }
                if (dto.requirement_to_next_age_text != null) {
                    lines.add(dto.requirement_to_next_age_text);
                }
                // A new adapter is built for each reply, so the list holds only the latest lines.
                list = (ListView) findViewById(R.id.listView1);
                list.setAdapter(new ArrayAdapter<String>(KingdomInfoActivity.this, android.R.layout.simple_list_item_1, lines));
            }
        });
    }
}
