/*
 * Requests logs/military and lists each report as its date over its text, with no tap handling.
 */
package kingdom.strategy.alexander.activities;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

import kingdom.strategy.alexander.R;
import kingdom.strategy.alexander.dtos.LogsMilitaryDto;
import kingdom.strategy.alexander.utils.JsonUtil;
import kingdom.strategy.alexander.utils.LanguageUtil;

import org.json.JSONObject;

/** The military reports of logs/military, one line each. */
public class LogsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        className = getClass().getName();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_list);
        addHeader(LanguageUtil.getValue(database.db, "label.logs", getString(R.string.logs)));

        startVolleyRequest(Request.Method.GET, null, "logs/military", new VolleyResponseListener() {
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                LogsMilitaryDto dto = (LogsMilitaryDto) JsonUtil.getObject(LogsMilitaryDto.class, response.toString());
                List<String> lines = new ArrayList<String>();
                // A reply without reports gives an empty list.
                if (dto.reports != null) {
                    for (LogsMilitaryDto.Report report : dto.reports) {
                        // date and info_nolink are joined with a line break, so each row shows two
                        // lines.
                        lines.add(report.date + "\n" + report.info_nolink);
                    }
                }
                // A new adapter is set for each reply, replacing any earlier rows.
                list = (ListView) findViewById(R.id.listView1);
                list.setAdapter(new ArrayAdapter<String>(LogsActivity.this, android.R.layout.simple_list_item_1, lines));
            }
        });
    }
}
