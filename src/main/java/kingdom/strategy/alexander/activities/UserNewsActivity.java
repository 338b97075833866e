/*
 * Shows the action list of the user whose id is stored as the embassy user id in preferences, and
 * offers two buttons: stop following that user, or open the kingdom view. onCreate builds both
 * response listeners, labels the buttons and header, then calls refreshPage, which requests the
 * actions for that id. The actions reply fills the list, or, when there are no actions, hides the
 * list and shows a no-news label. The remove reply returns RESULT_OK and closes the screen.
 * onResponseOK picks between the same two outcomes by URL prefix.
 */
package kingdom.strategy.alexander.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

import kingdom.strategy.alexander.R;
import kingdom.strategy.alexander.adapters.UserNewsAdapter;
import kingdom.strategy.alexander.customViews.WkTextView;
import kingdom.strategy.alexander.ds.WkService;
import kingdom.strategy.alexander.dtos.UserNewsDto;
import kingdom.strategy.alexander.utils.JsonUtil;
import kingdom.strategy.alexander.utils.LanguageUtil;
import kingdom.strategy.alexander.utils.PreferenceUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UserNewsActivity extends BaseActivity {

    private VolleyResponseListener    actionViewUserActionsListener, followRemoveFromFollowListener;
    private UserNewsDto               dto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the name is already set while the superclass's
        // onCreate runs.
        className = getClass().getName();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usernews);

        // Any reply to the remove call sets RESULT_OK for the caller and finishes, whatever the
        // reply holds, once super.onResponse has run.
        followRemoveFromFollowListener = new VolleyResponseListener() {
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                setResult(RESULT_OK);
                finish();
            }
        };

        actionViewUserActionsListener = new VolleyResponseListener() {
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                dto = (UserNewsDto) JsonUtil.getObject(UserNewsDto.class, response.toString());
                // The list is shown only when parsing gave a dto with at least one action. A null
                // dto, null actions or an empty list all take the else branch.
                if (dto != null && dto.actions != null && dto.actions.size() != 0) {
                    WkTextView tempWkTextView = (WkTextView) findViewById(R.id.textView1);
                    // Hides the empty-state label so only the list is visible.
                    tempWkTextView.setVisibility(View.GONE);
                    adapter = new UserNewsAdapter(UserNewsActivity.this, R.layout.embassy_news_row, dto.actions);
                    list = (ListView) findViewById(R.id.listView1);
                    list.setAdapter(adapter);
                } else {
                    WkTextView tempWkTextView = (WkTextView) findViewById(R.id.textView1);
                    // The label text comes from the language table under label.no_embassy_news,
                    // with the bundled string resource passed as the default.
                    tempWkTextView.setText(LanguageUtil.getValue(database.db, "label.no_embassy_news", getString(R.string.no_embassy_news)));
                    tempWkTextView.setVisibility(View.VISIBLE);
                    list = (ListView) findViewById(R.id.listView1);
                    list.setVisibility(View.GONE);
                }
            }
        };

        Button button1 = (Button) findViewById(R.id.button1);
        button1.setText(LanguageUtil.getValue(database.db, "label.remove", getString(R.string.remove)));
        button1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clearServices();
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                // confirm_box=1 goes out as a request parameter, while the user id travels in the
                // path.
                nameValuePairs.add(new BasicNameValuePair("confirm_box", "1"));
                startVolleyRequest(Request.Method.GET, nameValuePairs, "follow/remove_from_follow/" + PreferenceUtil.getEmbassyUserId(UserNewsActivity.this), followRemoveFromFollowListener);
            }
        });

        Button button2 = (Button) findViewById(R.id.button2);
        button2.setText(LanguageUtil.getValue(database.db, "label.visit", getString(R.string.visit)));
        button2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(UserNewsActivity.this, ViewKingdomActivity.class);
                // CLEAR_TOP reuses an existing ViewKingdomActivity in the task and finishes the
                // activities above it. NEW_TASK lets the start place it in its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        addHeader(PreferenceUtil.getKingdomName(this));
        refreshPage();
    }

    /**
     * The id is read from preferences on every call, so a refresh follows the currently stored
     * embassy user.
     */
    public void refreshPage() {
        startVolleyRequest(Request.Method.GET, null, "action/view_user_actions/" + PreferenceUtil.getEmbassyUserId(this), actionViewUserActionsListener);
    }

    @Override
    protected void onResponseOK(Object object, WkService wkService) {
        // Routes by URL prefix. URLs matching neither prefix are ignored.
        if (wkService.url.startsWith("action/view_user_actions/")) {
            dto = (UserNewsDto) object;
            adapter = new UserNewsAdapter(this, R.layout.embassy_news_row, dto.actions);
            list = (ListView) findViewById(R.id.listView1);
            list.setAdapter(adapter);
        } else if (wkService.url.startsWith("follow/remove_from_follow/")) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Left empty, so errors and timer ticks change nothing on this screen.
     */
    @Override
    protected void onResponseError() {
    }

    @Override
    protected void timerClick() {
    }

}
