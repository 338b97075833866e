/*
 * A popup that presents one alliance invitation, passed in through intent extras, and lets the
 * player accept it. onCreate reads four extras under the public key constants and closes at once
 * if the invitation id, alliance name or alliance id is missing. The reward is optional. Tapping
 * the invitation text opens AllianceActivity for that alliance, the close image finishes, and the
 * accept button sends alliance/evaluate_invitation/<id>/1. When the reply's success is "1", its
 * listener stores the alliance id and opens AllianceActivity. It then finishes whenever the reply
 * carries a success field.
 */
package kingdom.strategy.alexander.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;

import kingdom.strategy.alexander.R;
import kingdom.strategy.alexander.customViews.WkButton;
import kingdom.strategy.alexander.customViews.WkImageView;
import kingdom.strategy.alexander.customViews.WkTextView;
import kingdom.strategy.alexander.ds.WkService;
import kingdom.strategy.alexander.dtos.BaseDto;
import kingdom.strategy.alexander.utils.JsonUtil;
import kingdom.strategy.alexander.utils.LanguageUtil;
import kingdom.strategy.alexander.utils.PreferenceUtil;
import kingdom.strategy.alexander.utils.TextConvertUtil;

import org.json.JSONObject;

public class ViewAllianceInvitationsPopupActivity extends BaseActivity {

	public static final int VIEW_ALLIANCE_INVITATION_POPUP_REQUEST_CODE = 77;
	/**
	 * Extra keys read in onCreate. Every value is read as a string.
	 */
	public static final String INVITATION_ID = "invitation_id";
	public static final String ALLIANCE_NAME = "alliance_name";
	public static final String ALLIANCE_ID = "alliance_id";
	public static final String REWARD = "reward";
	private String invitationId;
	private String allianceName;
	private String reward;
	private String allianceId;

	private VolleyResponseListener allianceEvaluateInvitationListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		className = getClass().getName();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewallianceinvitationspopup);

		Bundle extras = getIntent().getExtras();
		invitationId = extras.getString(INVITATION_ID);
		allianceName = extras.getString(ALLIANCE_NAME);
		allianceId = extras.getString(ALLIANCE_ID);
		reward = extras.getString(REWARD);
		// finish() does not return from onCreate, so all view setup sits in the else branch and
		// runs only when the three required extras exist.
		if (invitationId == null || allianceName == null || allianceId == null) {
			finish();
		} else {

			WkTextView tempWkTextView = (WkTextView) findViewById(R.id.textView1);
			tempWkTextView.setText(LanguageUtil.getValue(database.db, "label.invitation", getString(R.string.invitation)));
			tempWkTextView = (WkTextView) findViewById(R.id.textView2);
			tempWkTextView.setText(LanguageUtil.getValue(database.db, "explanation.join_an_alliance", getString(R.string.join_an_alliance_explanation)));

			TextView tempTextView = (TextView) findViewById(R.id.textView3);
			// The bold Roboto font is loaded from assets every time the popup is created.
			tempTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/roboto_bold.ttf"));
			// The alliance name, wrapped in a blue font tag, is put into the localized template by
			// replaceWithParam. Html.fromHtml then renders the colour.
			tempTextView.setText(Html.fromHtml(TextConvertUtil.replaceWithParam(LanguageUtil.getValue(database.db, "label.you_are_invited_to_somealliance", getString(R.string.you_are_invited_to_some_alliance)), "<font color='blue'>" + allianceName + "</font>")));
			tempTextView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The three extras tell AllianceActivity which alliance to show and which
					// invitation it came from. NO_HISTORY keeps that activity off the back stack
					// once the player leaves it.
					Intent intent = new Intent(ViewAllianceInvitationsPopupActivity.this, AllianceActivity.class);
					intent.putExtra("viewing_alliance_id", allianceId);
					intent.putExtra("foreign_alliance_invitation", invitationId);
					intent.putExtra("invitation_from_outside", true);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					startActivity(intent);
				}
			});

			// The reward row shows unless the reward is null or exactly "0". For example, "0"
			// stays hidden, while "150" shows the localized reward label followed by ": 150".
			if (reward != null && !reward.equals("0")) {
				findViewById(R.id.layout1).setVisibility(View.VISIBLE);
				tempWkTextView = (WkTextView) findViewById(R.id.textView4);
				tempWkTextView.setText(LanguageUtil.getValue(database.db, "label.reward", getString(R.string.reward)) + ": " + reward);
			}

			WkImageView tempWkImageView = (WkImageView) findViewById(R.id.imageView2);
			tempWkImageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});

			allianceEvaluateInvitationListener = new VolleyResponseListener() {
				public void onResponse(JSONObject response) {
					super.onResponse(response);
					// If the parse gives null or the success field is absent, nothing happens and
					// the popup stays open.
					BaseDto dto = (BaseDto) JsonUtil.getObject(BaseDto.class, response.toString());
					if (dto != null && dto.success != null) {
						// an accepting request ends with "/1"
						boolean isAccepted = getUrl().endsWith("1");
						// success is compared as the string "1", not as a number.
						boolean isSuccess = dto.success.equals("1");
						if (isAccepted && isSuccess) {
							// The alliance id is stored before AllianceActivity starts. That
							// intent carries no extras.
							PreferenceUtil.setAllianceId(ViewAllianceInvitationsPopupActivity.this, allianceId);
							Intent intent1 = new Intent(ViewAllianceInvitationsPopupActivity.this, AllianceActivity.class);
							startActivity(intent1);
						}
						// Reached on both success and failure, so any reply with a success field
						// closes the popup.
						finish();
					}
				}
			};

			WkButton wkAccept = (WkButton) findViewById(R.id.button1);
			wkAccept.setText(LanguageUtil.getValue(database.db, "label.accept", getString(R.string.accept)));
			wkAccept.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// GET with no parameters. The invitation id and the accept flag both travel in
					// the path.
					startVolleyRequest(Request.Method.GET, null, "alliance/evaluate_invitation/" + invitationId + "/1", allianceEvaluateInvitationListener);
				}
			});
		}
	}

	@Override
	protected void timerClick() {
	}

	@Override
	public void onPostResume() {
		super.onPostResume();
		// Runs after the superclass's post-resume work, every time the popup resumes.
		hidePd();
	}

	/**
	 * Empty: the accept reply is handled only by allianceEvaluateInvitationListener.
	 */
	@Override
	protected void onResponseOK(Object object, WkService wkService) {
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onResponseError() {
	}
}
