/*
 * Builds a settings screen whose labels come from LanguageUtil lookups in database.db, with string
 * resources as the fallback, and then loads profile/settings to fill in the account-dependent
 * parts from a SettingsDto. The notification, sound, music and animation checkboxes write
 * AVAILABLE or UNAVAILABLE straight into PreferenceUtil. Logout and username changes go through
 * startVolleyRequest. The three response listeners share one pattern: run the base onResponse,
 * close the screen if isSessionExpired is true, otherwise act. refreshPage reruns the settings
 * request after a username change and when the language selector returns RESULT_CANCELED.
 */
package kingdom.strategy.alexander.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

import kingdom.strategy.alexander.R;
import kingdom.strategy.alexander.customViews.WkButton;
import kingdom.strategy.alexander.customViews.WkTextView;
import kingdom.strategy.alexander.ds.Language;
import kingdom.strategy.alexander.ds.WkService;
import kingdom.strategy.alexander.dtos.SettingsDto;
import kingdom.strategy.alexander.utils.JsonUtil;
import kingdom.strategy.alexander.utils.LanguageUtil;
import kingdom.strategy.alexander.utils.MediaService;
import kingdom.strategy.alexander.utils.PreferenceUtil;
import kingdom.strategy.alexander.utils.ScreenUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SettingsActivity extends BaseActivity {
	/**
	 * Request code for the language selector; onActivityResult branches only on resultCode and
	 * never compares against this value.
	 */
	public final int LANGUAGE_SELECTION = 56;
	/**
	 * Form field name under which the new username is posted to profile/change_username.
	 */
	private static final String CHANGE_USERNAME = "username";
	/**
	 * String flags stored through PreferenceUtil; a checkbox starts ticked only when the stored
	 * value equals AVAILABLE exactly.
	 */
	public static final String AVAILABLE = "1";
	public static final String UNAVAILABLE = "0";

	private Button logout;
	private Button feedback;
	private Button diamondTransfer;

	private LinearLayout diamondTransferLayout;

	/**
	 * Last SettingsDto parsed from profile/settings; the feedback click handler reads this field
	 * at click time, so a later refresh changes where the button leads.
	 */
	private SettingsDto dto;

	private VolleyResponseListener loginLogoutListener;
	private VolleyResponseListener profileChangeUsername;
	private VolleyResponseListener profileSettingsListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so the value is already set while the base class's
		// onCreate runs.
		className = getClass().getName();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		// Below Android O the screen is forced to portrait; from O on, this code leaves the
		// orientation unchanged.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		LinearLayout languageLayout = (LinearLayout) findViewById(R.id.language_layout);
		if (languageLayout != null) {
			languageLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SettingsActivity.this, LanguageSelectorActivity.class);
					startActivityForResult(intent, LANGUAGE_SELECTION);
				}
			});
		}

		// logout must exist in the layout because setText is called on it without a check further
		// down; feedback is only used inside the settings response, where a NullPointerException
		// finishes the activity.
		logout = (Button) findViewById(R.id.button1);
		feedback = (Button) findViewById(R.id.button2);
		diamondTransferLayout = (LinearLayout) findViewById(R.id.diamond_layout);
		diamondTransfer = (Button) findViewById(R.id.button4);

		WkTextView tv = (WkTextView) findViewById(R.id.textView1);
		if (tv != null) {
			// Each label passes a translation key plus the string resource as the default text to
			// LanguageUtil.getValue.
			tv.setText(LanguageUtil.getValue(database.db, "label.settings", getString(R.string.settings)));
		}
		tv = (WkTextView) findViewById(R.id.textView2);
		if (tv != null) {
			tv.setText(LanguageUtil.getValue(database.db, "label.language", getString(R.string.language)));
		}

		tv = (WkTextView) findViewById(R.id.textView13);
		if (tv != null) {
			tv.setText(LanguageUtil.getValue(database.db, "label.diamond_transfer", getString(R.string.diamond_transfer)));
		}

		// The diamond transfer button reuses the "worlds" key for its caption.
		if (diamondTransfer != null)
			diamondTransfer.setText(LanguageUtil.getValue(database.db, "worlds", getString(R.string.worlds)));

		tv = (WkTextView) findViewById(R.id.textView4);
		if (tv != null) {
			tv.setText(LanguageUtil.getValue(database.db, "label.feedback", getString(R.string.send_feedback)));
		}
		if (feedback != null)
			feedback.setText(LanguageUtil.getValue(database.db, "send feedback", getString(R.string.send_feedback)));


		tv = (WkTextView) findViewById(R.id.textView5);
		if (tv != null) {
			tv.setText(LanguageUtil.getValue(database.db, "worlds", getString(R.string.worlds)));
		}
		tv = (WkTextView) findViewById(R.id.textView6);
		if (tv != null) {
			tv.setText(LanguageUtil.getValue(database.db, "label.notifications", getString(R.string.notifications)));
		}
		CheckBox notifications = (CheckBox) findViewById(R.id.checkBox1);
		if (notifications != null) {
			// The bold font asset is applied only when the screen size class is not SMALL; the
			// same check is repeated for every checkbox below.
			if (ScreenUtil.getScreenSizeClass(this) != ScreenUtil.SMALL)
				notifications.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/roboto_bold.ttf"));
			notifications.setText(LanguageUtil.getValue(database.db, "label.notifications", getString(R.string.notifications)));
			// Initial state is read for the world returned by PreferenceUtil.getLastWorld, and
			// equals is called on the result, so a null return would throw here.
			if (PreferenceUtil.isNotificationsAvailable(this, PreferenceUtil.getLastWorld(this, "test.")).equals(AVAILABLE)) {
				notifications.setChecked(true);
			}
			// The listener is attached after setChecked, so setting the initial state does not
			// write the preference back.
			notifications.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						PreferenceUtil.setNotificationsAvailable(SettingsActivity.this, AVAILABLE);
					} else {
						PreferenceUtil.setNotificationsAvailable(SettingsActivity.this, UNAVAILABLE);
					}
				}
			});
		}
		// Clears activities above an existing MainActivity via CLEAR_TOP, combined with NEW_TASK,
		// once the logout response arrives.
		loginLogoutListener = new VolleyResponseListener() {
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				// When the base handling has marked the session expired, the screen just closes
				// instead of navigating.
				if (isSessionExpired) {
					finish();
					return;
				}
				Intent intent = new Intent(SettingsActivity.this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		};
		profileChangeUsername = new VolleyResponseListener() {
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				if (isSessionExpired) {
					finish();
					return;
				}
				// Re-fetches profile/settings so the form is rebuilt from the server's new
				// canChangeUsername value.
				refreshPage();
			}
		};
		profileSettingsListener = new VolleyResponseListener() {
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				if (isSessionExpired) {
					finish();
					return;
				}
				// Maps the whole response into SettingsDto; if this yields null, the first field
				// access below throws a NullPointerException and the catch finishes the activity.
				dto = (SettingsDto) JsonUtil.getObject(SettingsDto.class, response.toString());
				try {
					WkTextView tv;
					// A value of 1 shows an editable form prefilled with the current name and the
					// one-time notice; any other value shows the name as plain text and hides
					// both.
					if (dto.canChangeUsername == 1) {
						WkButton changeKingname = (WkButton) findViewById(R.id.button3);
						changeKingname.setText(LanguageUtil.getValue(database.db, "label.save", getString(R.string.save)));
						changeKingname.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// The EditText is read at click time, so whatever text it holds
								// then is posted, including an empty string.
								List<NameValuePair> params = new ArrayList<NameValuePair>();
								EditText edit = (EditText) findViewById(R.id.editText1);
								params.add(new BasicNameValuePair(CHANGE_USERNAME, edit.getText().toString()));
								startVolleyRequest(Request.Method.POST, params, "profile/change_username", profileChangeUsername);
							}
						});
						LinearLayout newKingname = (LinearLayout) findViewById(R.id.newUserName);
						if (newKingname != null)
							newKingname.setVisibility(View.VISIBLE);

						tv = (WkTextView) findViewById(R.id.textView8);
						if (tv != null) {
							tv.setText(LanguageUtil.getValue(database.db, "label.kingname", getString(R.string.kingname)));
						}

						tv = (WkTextView) findViewById(R.id.textView9);
						if (tv != null) {
							tv.setText(LanguageUtil.getValue(database.db, "label.change_username_only_once", getString(R.string.change_username_only_once)));
							tv.setVisibility(View.VISIBLE);
						}
						EditText editText = (EditText) findViewById(R.id.editText1);
						if (editText != null) {
							editText.setText(dto.username);
						}
					} else {
						tv = (WkTextView) findViewById(R.id.textView8);
						if (tv != null) {
							// With a debugger attached, the logged user id is appended on a second
							// line after the name.
							if (Debug.isDebuggerConnected()) {
								tv.setText(LanguageUtil.getValue(database.db, "label.kingname", getString(R.string.kingname)) + ": " + dto.username + "\n" + dto.logged_user_id);
							} else {
								tv.setText(LanguageUtil.getValue(database.db, "label.kingname", getString(R.string.kingname)) + ": " + dto.username);
							}
						}
						LinearLayout newKingname = (LinearLayout) findViewById(R.id.newUserName);
						if (newKingname != null)
							newKingname.setVisibility(View.GONE);
						tv = (WkTextView) findViewById(R.id.textView9);
						if (tv != null) {
							tv.setVisibility(View.GONE);
						}
					}
					// Checked for null before unboxing, so a missing field is treated the same as
					// any value other than 1.
					if (dto.canTransferDiamonds!=null && dto.canTransferDiamonds == 1) {
						diamondTransferLayout.setVisibility(View.VISIBLE);
					} else {
						diamondTransferLayout.setVisibility(View.GONE);
					}
					feedback.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// newFeedback equal to 1 opens the feedback screen; otherwise a
							// message composer opens preset to user id "1".
							if (dto.newFeedback!=null && dto.newFeedback == 1) {
								Intent intent = new Intent(SettingsActivity.this, FeedbackActivity.class);
								startActivity(intent);
							} else {
								Intent intent = new Intent(SettingsActivity.this, ComposeMessageActivity.class);
								intent.putExtra("with_user_id", "1");
								intent.putExtra("with_user_name", "RAMSES TEAM");
								startActivity(intent);
							}
						}
					});
					ImageView flag = (ImageView) findViewById(R.id.imageView1);
					String lang = dto.lang;
					// The resolved lang feeds the flag, the language name and the rules link
					// below.
					if (lang == null || lang.length() == 0) {
						lang = LanguageUtil.getLanguage(SettingsActivity.this);
					}
					if (flag != null)
						flag.setImageResource(Language.getFlagImage(lang));
					tv = (WkTextView) findViewById(R.id.textView3);
					if (tv != null)
						tv.setText(Language.getLanguageName(SettingsActivity.this, lang));
					tv = (WkTextView) findViewById(R.id.textView7);
					if (tv != null)
						tv.setText(dto.world);
					TextView rules = (TextView) findViewById(R.id.textView11);
					if (rules != null) {
						String gameRules = LanguageUtil.getValue(database.db, "label.game_rules", getString(R.string.game_rules));
						// The rules link uses the first two characters of the language, e.g. "en_US"
						// becomes lang=en; without one from the server, the app's language is used.
						rules.setText(Html.fromHtml("<a href=\"https://alex1.game.example/home/rules?lang=" + lang.substring(0, 2) + "\">" + gameRules + "</a>"));
						rules.setMovementMethod(LinkMovementMethod.getInstance());
					}
				} catch (NullPointerException e) {
					SettingsActivity.this.finish();
					return;
				} catch (Exception e) {
				}
			}
		};
		tv = (WkTextView) findViewById(R.id.textView10);
		String sounds = LanguageUtil.getValue(database.db, "label.sounds", getString(R.string.sounds));
		String music = LanguageUtil.getValue(database.db, "label.music", getString(R.string.music));
		// Example: "Sounds" and "Music" combine into "Sounds & Music".
		String mergeText = sounds + " & " + music;
		if (tv != null) {
			tv.setText(mergeText);
		}
		CheckBox soundsPref = (CheckBox) findViewById(R.id.checkBox2);
		if (soundsPref != null) {
			if (ScreenUtil.getScreenSizeClass(this) != ScreenUtil.SMALL)
				soundsPref.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/roboto_bold.ttf"));
			soundsPref.setText(LanguageUtil.getValue(database.db, "label.sounds", getString(R.string.sounds)));
			// equals is called on the returned string, so isSoundsAvailable must return non-null.
			if (PreferenceUtil.isSoundsAvailable(this).equals(AVAILABLE)) {
				soundsPref.setChecked(true);
			}
			soundsPref.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					try {
						if (isChecked) {
							PreferenceUtil.setSoundsAvailable(SettingsActivity.this, AVAILABLE);
						} else {
							PreferenceUtil.setSoundsAvailable(SettingsActivity.this, UNAVAILABLE);
						}
					} catch (Exception e) {
					}
				}
			});
		}
		CheckBox musicPref = (CheckBox) findViewById(R.id.checkBox3);
		if (musicPref != null) {
			if (ScreenUtil.getScreenSizeClass(this) != ScreenUtil.SMALL)
				musicPref.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/roboto_bold.ttf"));
			musicPref.setText(LanguageUtil.getValue(database.db, "label.music", getString(R.string.music)));
			if (PreferenceUtil.isMusicAvailable(this).equals(AVAILABLE)) {
				musicPref.setChecked(true);
			}
			musicPref.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					try {
						if (isChecked) {
							// Turning music on resets MediaService.musicTime to 0; turning it off
							// records the current time in milliseconds.
							MediaService.musicTime = 0L;
							PreferenceUtil.setMusicAvailable(SettingsActivity.this, AVAILABLE);
						} else {
							MediaService.musicTime = System.currentTimeMillis();
							PreferenceUtil.setMusicAvailable(SettingsActivity.this, UNAVAILABLE);
						}
					} catch (Exception e) {
					}
				}
			});
		}

		tv = (WkTextView) findViewById(R.id.textView12);
		if (tv != null) {
			tv.setText(LanguageUtil.getValue(database.db, "label.animations", getString(R.string.animations)));
			CheckBox animations = (CheckBox) findViewById(R.id.checkBox4);
			if (animations != null) {
				if (ScreenUtil.getScreenSizeClass(this) != ScreenUtil.SMALL)
					animations.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/roboto_bold.ttf"));
				animations.setText(LanguageUtil.getValue(database.db, "label.animations", getString(R.string.animations)));
				// Animations can be toggled only on Honeycomb and later; on older versions the box
				// is forced unchecked and disabled and gets no listener.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					if (PreferenceUtil.isAnimationsAvailable(this)) {
						animations.setChecked(true);
					} else {
						animations.setChecked(false);
					}
					animations.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if (isChecked) {
								PreferenceUtil.setAnimationsAvailable(SettingsActivity.this, AVAILABLE);
							} else {
								PreferenceUtil.setAnimationsAvailable(SettingsActivity.this, UNAVAILABLE);
							}
						}
					});
				} else {
					animations.setChecked(false);
					animations.setEnabled(false);
				}
			}
		}
		logout.setText(LanguageUtil.getValue(database.db, "label.logout", getString(R.string.logout)));
		logout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logout is a parameterless GET; navigation afterwards is handled by
				// loginLogoutListener.
				startVolleyRequest(Request.Method.GET, null, "login/logout", loginLogoutListener);
			}
		});

		if (diamondTransfer != null)
			diamondTransfer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SettingsActivity.this, DiamondTransferActivity.class);
					startActivity(intent);
				}
			});

		ImageView window_close = (ImageView) findViewById(R.id.imageView2);
		if (window_close != null)
			window_close.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});


		// Sent last, after every listener field has been assigned, because the listener reference
		// is read at call time.
		refreshPage();
	}

	/**
	 * Request errors and timer ticks get no extra handling on this screen.
	 */
	@Override
	protected void onResponseError() {

	}

	@Override
	protected void timerClick() {

	}

	private void refreshPage() {
		startVolleyRequest(Request.Method.GET, null, "profile/settings", profileSettingsListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK from the language selector closes settings and RESULT_CANCELED reloads it; any
		// other code is ignored.
		if (resultCode == Activity.RESULT_OK) {
			finish();
		} else if (resultCode == Activity.RESULT_CANCELED) {
			refreshPage();
		}
	}

	/**
	 * Left empty; responses here are handled by the VolleyResponseListener fields.
	 */
	@Override
	protected void onResponseOK(Object response, WkService service) {

	}
}
