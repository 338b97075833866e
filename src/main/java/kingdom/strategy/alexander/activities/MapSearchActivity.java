/*
 * Sends the typed name to map/search each time the button is pressed, and one listener handles
 * every reply. A success reply closes the screen with the coordinates. Any other reply shows its
 * result text as a toast and keeps the screen open for another try.
 */
package kingdom.strategy.alexander.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

import kingdom.strategy.alexander.R;
import kingdom.strategy.alexander.utils.LanguageUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Finds a kingdom by name; a found one returns its "x_y" as extra "coor".
 */
public class MapSearchActivity extends BaseActivity {

    private VolleyResponseListener mapSearchListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        className = getClass().getName();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_search);
        addHeader(LanguageUtil.getValue(database.db, "label.search", getString(R.string.search)));

        final EditText name = (EditText) findViewById(R.id.search_name);
        name.setHint(LanguageUtil.getValue(database.db, "label.enter_player_name", getString(R.string.enter_player_name)));

        mapSearchListener = new VolleyResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                // An expired session closes the screen before the reply is read.
                if (isSessionExpired) {
                    finish();
                    return;
                }
                // success is compared as the string "1"; optString gives an empty string for a
                // missing key, so a reply without success counts as a failure.
                if ("1".equals(response.optString("success"))) {
                    Intent data = new Intent();
                    // x 3 and y 9 give coor "3_9", the same format MapPlacesActivity returns.
                    data.putExtra("coor", response.optString("x") + "_" + response.optString("y"));
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    showCustomToast(response.optString("result"));
                }
            }
        };

        Button button = (Button) findViewById(R.id.search_button);
        button.setText(LanguageUtil.getValue(database.db, "label.search", getString(R.string.search)));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // The name is trimmed, so " Troy " and "Troy" send the same query; a new params
                // list is built for each press.
                params.add(new BasicNameValuePair("name", name.getText().toString().trim()));
                startVolleyRequest(Request.Method.GET, params, "map/search", mapSearchListener);
            }
        });
    }
}
