/*
 * Shows the recipient's name from the with_user_name extra and sends the typed text to msg/send as
 * a POST with to_user_id and message. The screen closes only when the reply's success field is
 * "1". Any other reply leaves it open with the text still in the field, so the player can send
 * again.
 */
package kingdom.strategy.alexander.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

import kingdom.strategy.alexander.R;
import kingdom.strategy.alexander.dtos.BaseDto;
import kingdom.strategy.alexander.utils.JsonUtil;
import kingdom.strategy.alexander.utils.LanguageUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/** Writes a message to the user given by the extras with_user_id and with_user_name; closes once sent. */
public class ComposeMessageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        className = getClass().getName();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.compose_message);
        addHeader(LanguageUtil.getValue(database.db, "label.compose_message", getString(R.string.compose_message)));

        // Read once when the screen is created; the click handler uses this captured value for
        // every send.
        final String toUserId = getIntent().getStringExtra("with_user_id");
        ((TextView) findViewById(R.id.textView1)).setText(getIntent().getStringExtra("with_user_name"));
        final EditText message = (EditText) findViewById(R.id.editText1);
        Button send = (Button) findViewById(R.id.button1);
        send.setText(LanguageUtil.getValue(database.db, "label.send", getString(R.string.send)));
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("to_user_id", toUserId));
                // The text is read at the moment of the tap, so edits up to then are sent; empty
                // text is sent as is.
                params.add(new BasicNameValuePair("message", message.getText().toString()));
                // isTabChild isn't set here, so the short overload shows a progress dialog, which
                // back cannot cancel, until the reply arrives.
                startVolleyRequest(Request.Method.POST, params, "msg/send", new VolleyResponseListener() {
                    public void onResponse(JSONObject response) {
                        super.onResponse(response);
                        BaseDto dto = (BaseDto) JsonUtil.getObject(BaseDto.class, response.toString());
                        if ("1".equals(dto.success)) {
                            finish();
                        }
                    }
                });
            }
        });
    }
}
