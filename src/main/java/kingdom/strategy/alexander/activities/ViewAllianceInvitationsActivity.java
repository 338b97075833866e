/*
 * Lists the invitations of the player's alliance, using the alliance id read from preferences once
 * in onCreate. refreshPage requests the invitations for that id. Its listener parses the reply
 * into AllianceInvitationsDto, shows a no-invitations label when the list is empty, and binds a
 * ViewInvitationsAdapter that also receives dto.is_authorized. cancelInvitationListener reloads
 * the list after any non-null reply. A null reply or a parse failure ends the screen with
 * RESULT_CANCELED. onResponseOK rebuilds the list for the invitations URL and refreshes for any
 * other URL.
 */
package kingdom.strategy.alexander.activities;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.android.volley.Request;

import kingdom.strategy.alexander.R;
import kingdom.strategy.alexander.adapters.ViewInvitationsAdapter;
import kingdom.strategy.alexander.customViews.WkTextView;
import kingdom.strategy.alexander.ds.WkService;
import kingdom.strategy.alexander.dtos.AllianceInvitationsDto;
import kingdom.strategy.alexander.utils.JsonUtil;
import kingdom.strategy.alexander.utils.LanguageUtil;
import kingdom.strategy.alexander.utils.PreferenceUtil;

import org.json.JSONObject;

public class ViewAllianceInvitationsActivity extends BaseActivity {

	/**
	 * Public, unlike the other listener. It is not used by any request in this class.
	 */
	public VolleyResponseListener	cancelInvitationListener;
	private VolleyResponseListener	viewAllInvitationsListener;
	private AllianceInvitationsDto	dto;
	private ViewInvitationsAdapter	adapter;
	private ListView				listView;
	private String					alliance_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		className = getClass().getName();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewallianceinvitations);
		addHeader(LanguageUtil.getValue(database.db, "label.invitations", getString(R.string.invitations)));

		// Portrait is forced only below Android 8.0 (API 26). On newer versions the orientation is
		// left as it is.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Read once, so every later refreshPage call uses the id held when the screen was created.
		alliance_id = PreferenceUtil.getAllianceId(this);

		cancelInvitationListener = new VolleyResponseListener() {
			public void onResponse(JSONObject response) {
				// A null reply closes the screen with RESULT_CANCELED instead of refreshing.
				if (response == null) {
					setResult(RESULT_CANCELED);
					finish();
				} else {
					super.onResponse(response);
					refreshPage();
				}
			}
		};

		viewAllInvitationsListener = new VolleyResponseListener() {
			public void onResponse(JSONObject response) {
				if (response == null) {
					setResult(RESULT_CANCELED);
					finish();
				} else {
					super.onResponse(response);
					// A parse exception closes the screen, and the return stops the code below
					// from binding a list from an unparsed dto.
					try {
						dto = (AllianceInvitationsDto) JsonUtil.getObject(AllianceInvitationsDto.class, response.toString());
					} catch (Exception e) {
						setResult(RESULT_CANCELED);
						finish();
						return;
					}
					// The label appears only for a non-null, empty list. A null list skips the
					// label, and the adapter still receives it.
					if (dto.invitations != null && dto.invitations.size() == 0) {
						WkTextView tempWkTextView = (WkTextView) findViewById(R.id.textView1);
						tempWkTextView.setText(LanguageUtil.getValue(database.db, "label.there_are_no_invitations", getString(R.string.there_are_no_invitations)));
						tempWkTextView.setVisibility(View.VISIBLE);
					}
					// is_authorized is handed to the adapter along with the rows.
					adapter = new ViewInvitationsAdapter(ViewAllianceInvitationsActivity.this, R.layout.viewallianceinvitations_row, dto.invitations, dto.is_authorized);
					listView = (ListView) findViewById(R.id.listView1);

					listView.setAdapter(adapter);
				}
			}
		};

		refreshPage();
	}

	public void refreshPage() {
		startVolleyRequest(Request.Method.GET, null, "alliance/view_all_invitations/" + alliance_id, viewAllInvitationsListener);
	}

	@Override
	protected void onResponseOK(Object object, WkService wkService) {
		// The prefix has no trailing slash, so it matches the invitations URL whatever alliance id
		// follows.
		if (wkService.url.startsWith("alliance/view_all_invitations")) {
			dto = (AllianceInvitationsDto) object;
			if (dto.invitations.size() == 0) {
				WkTextView tempWkTextView = (WkTextView) findViewById(R.id.textView1);
				tempWkTextView.setText(LanguageUtil.getValue(database.db, "label.there_are_no_invitations", getString(R.string.there_are_no_invitations)));
				tempWkTextView.setVisibility(View.VISIBLE);
			}
			adapter = new ViewInvitationsAdapter(ViewAllianceInvitationsActivity.this, R.layout.viewallianceinvitations_row, dto.invitations, dto.is_authorized);
			listView = (ListView) findViewById(R.id.listView1);
			listView.setAdapter(adapter);
		} else {
			// Any other completed service reloads the invitation list.
			refreshPage();
		}
	}

	@Override
	protected void onResponseError() {
	}

	@Override
	protected void timerClick() {
	}

}
