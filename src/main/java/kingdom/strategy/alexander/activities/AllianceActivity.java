/*
 * Picks the alliance to show from the viewing_alliance_id extra, or else from the stored alliance
 * id, then asks forum/index/<id> for its forum titles. When the shown alliance equals the stored
 * one, a button to the invitations screen is revealed. The reply listener turns the titles into
 * list rows. When there are none, it shows a notice as well. The list and the notice are filled
 * only once the reply has arrived.
 */
package kingdom.strategy.alexander.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

import kingdom.strategy.alexander.R;
import kingdom.strategy.alexander.customViews.WkTextView;
import kingdom.strategy.alexander.dtos.ForumDto;
import kingdom.strategy.alexander.utils.JsonUtil;
import kingdom.strategy.alexander.utils.LanguageUtil;
import kingdom.strategy.alexander.utils.PreferenceUtil;

import org.json.JSONObject;

/**
 * The forum titles of the alliance in view: the one of extra viewing_alliance_id, else the
 * player's own. For the player's own alliance a button opens its pending invitations.
 */
public class AllianceActivity extends BaseActivity {

    private VolleyResponseListener forumIndexListener;
    private String allianceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        className = getClass().getName();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alliance);
        addHeader(LanguageUtil.getValue(database.db, "label.alliance", getString(R.string.alliance)));

        // An extra from the caller comes first, so the screen can show another alliance; the
        // stored id is only the fallback.
        allianceId = getIntent().getStringExtra("viewing_alliance_id");
        if (allianceId == null) {
            allianceId = PreferenceUtil.getAllianceId(this);
        }

        // This compares against the stored id again, so the button shows both when no extra was
        // given and when the extra names the player's own alliance. It stays hidden for other
        // alliances and when both ids are null.
        if (allianceId != null && allianceId.equals(PreferenceUtil.getAllianceId(this))) {
            Button invitations = (Button) findViewById(R.id.button1);
            invitations.setText(LanguageUtil.getValue(database.db, "label.invitations", getString(R.string.invitations)));
            invitations.setVisibility(View.VISIBLE);
            invitations.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    startActivity(new Intent(AllianceActivity.this, ViewAllianceInvitationsActivity.class));
                }
            });
        }

        forumIndexListener = new VolleyResponseListener() {
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                ForumDto dto = (ForumDto) JsonUtil.getObject(ForumDto.class, response.toString());
                List<String> titles = new ArrayList<String>();
                // A reply that can't be mapped, or one without a title list, leaves titles empty
                // and falls through to the notice below.
                if (dto != null && dto.forum_titles != null) {
                    for (ForumDto.ForumTitleDto title : dto.forum_titles) {
                        titles.add(title.name);
                    }
                }
                // No titles: the server's message if it refused, else the empty notice.
                if (titles.isEmpty()) {
                    WkTextView notice = (WkTextView) findViewById(R.id.textView1);
                    // Example: success "0" with a result text shows that text. Success "1" with no
                    // titles, or a null result, shows the no_forum_titles label instead.
                    notice.setText(dto != null && !"1".equals(dto.success) && dto.result != null ? dto.result
                            : LanguageUtil.getValue(database.db, "label.no_forum_titles", getString(R.string.no_forum_titles)));
                    notice.setVisibility(View.VISIBLE);
                }
                ListView listView = (ListView) findViewById(R.id.listView1);
                // The adapter is set even when there are no titles, so the list ends up with zero
                // rows rather than no adapter at all.
                listView.setAdapter(new ArrayAdapter<String>(AllianceActivity.this, R.layout.name_row, titles));
            }
        };

        startVolleyRequest(Request.Method.GET, null, "forum/index/" + allianceId, forumIndexListener);
    }
}
