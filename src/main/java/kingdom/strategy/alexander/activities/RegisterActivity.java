/*
 * Takes a player name from the screen and posts it as a registration request, along with the
 * stored mail and device ID. If the reply's success flag is "1", PanelActivity opens with request
 * code 51. When the panel returns, its result code becomes this activity's result and this screen
 * closes. The oldActivity flag closes the activity on any resume after the first.
 */
package kingdom.strategy.alexander.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import kingdom.strategy.alexander.R;
import kingdom.strategy.alexander.customViews.WkTextView;
import kingdom.strategy.alexander.ds.WkService;
import kingdom.strategy.alexander.dtos.BaseDto;
import kingdom.strategy.alexander.enums.HTTPRequestType;
import kingdom.strategy.alexander.utils.LanguageUtil;
import kingdom.strategy.alexander.utils.PreferenceUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RegisterActivity extends BaseActivity {
	/**
	 * Set by the first onResume; any later resume, such as coming back from another screen,
	 * finishes the activity.
	 */
	private boolean oldActivity = false;

	@Override
	public void onPostResume() {
		super.onPostResume();
		hidePd();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// These are assigned before super.onCreate, so they already hold these values while the
		// base onCreate runs.
		className = getClass().getName();
		backgroundRes = R.drawable.register_background;
		super.onCreate(savedInstanceState);

		setContentView(R.layout.register);

		oldActivity = false;

		((WkTextView) findViewById(R.id.textView1)).setText(LanguageUtil.getValue(database.db, "label.enter_your_player_name", getString(R.string.enter_player_name)));
		Button register = (Button) findViewById(R.id.wkButton1);
		register.setText(LanguageUtil.getValue(database.db, "label.register", getString(R.string.register)));
		register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String userName = ((EditText) findViewById(R.id.editText1)).getText().toString();

				// The service queue is emptied first, so each tap queues and starts just this one
				// POST.
				clearServices();
				final List<NameValuePair> parameters = new ArrayList<NameValuePair>(2);
				parameters.add(new BasicNameValuePair("username", userName));
				parameters.add(new BasicNameValuePair("mail", PreferenceUtil.getMail(RegisterActivity.this)));

				// The device ID is the last path segment, e.g. "android/android_reg_info/"
				// followed by the ID.
				addService(HTTPRequestType.POST, parameters, BaseDto.class, "android/android_reg_info" + "/" + PreferenceUtil.getDeviceID(RegisterActivity.this));
				startServiceRequest();

			}
		});

	}

	@Override
	public void onBackPressed() {
		// Back always reports RESULT_OK to the caller.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// 51 is the request code used in onResponseOK, so the panel's result code is passed on
		// unchanged.
		case 51:
			setResult(resultCode);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResponseError() {
		Log.e("response", "error");
	}

	@Override
	protected void timerClick() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (oldActivity) {
			finish();
		} else {
			oldActivity = true;
		}
	}

	@Override
	protected void onResponseOK(Object resultObject, WkService service) {
		BaseDto result = (BaseDto) resultObject;
		// The flag is compared as the string "1". A null or any other value leaves the user on
		// this screen, and nothing is shown.
		if (result.success != null && result.success.equals("1")) {
			Intent i = new Intent(this, PanelActivity.class);
			startActivityForResult(i, 51);
		}
	}
}
