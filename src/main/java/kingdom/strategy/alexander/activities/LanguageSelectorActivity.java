/*
 * Builds one row for each entry of Language.LANGUAGES, showing its flag image and name. A tap runs
 * a chain of three steps: a POST to profile/change_language, then a GET to
 * home/get_active_servers/1, then MainActivity.LanguageServiceTask on the parsed reply. Each step
 * is started from inside the previous step's response listener, so they run strictly in that
 * order. LanguageHandler closes the screen when the task reports back.
 */
package kingdom.strategy.alexander.activities;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kingdom.strategy.alexander.R;
import kingdom.strategy.alexander.ds.Language;
import kingdom.strategy.alexander.dtos.MainDto;
import kingdom.strategy.alexander.dtos.WeakReferenceHandler;
import kingdom.strategy.alexander.utils.JsonUtil;
import kingdom.strategy.alexander.utils.LanguageUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Lists the languages (flag and name). A tap tells the server, loads that language's words from
 * the main server, reloads them with MainActivity.LanguageServiceTask and returns RESULT_OK.
 */
public class LanguageSelectorActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        className = getClass().getName();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_list);
        addHeader(LanguageUtil.getValue(database.db, "label.language", getString(R.string.language)));

        // Rows follow Language.LANGUAGES order, so a tapped position indexes that array directly.
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (String lang : Language.LANGUAGES) {
            Map<String, Object> row = new HashMap<String, Object>();
            row.put("flag", Language.getFlagImage(lang));
            row.put("name", Language.getLanguageName(this, lang));
            rows.add(row);
        }
        list = (ListView) findViewById(R.id.listView1);
        // The two keys map each row's flag and name onto imageView1 and textView1 of
        // language_selector_row, by matching array positions.
        list.setAdapter(new SimpleAdapter(this, rows, R.layout.language_selector_row,
                new String[]{"flag", "name"}, new int[]{R.id.imageView1, R.id.textView1}));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                changeLanguage(Language.LANGUAGES[position]);
            }
        });
    }

    private void changeLanguage(final String lang) {
        // params is final so that both the change request and the later words request send the
        // same language value.
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("language", lang));
        final VolleyResponseListener wordsListener = new VolleyResponseListener() {
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                MainDto mainDto = (MainDto) JsonUtil.getObject(MainDto.class, response.toString());
                // The chosen language is stored locally only when the words reply arrives, and
                // before the task that reloads the words starts.
                LanguageUtil.setLanguage(LanguageSelectorActivity.this, lang);
                new MainActivity.LanguageServiceTask(LanguageSelectorActivity.this, mainDto,
                        new LanguageHandler(LanguageSelectorActivity.this), database).execute();
            }
        };
        startVolleyRequest(Request.Method.POST, params, "profile/change_language", new VolleyResponseListener() {
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                // Sent only from the change request's listener, so the words are fetched after the
                // server has answered the change; the three trailing flags are passed to
                // startVolleyRequest as given.
                startVolleyRequest(Request.Method.GET, params, "home/get_active_servers/1", wordsListener, true, true, true);
            }
        });
    }

    /** Closes the screen with RESULT_OK once the words are reloaded. */
    private static class LanguageHandler extends WeakReferenceHandler<LanguageSelectorActivity> {

        public LanguageHandler(LanguageSelectorActivity reference) {
            super(reference);
        }

        @Override
        protected void handleMessage(LanguageSelectorActivity reference, Message msg) {
            // The result is set before finish so that it is delivered with the closing screen.
            reference.setResult(RESULT_OK);
            reference.finish();
        }
    }
}
