/*
 * Requests feedback/index and lists each topic as a plain text line, with no tap handling.
 */
package kingdom.strategy.alexander.activities;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

import kingdom.strategy.alexander.R;
import kingdom.strategy.alexander.dtos.FeedbackDto;
import kingdom.strategy.alexander.utils.JsonUtil;
import kingdom.strategy.alexander.utils.LanguageUtil;

import org.json.JSONObject;

/** Lists the feedback topics of feedback/index. */
public class FeedbackActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        className = getClass().getName();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_list);
        addHeader(LanguageUtil.getValue(database.db, "label.feedback", getString(R.string.send_feedback)));

        startVolleyRequest(Request.Method.GET, null, "feedback/index", new VolleyResponseListener() {
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                FeedbackDto dto = (FeedbackDto) JsonUtil.getObject(FeedbackDto.class, response.toString());
                List<String> lines = new ArrayList<String>();
                // A reply with no topics still sets an adapter, just an empty one.
                if (dto.topics != null) {
                    for (FeedbackDto.Topic topic : dto.topics) {
                        // A topic with no description shows its title alone; otherwise the
                        // description goes on a second line, so title "Bugs" and description
                        // "Report here" give "Bugs" over "Report here".
                        lines.add(topic.description == null ? topic.title : topic.title + "\n" + topic.description);
                    }
                }
                // The list is looked up when the reply arrives and stored in the inherited list
                // field.
                list = (ListView) findViewById(R.id.listView1);
                list.setAdapter(new ArrayAdapter<String>(FeedbackActivity.this, android.R.layout.simple_list_item_1, lines));
            }
        });
    }
}
