/*
 * Loads embassy/news on creation and again whenever the kingdom screen it opens comes back with
 * RESULT_OK. Each reply fills two lists: the names of the followed kingdoms and the recent
 * actions. The response listener is built once and kept in a field so refreshPage can send the
 * same request again. The parsed reply is kept in the dto field, and the followings list's click
 * handler reads it to find the kingdom for a tapped row.
 */
package kingdom.strategy.alexander.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

import kingdom.strategy.alexander.R;
import kingdom.strategy.alexander.adapters.UserNewsAdapter;
import kingdom.strategy.alexander.customViews.WkTextView;
import kingdom.strategy.alexander.dtos.EmbassyNewsDto;
import kingdom.strategy.alexander.utils.JsonUtil;
import kingdom.strategy.alexander.utils.LanguageUtil;
import kingdom.strategy.alexander.utils.PreferenceUtil;

import org.json.JSONObject;

/**
 * The kingdoms the player follows and their latest actions. A tap on a kingdom opens its news; a
 * return with RESULT_OK (it was unfollowed there) reloads this screen.
 */
public class EmbassyNewsActivity extends BaseActivity {

    /**
     * Request code for the kingdom news screen; onActivityResult only reacts to results that carry
     * it.
     */
    private static final int USER_NEWS = 60;

    private VolleyResponseListener embassyNewsListener;
    private EmbassyNewsDto dto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        className = getClass().getName();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.embassy_news);
        addHeader(LanguageUtil.getValue(database.db, "label.embassy_news", getString(R.string.embassy_news)));

        embassyNewsListener = new VolleyResponseListener() {
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                // A reply that does not parse returns here and leaves both lists as they were.
                dto = (EmbassyNewsDto) JsonUtil.getObject(EmbassyNewsDto.class, response.toString());
                if (dto == null) {
                    return;
                }

                // Names are added in the same order as dto.followings, so a row position in
                // listView2 is also an index into that list, which the click handler relies on.
                List<String> names = new ArrayList<String>();
                if (dto.followings != null) {
                    for (EmbassyNewsDto.Following following : dto.followings) {
                        names.add(following.username);
                    }
                }
                WkTextView followed = (WkTextView) findViewById(R.id.textView2);
                // The heading switches to the no-kingdoms text when no names were collected,
                // including when followings is absent from the reply.
                followed.setText(names.isEmpty()
                        ? LanguageUtil.getValue(database.db, "label.no_followed_kingdoms", getString(R.string.no_followed_kingdoms))
                        : LanguageUtil.getValue(database.db, "label.followed_kingdoms", getString(R.string.followed_kingdoms)));
                ListView followings = (ListView) findViewById(R.id.listView2);
                followings.setAdapter(new ArrayAdapter<String>(EmbassyNewsActivity.this, R.layout.name_row, names));

                WkTextView empty = (WkTextView) findViewById(R.id.textView1);
                ListView actions = (ListView) findViewById(R.id.listView1);
                // Exactly one of the actions list and the empty-text view is visible; a null or
                // empty actions list shows the no-news text instead.
                if (dto.actions != null && dto.actions.size() != 0) {
                    empty.setVisibility(View.GONE);
                    actions.setVisibility(View.VISIBLE);
                    actions.setAdapter(new UserNewsAdapter(EmbassyNewsActivity.this, R.layout.embassy_news_row, dto.actions));
                } else {
                    empty.setText(LanguageUtil.getValue(database.db, "label.no_embassy_news", getString(R.string.no_embassy_news)));
                    empty.setVisibility(View.VISIBLE);
                    actions.setVisibility(View.GONE);
                }
            }
        };

        ListView followings = (ListView) findViewById(R.id.listView2);
        followings.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EmbassyNewsDto.Following following = dto.followings.get(position);
                // The tapped kingdom's id and name go into preferences rather than the intent, and
                // are written before the news screen starts.
                PreferenceUtil.setEmbassyUserId(EmbassyNewsActivity.this, following.user_id);
                PreferenceUtil.setKingdomName(EmbassyNewsActivity.this, following.username);
                startActivityForResult(new Intent(EmbassyNewsActivity.this, UserNewsActivity.class), USER_NEWS);
            }
        });

        // The first load runs only after the listener and the click handler are set up.
        refreshPage();
    }

    private void refreshPage() {
        startVolleyRequest(Request.Method.GET, null, "embassy/news", embassyNewsListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == USER_NEWS && resultCode == RESULT_OK) {
            // A refresh rebuilds both adapters from the new reply, so the list positions match the
            // new dto.
            refreshPage();
        }
    }
}
