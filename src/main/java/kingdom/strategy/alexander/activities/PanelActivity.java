/*
 * Runs the main kingdom panel screen: it fetches the player's panel state from the server, renders
 * resources, badges, timers and building progress bars, and routes taps to the building and
 * feature screens. A network response on panel/index fills panelDto, and the timer tick from the
 * base class then drives countdowns, progress bars, last-action cycling and button shaking through
 * PanelHandler messages. In-app billing is set up in onCreate; any owned diamond package found is
 * stored locally, reported to the server and consumed. A stored purchase is re-sent on resume and
 * removed only once the server answers with success. Tutorial overlays and arrow hints are chained
 * through the static tutorialState and the first window focus.
 */
package kingdom.strategy.alexander.activities;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Inventory;
import com.android.vending.billing.Purchase;
import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kingdom.strategy.alexander.R;
import kingdom.strategy.alexander.customViews.WkBadgeView;
import kingdom.strategy.alexander.customViews.WkImageView;
import kingdom.strategy.alexander.customViews.WkLinearLayout;
import kingdom.strategy.alexander.customViews.WkRelativeLayout;
import kingdom.strategy.alexander.customViews.WkTextView;
import kingdom.strategy.alexander.ds.PanelBuilding;
import kingdom.strategy.alexander.ds.WkService;
import kingdom.strategy.alexander.dtos.DiamondResultDto;
import kingdom.strategy.alexander.dtos.PanelDto;
import kingdom.strategy.alexander.dtos.WeakReferenceHandler;
import kingdom.strategy.alexander.enums.Buildings;
import kingdom.strategy.alexander.utils.AccountUtil;
import kingdom.strategy.alexander.utils.IABUtil;
import kingdom.strategy.alexander.utils.JsonUtil;
import kingdom.strategy.alexander.utils.LanguageUtil;
import kingdom.strategy.alexander.utils.NumberBadgeUtil;
import kingdom.strategy.alexander.utils.PreferenceUtil;
import kingdom.strategy.alexander.utils.ResMapUtil;
import kingdom.strategy.alexander.utils.ScreenUtil;
import kingdom.strategy.alexander.utils.TextConvertUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Activity hosting the panel; most UI state is rebuilt on each panel/index response, while
 * counters held in fields are advanced once per timer tick.
 */
public class PanelActivity extends BaseActivity {

	/**
	 * Log tag; it is also the prefix of userInfo.
	 */
	static final String TAG = "WarKingdomsIAP_PANEL"; // For Logging

	/**
	 * Turns raw touch events from onTouchEvent into the tap callbacks that pick a building.
	 */
	private GestureDetector gdetector;

	/**
	 * Raw screen position recorded in onDown; onSingleTapUp compares against it to reject taps
	 * that moved.
	 */
	private double x_start;
	private double y_start;

	/**
	 * Last parsed panel response; null until the first response, and every timer-driven method
	 * checks for that before reading it.
	 */
	private PanelDto panelDto = null;

	private WkTextView campaignTimerLabel, giftTimerLabel;
	private WkTextView last_actions;
	private WkTextView protection;
	/**
	 * Message codes for PanelHandler; timerClick sends them and each one maps to a single branch
	 * of handleMessage.
	 */
	private static final int COUNTDOWN_TIMER = 0;
	private static final int LAST_ACTIONS_CYCLE = 1;
	private static final int REFRESH = 2;
	private static final int PROGRESS_BAR = 3;
	private static final int SHAKE = 4;

	/**
	 * Countdown seconds, where -1 means nothing is counting; timerClick only sends COUNTDOWN_TIMER
	 * while at least one of the three is zero or above.
	 */
	private long protectionSecondsLeft = -1;
	private long giftRemainingTimeLeft = -1;
	private long campaignRemainingTimeLeft = -1;
	/**
	 * Counts ticks so that the last-action line advances on every third tick.
	 */
	private int recycleTimer = 0;
	/**
	 * Index of the next entry of api_last_action to show; it wraps to 0 after the last one.
	 */
	private int recycleOrder = 0;
	/**
	 * Static step of the arrow hints that spans activity instances: 0 is idle, 1 to 3 pick the
	 * next button to mark in onResume, and setTutorialParams sets 1.
	 */
	public static int tutorialState;

	/**
	 * Badges are created once on first use and then reused, so repeated responses only change the
	 * number shown instead of stacking new badge views.
	 */
	private WkBadgeView newsBadge = null;
	private WkBadgeView processBadge = null;
	private WkBadgeView newAgeBadge = null;
	private WkBadgeView taskBadge = null;
	private WkBadgeView campaignBadge = null;
	private WkBadgeView logsBadge = null;
	private WkBadgeView forumBadge = null;
	private WkBadgeView militaryBadge = null;

	/**
	 * True while the protection description panel is open; the title click toggles it, and it
	 * decides whether the market progress overlay is shown.
	 */
	private boolean isProtectionDescOpen = false;

	/**
	 * Tap zones for each building, built from the start and end points of its Buildings entry;
	 * onSingleTapUp tests them in a fixed order.
	 */
	private PanelBuilding market = new PanelBuilding(
			Buildings.MARKET.getStartPoint(), Buildings.MARKET.getEndPoint());
	private PanelBuilding castle = new PanelBuilding(
			Buildings.CASTLE.getStartPoint(), Buildings.CASTLE.getEndPoint());
	private PanelBuilding academy = new PanelBuilding(
			Buildings.ACADEMY.getStartPoint(), Buildings.ACADEMY.getEndPoint());
	private PanelBuilding siegeworkshop = new PanelBuilding(
			Buildings.SIEGEWORKSHOP.getStartPoint(),
			Buildings.SIEGEWORKSHOP.getEndPoint());
	private PanelBuilding barracks = new PanelBuilding(
			Buildings.BARRACKS.getStartPoint(), Buildings.BARRACKS.getEndPoint());
	private PanelBuilding citywall = new PanelBuilding(
			Buildings.CITY_WALL.getStartPoint(),
			Buildings.CITY_WALL.getEndPoint());
	private PanelBuilding village = new PanelBuilding(
			Buildings.VILLAGE.getStartPoint(), Buildings.VILLAGE.getEndPoint());

	/**
	 * Created in onCreate; timerClick posts to it, so the timer must not run before onCreate has
	 * set it.
	 */
	private PanelHandler handler;

	/**
	 * True while the market has a running process; the protection panel reads it to hide or
	 * restore the market progress overlay.
	 */
	private boolean isMarketProgressVisible = false;
	/**
	 * Views that get the shake animation on each SHAKE message; each panel response clears and
	 * refills it, and the countdown adds or removes the bonus button.
	 */
	private List<View> shakeList;
	/**
	 * Tick counter for shaking; a SHAKE is sent when it is a multiple of 3, so on ticks 0, 3, 6
	 * and so on.
	 */
	private int shakeTimer = 0;
	private ImageView warAlert;

	/**
	 * Sets the localized captions from the language table, falling back to the bundled string
	 * resource; each view is null-checked because a lookup may find nothing.
	 */
	private void setLanguageTexts() {
		WkTextView tv;
		tv = (WkTextView) findViewById(R.id.textView1);
		if (tv != null)
			tv.setText(LanguageUtil.getValue(database.db, "label.military",
					getString(R.string.military)));

		tv = (WkTextView) findViewById(R.id.textView2);
		if (tv != null)
			tv.setText(LanguageUtil.getValue(database.db, "label.logs",
					getString(R.string.logs)));

		tv = (WkTextView) findViewById(R.id.wktv_inbox);
		if (tv != null)
			tv.setText(LanguageUtil.getValue(database.db, "label.inbox",
					getString(R.string.inbox)));

		tv = (WkTextView) findViewById(R.id.textView3);
		if (tv != null)
			tv.setText(LanguageUtil.getValue(database.db, "label.map",
					getString(R.string.map)));

		tv = (WkTextView) findViewById(R.id.textView4);
		if (tv != null)
			tv.setText(LanguageUtil.getValue(database.db, "label.alliance",
					getString(R.string.alliance)));

		tv = (WkTextView) findViewById(R.id.textView5);
		if (tv != null)
			tv.setText(LanguageUtil.getValue(database.db, "label.leaderboard",
					getString(R.string.leaderboard)));

		tv = (WkTextView) findViewById(R.id.textView6);
		if (tv != null)
			tv.setText(LanguageUtil.getValue(database.db, "label.tasks",
					getString(R.string.tasks)));

		tv = (WkTextView) findViewById(R.id.wktv_processes);
		if (tv != null)
			tv.setText(LanguageUtil.getValue(database.db, "label.processes",
					getString(R.string.processes)));

	}

	/**
	 * Dispatches timer messages to the activity passed to handleMessage, so the work runs on the
	 * handler's thread.
	 */
	private static class PanelHandler extends
			WeakReferenceHandler<PanelActivity> {

		public PanelHandler(PanelActivity activity) {
			super(activity);
		}

		@Override
		protected void handleMessage(PanelActivity panel, Message msg) {
			// Each case calls back into the activity; REFRESH re-fetches the panel for the stored
			// user id and handles the result with panelIndexListener.
			switch (msg.what) {
			case COUNTDOWN_TIMER:
				panel.trigger_countdown_timer();
				break;
			case LAST_ACTIONS_CYCLE:
				panel.trigger_last_actions_cycle();
				break;
			case REFRESH:
				panel.startVolleyRequest(Request.Method.GET, null,
						"panel/index/"
								+ PreferenceUtil.getUserId(panel),
						panel.panelIndexListener);
				break;
			case PROGRESS_BAR:
				panel.trigger_progress_bar_increment();
				break;

			// Loads the shake animation once and starts it on every non-null view in the list;
			// entries can be null because views removed from the layout may have been added.
			case SHAKE:

				if (panel.shakeList != null) {
					if (PreferenceUtil.isAnimationsAvailable(panel)) {

						Animation shake = AnimationUtils.loadAnimation(panel,
								R.anim.shake);
						for (int i = 0; i < panel.shakeList.size(); i++) {
							if (panel.shakeList.get(i) != null) {
								panel.shakeList.get(i).startAnimation(shake);
							}
						}
					}

				}
				break;
			}
		}
	}

	/**
	 * Sets up the layout and click routing, gesture detection, billing and the three response
	 * listeners; data itself only arrives after onResume starts a request.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// className is assigned before super.onCreate runs.
		className = this.getClass().getName();
		super.onCreate(savedInstanceState);
		{
			setContentView(R.layout.panel);
		}
		// If the package check fails, the activity ends at once with RESULT_CANCELED and none of
		// the setup below runs.
		if (!AccountUtil.controlPackage(this.getApplicationContext())) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		last_actions = ((WkTextView) findViewById(R.id.wktv_last_actions));
		shakeList = new ArrayList<View>();

		// Tag text made of TAG, the last world (default "test.") and the user id, ending with a
		// colon.
		userInfo = TAG + "-"
				+ PreferenceUtil.getLastWorld(this, "test.")
				+ "-" + PreferenceUtil.getUserId(this) + ":";
		findViewById(R.id.military).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PanelActivity.this,
						MilitaryActivity.class);
				startActivity(intent);
			}
		});

		findViewById(R.id.logs).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PanelActivity.this,
						LogsActivity.class);
				startActivity(intent);
			}
		});

		findViewById(R.id.inbox).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PanelActivity.this,
						InboxActivity.class);
				startActivity(intent);
			}
		});

		findViewById(R.id.map).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PanelActivity.this,
						MapActivity.class);
				startActivity(intent);
			}
		});

		findViewById(R.id.alliance).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PanelActivity.this,
						AllianceActivity.class);
				startActivity(intent);
			}
		});

		findViewById(R.id.leaderboard).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(PanelActivity.this,
								LeaderboardActivity.class);
						startActivity(intent);
					}
				});

		findViewById(R.id.resource_bar).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(PanelActivity.this,
								KingdomInfoActivity.class);
						startActivity(intent);
					}
				});

		findViewById(R.id.embassy_news).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(PanelActivity.this,
								EmbassyNewsActivity.class);
						startActivity(intent);
					}
				});

		((WkTextView) findViewById(R.id.textViewCampaign)).setText("");
		// The campaign button does nothing while a campaign exists and is not ready; in every
		// other case, including before the first response, it opens the campaign screen.
		findViewById(R.id.imageButtonCampaign).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (panelDto != null && panelDto.campaign != null
								&& panelDto.campaign.isReady == 0) {
							// do nothing...
						} else {
							Intent intent = new Intent(PanelActivity.this,
									CampaignActivity.class);
							startActivity(intent);
						}
					}
				});

		findViewById(R.id.imageButton2).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(PanelActivity.this,
								TasksActivity.class);
						startActivity(intent);
					}
				});

		findViewById(R.id.imageButton4).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(PanelActivity.this,
								ViewChallengeWorldActivity.class);
						startActivity(intent);
					}
				});

		findViewById(R.id.diamond).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PanelActivity.this,
						DiamondActivity.class);
				startActivity(intent);
			}
		});

		findViewById(R.id.process).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PanelActivity.this,
						ProcessesActivity.class);
				startActivity(intent);
			}
		});

		findViewById(R.id.settings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PanelActivity.this,
						SettingsActivity.class);
				startActivity(intent);
			}
		});

		// Only onDown and onSingleTapUp do work; the other callbacks are empty or return false.
		gdetector = new GestureDetector(this,
				new GestureDetector.OnGestureListener() {

					// Stores the press origin for the movement check in onSingleTapUp.
					@Override
					public boolean onDown(MotionEvent event) {
						x_start = event.getRawX();
						y_start = event.getRawY();
						return false;
					}

					@Override
					public void onLongPress(MotionEvent e) {
					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						return false;

					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {

						return false;
					}

					@Override
					public void onShowPress(MotionEvent e) {
					}

					// Picks a building from where the tap was released and opens its screen.
					@Override
					public boolean onSingleTapUp(MotionEvent event) {

						float x_end = event.getRawX();
						float y_end = event.getRawY();
						// The tap counts only if it moved less than 15 pixels on both axes from
						// the press point.
						if (Math.abs(x_start - x_end) < 15
								&& Math.abs(y_start - y_end) < 15) {

							// Converts to fractions of the screen size before testing the zones;
							// on a 1080 by 1920 screen, a tap at 540, 960 gives 0.5, 0.5.
							double x_perc = (double) event.getRawX()
									/ screenSize.x;
							double y_perc = (double) event.getRawY()
									/ screenSize.y;
							// The first zone that matches wins, in the order market, castle,
							// academy, siege workshop, barracks, city wall, village.
							if (market.isClicked(x_perc, y_perc)) {
								Intent intent = new Intent(PanelActivity.this,
										MarketActivity.class);
								startActivity(intent);
							} else if (castle.isClicked(x_perc, y_perc)) {
								Intent intent = new Intent(PanelActivity.this,
										CastleActivity.class);
								startActivity(intent);
							} else if (academy.isClicked(x_perc, y_perc)) {
								Intent intent = new Intent(PanelActivity.this,
										AcademyActivity.class);
								startActivity(intent);
							} else if (siegeworkshop.isClicked(x_perc, y_perc)) {
								Intent intent = new Intent(PanelActivity.this,
										WorkshopActivity.class);
								startActivity(intent);

							} else if (barracks.isClicked(x_perc, y_perc)) {
								Intent intent = new Intent(PanelActivity.this,
										BarrackActivity.class);
								startActivity(intent);
							} else if (citywall.isClicked(x_perc, y_perc)) {
								Intent intent = new Intent(PanelActivity.this,
										CityWallActivity.class);
								startActivity(intent);
							} else if (village.isClicked(x_perc, y_perc)) {
								Intent intent = new Intent(PanelActivity.this,
										VillageActivity.class);
								startActivity(intent);
							} else {
								Log.d("touched", "none");

							}
						}
						// Returns false whether or not a building was opened.
						return false;
					}
				});

		// Screen size is read here; it must be set before any tap, since onSingleTapUp divides by
		// it.
		screenSize = ScreenUtil.getScreenSize(this);

		handler = new PanelHandler(this);

		// ////// BILLING

		// Google Play public key used to verify purchases
		Log.d(TAG, "Creating IAB helper.");
		// Billing helper built with this activity and the public key string used for purchase
		// checks.
		mHelper = new IabHelper(
				this,
				"YOUR_GOOGLE_PLAY_PUBLIC_KEY");

		// enable debug logging (for a production application, you should set
		// this to false).
		mHelper.enableDebugLogging(false);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		Log.d(TAG, "Starting setup.");
		// Setup finishes asynchronously; on success the inventory query is started, and its
		// listener handles any owned packages.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");

				// On failure the error is only logged through complain, and no inventory query is
				// made.
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					complain("Problem setting up in-app billing: " + result);
					return;
				}

				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null)
					return;

				// IAB is fully set up. Now, let's get an inventory of
				// stuff we own.
				Log.d(TAG, "Setup successful. Querying inventory.");
				mHelper.queryInventoryAsync(mGotInventoryListener);
			}
		});

		// /END BILLING

		warAlert = (ImageView) findViewById(R.id.wkiv_warAlert);

		// Handles each panel/index response by rebuilding the panel UI from the parsed PanelDto.
		panelIndexListener = new VolleyResponseListener() {

			@Override
			public void onResponse(JSONObject response) {

				// Base handling runs first.
				super.onResponse(response);
				// The shake list is emptied so that only the conditions in this response decide
				// which buttons shake.
				if (shakeList == null) {
					shakeList = new ArrayList<View>();
				} else {
					shakeList.clear();
				}

				// Parsed DTO and raw JSON are both kept; the raw JSON provides the tutorial string
				// in onWindowFocusChanged.
				panelDto = (PanelDto) JsonUtil.getObject(PanelDto.class,
						response.toString());
				panelJsonObject = response;

				// User name and id from the response overwrite the stored ones, so later requests
				// such as REFRESH use the id the server reported.
				PreferenceUtil.setUserName(PanelActivity.this,
						panelDto.username);
				PreferenceUtil.setUserId(PanelActivity.this,
						panelDto.logged_user_id);

				// When tasks are off, the tasks container is removed from its parent rather than
				// hidden, so later lookups of it return null.
				if (panelDto.notask != null && panelDto.notask) {
					// hide tasks button
					View tasksView = findViewById(R.id.middleTop2);
					if (tasksView != null) {
						ViewGroup parent = (ViewGroup) tasksView.getParent();
						parent.removeView(tasksView);
					}

				} else {
					// show tasks button
					View tasksView = findViewById(R.id.imageButton2);
					if (tasksView != null) {
						tasksView.setVisibility(View.VISIBLE);
					}

					WkTextView tasksLabel = (WkTextView) findViewById(R.id.textView6);
					if (tasksLabel != null) {
						tasksLabel.setVisibility(View.VISIBLE);
					}

					// The tasks button shakes whenever tasks are on.
					shakeList.add(tasksView);
				}

				// Campaign block: the remaining seconds feed the countdown, and the ready flag
				// picks the label color, shaking and badge value.
				if (panelDto.campaign != null) {
					findViewById(R.id.middleTopCampaign).setVisibility(
							View.VISIBLE);
					campaignRemainingTimeLeft = panelDto.campaign.remainingTime;
					campaignTimerLabel = (WkTextView) findViewById(R.id.textViewCampaign);

					final WkImageView campaignButton = (WkImageView) findViewById(R.id.imageButtonCampaign);

					// check ready
					if (panelDto.campaign.isReady > 0) {
						// Ready campaign: red label, shaking button and badge "1".
						campaignTimerLabel.setTextColor(ContextCompat.getColor(
								PanelActivity.this, R.color.red_1));

						shakeList.add(campaignButton);

						if (campaignBadge == null) {
							campaignBadge = NumberBadgeUtil.addBadgeToView(
									PanelActivity.this, campaignButton);
						}
						NumberBadgeUtil.setBadgeNumber(campaignBadge,
								"1");
					} else {
						// Not ready: white label, no shaking and badge "0"; the badge is still
						// created so that it exists for later responses.
						campaignTimerLabel.setTextColor(Color.WHITE);
						if (shakeList != null) {
							shakeList.remove(campaignButton);
						}
						if (campaignBadge == null) {
							campaignBadge = NumberBadgeUtil.addBadgeToView(
									PanelActivity.this, campaignButton);
						}
						NumberBadgeUtil.setBadgeNumber(campaignBadge,
								"0");
					}

				}

				// A null or empty gift time removes the bonus container from the layout; otherwise
				// the time is parsed as seconds.
				if (panelDto.giftRemainingTime == null
						|| panelDto.giftRemainingTime.isEmpty()) {
					// hide bonus button
					View bonusView = findViewById(R.id.middleTop3);
					if (bonusView != null) {
						ViewGroup parent = (ViewGroup) bonusView.getParent();
						parent.removeView(bonusView);
					}
				} else {
					// Enables a single bonus launch; the click clears it and onResume resets it to
					// false before the next fetch.
					bonusButtonAvailable = true;
					// show bonus button
					View bonusView = findViewById(R.id.imageButton3);
					if (bonusView != null) {

						bonusView.setVisibility(View.VISIBLE);

						// Throws NumberFormatException if the gift time is not a plain integer
						// string.
						giftRemainingTimeLeft = Long
								.parseLong(panelDto.giftRemainingTime);
						giftTimerLabel = (WkTextView) findViewById(R.id.textView8);
						giftTimerLabel.setVisibility(View.VISIBLE);

						// The bonus screen opens only once the gift countdown is zero or below and
						// the flag is still set; it receives the remaining time as a string and
						// the gift hour.
						bonusView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (giftRemainingTimeLeft <= 0
										&& bonusButtonAvailable) {
									bonusButtonAvailable = false;
									Intent intent = new Intent(
											PanelActivity.this,
											BonusActivity.class);
									intent.putExtra("bonus_time",
											"" + giftRemainingTimeLeft);
									intent.putExtra("bonus_hour",
											panelDto.giftHour);
									startActivity(intent);
								}
							}
						});

						// Only an exact zero shows the bonus label and starts shaking here; later
						// ticks keep the label and shaking up to date through
						// trigger_countdown_timer.
						if (giftRemainingTimeLeft == 0) {
							giftTimerLabel.setText(LanguageUtil.getValue(
									database.db, "label.bonus",
									getString(R.string.bonus)).toUpperCase());
							if (shakeList != null) {
								shakeList.add(bonusView);
							}

						}

					}
				}

				// start progress bars
				startProgresses();

				// Everything below needs resources; if they are missing, badges, protection and
				// tutorial handling are all skipped for this response.
				if (panelDto != null && panelDto.resources != null) {

					String s;
					WkTextView tw;

					tw = (WkTextView) findViewById(R.id.wktv_diamonds);
					if (tw != null) {
						s = "" + panelDto.resources.diamond;
						s = TextConvertUtil.getGroupedNumber(s);
						tw.setText(s);
					}

					// Gold is shown shortened and turns red when the limit for the current age is
					// positive and the amount has reached it; with a limit of 5000 and 5000 gold
					// the text is red, and with no limit entry storage stays -1 and the text never
					// turns red.
					tw = (WkTextView) findViewById(R.id.wktv_golds);
					if (tw != null) {
						int storage = -1;
						s = TextConvertUtil
								.shortenInteger(panelDto.resources.gold
										.intValue());
						tw.setText(s);

						// The limit map is keyed by panelDto.age, the same string later parsed for
						// PreferenceUtil.setAge.
						if (panelDto.resource_limits.gold.get(panelDto.age) != null) {
							storage = panelDto.resource_limits.gold
									.get(panelDto.age).intValue();
						}
						// Turns the text red and never sets it back to another color.
						if (storage > 0
								&& storage <= panelDto.resources.gold
										.intValue()) {
							tw.setTextColor(getResources().getColor(
									R.color.tile_red));

						}
					}

					tw = (WkTextView) findViewById(R.id.wktv_food);
					if (tw != null) {

						int storage = -1;
						s = TextConvertUtil
								.shortenInteger(panelDto.resources.food
										.intValue());
						tw.setText(s);

						if (panelDto.resource_limits.food.get(panelDto.age) != null) {
							storage = panelDto.resource_limits.food
									.get(panelDto.age).intValue();
						}
						if (storage > 0
								&& storage <= panelDto.resources.food
										.intValue()) {
							tw.setTextColor(getResources().getColor(
									R.color.tile_red));
						}

					}

					tw = (WkTextView) findViewById(R.id.wktv_wood);
					if (tw != null) {
						s = TextConvertUtil
								.shortenInteger(panelDto.resources.wood
										.intValue());
						tw.setText(s);
						int storage = -1;

						if (panelDto.resource_limits.wood.get(panelDto.age) != null) {
							storage = panelDto.resource_limits.wood
									.get(panelDto.age).intValue();
						}
						if (storage > 0
								&& storage <= panelDto.resources.wood
										.intValue()) {
							tw.setTextColor(getResources().getColor(
									R.color.tile_red));

						}
					}

					tw = (WkTextView) findViewById(R.id.wktv_age_point);
					if (tw != null) {

						s = "" + panelDto.age_point;
						s = TextConvertUtil.getGroupedNumber(s);

						tw.setText(s);
					}

					tw = (WkTextView) findViewById(R.id.wktv_protection_description);
					if (tw != null) {

						s = panelDto.protection_mode_text_head
								+ "\n\n"
								+ panelDto.protection_mode_text_desc;

						tw.setText(s);
					}

					// Inbox badge shows the news count; a negative count leaves the badge as it
					// was.
					if (panelDto.getNewsCount() >= 0) {
						View inboxButton = findViewById(R.id.inbox);
						if (newsBadge == null) {
							newsBadge = NumberBadgeUtil.addBadgeToView(
									PanelActivity.this, inboxButton);
						}
						NumberBadgeUtil.setBadgeNumber(newsBadge,
								String.valueOf(panelDto.getNewsCount()));
					}

					// Military badge is "1" only when colonization is the string "1"; otherwise it
					// is reset to "0".
					if (panelDto.colonization != null
							&& panelDto.colonization.equals("1")) {
						View militaryButton = findViewById(R.id.military);
						if (militaryBadge == null) {
							militaryBadge = NumberBadgeUtil.addBadgeToView(
									PanelActivity.this, militaryButton);
						}
						NumberBadgeUtil.setBadgeNumber(militaryBadge,
								"1");
					} else {
						View militaryButton = findViewById(R.id.military);
						if (militaryBadge == null) {
							militaryBadge = NumberBadgeUtil.addBadgeToView(
									PanelActivity.this, militaryButton);
						}
						NumberBadgeUtil.setBadgeNumber(militaryBadge,
								"0");
					}

					if (panelDto.getOngoingProcessCount() >= 0) {
						View processButton = findViewById(R.id.process);
						if (processBadge == null) {
							processBadge = NumberBadgeUtil.addBadgeToView(
									PanelActivity.this, processButton);
						}
						NumberBadgeUtil
								.setBadgeNumber(processBadge,
										String.valueOf(panelDto
												.getOngoingProcessCount()));
					}

					// New-age badge on the resource bar is 1 when new_age_available is present and
					// not the literal text "null".
					if (panelDto.new_age_available != null
							&& !panelDto.new_age_available.equals("null")) {
						View resourceButton = findViewById(R.id.resource_bar);
						if (newAgeBadge == null) {
							newAgeBadge = NumberBadgeUtil.addBadgeToView(
									PanelActivity.this, resourceButton);
						}
						NumberBadgeUtil
								.setBadgeNumber(newAgeBadge, String.valueOf(1));
					} else {
						View resourceButton = findViewById(R.id.resource_bar);
						if (newAgeBadge == null) {
							newAgeBadge = NumberBadgeUtil.addBadgeToView(
									PanelActivity.this, resourceButton);
						}
						NumberBadgeUtil
								.setBadgeNumber(newAgeBadge, String.valueOf(0));
					}

					// With tasks off, the task badge is hidden; otherwise it always shows 1.
					if (panelDto.notask != null && panelDto.notask) {
						NumberBadgeUtil.hideBadgeNumber(taskBadge);
					} else {
						View tasksButton = findViewById(R.id.imageButton2);
						if (taskBadge == null) {
							taskBadge = NumberBadgeUtil.addBadgeToView(
									PanelActivity.this, tasksButton);
						}
						NumberBadgeUtil.setBadgeNumber(taskBadge,
								String.valueOf(1));
					}

					// Logs and alliance forum badges update only when the server sends a count, so
					// a missing field leaves the old number.
					if (panelDto.notify_logs_count != null) {
						View logsButton = findViewById(R.id.logs);
						if (logsBadge == null) {
							logsBadge = NumberBadgeUtil.addBadgeToView(
									PanelActivity.this, logsButton);
						}
						NumberBadgeUtil.setBadgeNumber(logsBadge, String
								.valueOf(panelDto.notify_logs_count));
					}

					if (panelDto.forum_unreads != null) {
						View allianceButton = findViewById(R.id.alliance);
						if (forumBadge == null) {
							forumBadge = NumberBadgeUtil.addBadgeToView(
									PanelActivity.this, allianceButton);
						}
						NumberBadgeUtil.setBadgeNumber(forumBadge,
								String.valueOf(panelDto.forum_unreads));
					}

					// Stores the age as an int; a non-numeric age string throws
					// NumberFormatException here.
					PreferenceUtil.setAge(PanelActivity.this,
							Integer.parseInt(panelDto.age));

					// protection_mode is either "false" or the remaining protection seconds as a
					// string, and it is parsed as a long.
					if (!panelDto.protection_mode.equals("false")) {
						protectionSecondsLeft = Long
								.parseLong(panelDto.protection_mode);
						WkTextView protectionTitle = (WkTextView) findViewById(R.id.textView10);
						final WkRelativeLayout protectionLayout = (WkRelativeLayout) findViewById(R.id.wklo_protection);
						final WkLinearLayout wklo_protection_desc = (WkLinearLayout) findViewById(R.id.wklo_protection_desc);

						// Listeners are attached only when the protection layout exists; the title
						// view is assumed present alongside it.
						if (protectionLayout != null) {
							protectionLayout.setVisibility(View.VISIBLE);
							// Toggles the description; the market progress overlay is hidden while
							// it is open and restored on close, but only if a market process is
							// running.
							protectionTitle
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											if (isProtectionDescOpen) {
												wklo_protection_desc
														.setVisibility(View.GONE);
												isProtectionDescOpen = false;

												if (isMarketProgressVisible) {
													findViewById(
															R.id.progressImage3)
															.setVisibility(
																	View.VISIBLE);
												}
											} else {
												wklo_protection_desc
														.setVisibility(View.VISIBLE);
												isProtectionDescOpen = true;

												if (isMarketProgressVisible) {
													findViewById(
															R.id.progressImage3)
															.setVisibility(
																	View.GONE);
												}
											}
										}
									});

							// Tapping the description closes it the same way as the title does.
							wklo_protection_desc
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											wklo_protection_desc
													.setVisibility(View.GONE);

											if (isMarketProgressVisible) {
												findViewById(
														R.id.progressImage3)
														.setVisibility(
																View.VISIBLE);
											}
											isProtectionDescOpen = false;

										}
									});
						}

						// Initial protection text from the server string; trigger_countdown_timer
						// later replaces it from protectionSecondsLeft.
						protection = (WkTextView) findViewById(R.id.textView10);
						if (protection != null) {
							protection
									.setText("    "
											+ TextConvertUtil
													.convertSecondsToString(panelDto.protection_mode));
						}
					} else {
						// hide protection mode
						View protectionLayout = findViewById(R.id.wklo_protection);
						if (protectionLayout != null) {
							protectionLayout.setVisibility(View.GONE);
						}
					}
					// Stores the alliance id, then shows the first last action at once instead of
					// waiting for the next cycle tick.
					PreferenceUtil.setAllianceId(PanelActivity.this,
							panelDto.alliance_id);

					// first action
					recycleOrder = 0;
					trigger_last_actions_cycle();

					// check challenges
					if (panelDto.challenges != null) {

						// Challenge arrow: the frame animation starts in a posted runnable, which
						// runs after the view is attached.
						final ImageView viewChallengesArrow = (ImageView) findViewById(R.id.imageButton4);
						viewChallengesArrow.setVisibility(View.VISIBLE);

						final AnimationDrawable arrowAnim = (AnimationDrawable) viewChallengesArrow
								.getBackground();

						viewChallengesArrow.post(new Runnable() {
							@Override
							public void run() {
								if (arrowAnim != null)
									arrowAnim.start();
							}
						});

					}

					// check war
					if (panelDto.war_alert != null
							&& panelDto.war_alert != 0) {
						warAlert.setVisibility(View.VISIBLE);
					} else {
						warAlert.setVisibility(View.GONE);
					}

					// tutorial check
					if (panelDto.firstShow != null
							&& panelDto.firstShow == 1) {

						PanelActivity.this.startActivity(new Intent(
								PanelActivity.this, PanelTutorialActivity.class));

					}

					// show alliance invitation
					if (panelDto.allianceInvitation != null
							&& panelDto.allianceInvitation.allianceId != null
							&& panelDto.allianceInvitation.allianceName != null) {
						// The alliance invitation popup opens only with both an id and a name;
						// FLAG_ACTIVITY_NO_HISTORY keeps it off the back stack once the user
						// leaves it.
						Intent intent = new Intent(PanelActivity.this,
								ViewAllianceInvitationsPopupActivity.class);
						intent.putExtra(ViewAllianceInvitationsPopupActivity.INVITATION_ID,
								panelDto.allianceInvitation.invitationId);
						intent.putExtra(ViewAllianceInvitationsPopupActivity.ALLIANCE_ID,
								panelDto.allianceInvitation.allianceId);
						intent.putExtra(ViewAllianceInvitationsPopupActivity.ALLIANCE_NAME,
								panelDto.allianceInvitation.allianceName);
						intent.putExtra(ViewAllianceInvitationsPopupActivity.REWARD,
								panelDto.allianceInvitation.reward);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

						PanelActivity.this
								.startActivity(intent);

					}

					// Decorations run only when the server enables them, the animation setting is
					// on and the screen is not small.
					if (panelDto.animDisplay == 1
							&& PreferenceUtil.isAnimationsAvailable(PanelActivity.this)
							&& !ScreenUtil.isScreenSmall(PanelActivity.this)) {
						showPanelAnimations();
					}

					// If decorations were shown before and the setting has since been turned off,
					// they are stopped.
					if (knightWalking != null
							&& !PreferenceUtil.isAnimationsAvailable(PanelActivity.this)
							&& !ScreenUtil.isScreenSmall(PanelActivity.this))
						stopPanelAnimations();

				}

			}
		};

		// Server reply to a reported purchase; only success == 1 removes the stored purchase and
		// re-fetches the panel.
		paymentPlayPaymentListener = new VolleyResponseListener() {

			@Override
			public void onResponse(JSONObject response) {

				super.onResponse(response);

				DiamondResultDto dto = (DiamondResultDto) JsonUtil.getObject(
						DiamondResultDto.class, response.toString());
				if (dto != null && dto.success != null
						&& dto.success.intValue() == 1) {
					// The stored purchase info is keyed by order id, so a failed report keeps it
					// for the next onResume to send again.
					IABUtil.removeConsumedPurchaseInfo(PanelActivity.this,
							dto.order_id);
					startVolleyRequest(Request.Method.GET, null,
							"panel/index", panelIndexListener);
				}

			}
		};

		// On logout reply the activity ends with RESULT_OK.
		logoutListener = new VolleyResponseListener() {
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);

				setResult(RESULT_OK);
				finish();
			}
		};

	}

	/**
	 * Decoration views found by showPanelAnimations; stopPanelAnimations uses the same fields.
	 */
	private ImageView knightsFighting;
	private ImageView knightWatch;
	private ImageView knightWalking;
	private ImageView flag1;
	private ImageView flag2;
	private ImageView bull;
	private ImageView smoke1;
	private ImageView smoke2;
	/**
	 * Non-null while the walking animation runs; showPanelAnimations checks it so the walk is not
	 * rebuilt on every refresh.
	 */
	private TranslateAnimation knightWalkingAnim;
	/**
	 * Counts walk repeats to alternate the left and right sprites.
	 */
	private int walkingCount;
	/**
	 * Listeners are built in onCreate and must exist before onResume or a handler message starts a
	 * request with them.
	 */
	private VolleyResponseListener panelIndexListener;
	private VolleyResponseListener paymentPlayPaymentListener;
	/**
	 * Raw JSON of the last panel response; its "tutorial" field is passed on to the tutorial
	 * screen.
	 */
	private JSONObject panelJsonObject;
	private IabHelper mHelper;
	private VolleyResponseListener logoutListener;
	private String userInfo;
	private Point screenSize;
	/**
	 * Set when a bonus is offered and cleared on click or on resume, allowing at most one bonus
	 * launch per fetch.
	 */
	private boolean bonusButtonAvailable = false;
	/**
	 * Space-separated step geometry built by setTutorialParams; it stays null unless every step's
	 * view was found.
	 */
	private String tutorialParams;
	public Bitmap pan_back;

	/**
	 * Starts the frame animations on the decoration views, the back-and-forth walk of one knight
	 * and the pulsing war alert; each view is skipped if the layout does not have it.
	 */
	private void showPanelAnimations() {

		// start animations
		knightsFighting = (ImageView) findViewById(R.id.knights);
		if (knightsFighting != null) {
			knightsFighting.setVisibility(View.VISIBLE);
			knightsFighting.setBackgroundResource(R.drawable.knights);
			AnimationDrawable fightAnimation = (AnimationDrawable) knightsFighting
					.getBackground();

			fightAnimation.start();
		}

		knightWatch = (ImageView) findViewById(R.id.knightw);
		if (knightWatch != null) {
			knightWatch.setVisibility(View.VISIBLE);
			knightWatch.setBackgroundResource(R.drawable.knightw);
			AnimationDrawable watchAnimation = (AnimationDrawable) knightWatch
					.getBackground();
			watchAnimation.start();
		}

		smoke1 = (ImageView) findViewById(R.id.smoke);
		if (smoke1 != null) {
			smoke1.setVisibility(View.VISIBLE);
			smoke1.setBackgroundResource(R.drawable.dsmoke);
			AnimationDrawable smoke1Animation = (AnimationDrawable) smoke1
					.getBackground();
			smoke1Animation.start();
		}

		smoke2 = (ImageView) findViewById(R.id.smoke2);
		if (smoke2 != null) {
			smoke2.setVisibility(View.VISIBLE);
			smoke2.setBackgroundResource(R.drawable.dsmoke);
			AnimationDrawable smoke2Animation = (AnimationDrawable) smoke2
					.getBackground();
			smoke2Animation.start();

		}

		// A fresh local screen size is used here, separate from the screenSize field.
		knightWalking = (ImageView) findViewById(R.id.knightWalking);

		Point screenSize = ScreenUtil.getScreenSize(this);

		if (knightWalking != null) {
			// Built only once; stopPanelAnimations sets it to null, which lets a later call build
			// it again.
			if (knightWalkingAnim == null) {
				knightWalking.setVisibility(View.VISIBLE);

				// Moves right by 40% of the screen width over 7 s, then reverses endlessly at
				// constant speed; on a 1000 px wide screen the knight walks 400 px each way.
				knightWalkingAnim = new TranslateAnimation(0, screenSize.x * .4f, 0, 0);
				knightWalkingAnim.setDuration(7000);
				knightWalkingAnim.setRepeatMode(Animation.REVERSE);
				knightWalkingAnim.setRepeatCount(Animation.INFINITE);
				knightWalkingAnim.setInterpolator(new LinearInterpolator());
				knightWalkingAnim
						.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(
									Animation animation) {
								// Starts facing right; each repeat flips direction, so repeat 0
								// (coming back) sets the left sprite, repeat 1 the right one, and
								// so on.
								walkingCount = 0;
								knightWalking
										.setBackgroundResource(R.drawable.knight_walkright);
								((AnimationDrawable) knightWalking
										.getBackground()).start();
							}

							@Override
							public void onAnimationRepeat(
									Animation animation) {
								if (walkingCount % 2 == 0) {
									knightWalking
											.setBackgroundResource(R.drawable.knight_walkleft);
									((AnimationDrawable) knightWalking
											.getBackground()).start();
								} else {
									knightWalking
											.setBackgroundResource(R.drawable.knight_walkright);
									((AnimationDrawable) knightWalking
											.getBackground()).start();
								}
								walkingCount++;
							}

							@Override
							public void onAnimationEnd(
									Animation animation) {

							}
						});
				knightWalking.setAnimation(knightWalkingAnim);
				knightWalkingAnim.start();

			}
		}

		flag1 = (ImageView) findViewById(R.id.flag1);
		if (flag1 != null) {
			flag1.setVisibility(View.VISIBLE);
			flag1.setBackgroundResource(R.drawable.nflag);
			AnimationDrawable flag1Animation = (AnimationDrawable) flag1
					.getBackground();
			flag1Animation.start();
		}

		flag2 = (ImageView) findViewById(R.id.flag2);
		if (flag2 != null) {
			flag2.setVisibility(View.VISIBLE);

			// The second flag starts its frames 200 ms after the first, offsetting the two.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					flag2.setBackgroundResource(R.drawable.nflag);
					((AnimationDrawable) flag2.getBackground()).start();

				}
			}, 200);

		}

		bull = (ImageView) findViewById(R.id.bull);
		if (bull != null) {
			bull.setVisibility(View.VISIBLE);
			bull.setBackgroundResource(R.drawable.bull);
			AnimationDrawable bullAnimation = (AnimationDrawable) bull
					.getBackground();
			bullAnimation.start();
		}

		if (warAlert != null) {
			// War alert grows from 1x to 1.5x around its center and back every 500 ms, without
			// end.
			ScaleAnimation anim = new ScaleAnimation(1f, 1.5f, 1f, 1.5f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			anim.setRepeatMode(Animation.REVERSE);
			anim.setRepeatCount(Animation.INFINITE);
			anim.setDuration(500);
			warAlert.setAnimation(anim);
		}

	}

	/**
	 * Hides the decorations in a fixed order; an exception at any step is caught and the remaining
	 * steps are skipped.
	 */
	private void stopPanelAnimations() {
		try {
			knightWalking.setVisibility(View.GONE);
			knightWalking.clearAnimation();
			knightWalkingAnim = null;
			knightsFighting.setVisibility(View.GONE);
			knightWatch.setVisibility(View.GONE);
			flag1.setVisibility(View.GONE);
			flag2.setVisibility(View.GONE);
			bull.setVisibility(View.GONE);
			smoke1.setVisibility(View.GONE);
			smoke2.setVisibility(View.GONE);
			warAlert.clearAnimation();
		} catch (Exception e) {

		}
	}

	/**
	 * Reports a purchase to the game server as a POST (method 1) with user id, signature and
	 * original JSON; paymentPlayPaymentListener handles the reply.
	 */
	private void sendPurchaseToWK(Purchase purchase) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("user_id",
				PreferenceUtil.getUserId(PanelActivity.this)));
		params.add(new BasicNameValuePair("signature", purchase.getSignature()));
		params.add(new BasicNameValuePair("data", purchase.getOriginalJson()));

		startVolleyRequest(1, params,
				"payment/googleplay_payment.php", paymentPlayPaymentListener);

	}

	/**
	 * Re-sends the purchase stored by IABUtil; the stored text is split on "-wkiap-", and fields 1
	 * and 2 are sent as signature and data.
	 */
	private void sendPurchaseToWK() {
		String infos = IABUtil.getConsumedPurchaseInfo(PanelActivity.this);
		// With nothing stored, no request is made.
		if (infos == null || infos.isEmpty() || infos.length() == 0) {
			return;
		}
		String items[] = infos.split("-wkiap-");
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("user_id",
				PreferenceUtil.getUserId(PanelActivity.this)));
		params.add(new BasicNameValuePair("signature", items[1]));
		params.add(new BasicNameValuePair("data", items[2]));

		startVolleyRequest(1, params,
				"payment/googleplay_payment.php", paymentPlayPaymentListener);
	}

	private boolean connect() {
		return false;
	}

	@Override
	protected void onResponseError() {

	}

	@Override
	protected void onResponseOK(Object object, WkService service) {

	}

	// ************************** BILLING METHODS - START
	// **************************
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// Looks at each known diamond package in order, and the first one owned is stored,
		// reported and consumed.
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {

			Log.d(TAG, "Query inventory finished.");

			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null)
				return;

			// Is it a failure?
			if (result.isFailure()) {
				complain("Failed to query inventory: " + result);
				return;
			}

			Log.d(TAG, "Query inventory was successful.");

			// Check for items we own.

			// Do we have the diamond packages?
			for (int di = 0; di < DiamondActivity.packagesNames.length; di++) {
				Purchase diamondPackage = inventory
						.getPurchase(DiamondActivity.packagesNames[di]);

				if (diamondPackage != null && verifyDeveloperPayload(diamondPackage)) {

					// Stored locally before the network report, so the report can be re-sent on
					// resume until the server confirms it.
					IABUtil.addConsumedPurchaseInfo(PanelActivity.this,
							diamondPackage.getOrderId(),
							diamondPackage.getSignature(),
							diamondPackage.getOriginalJson());
					sendPurchaseToWK(diamondPackage);

					Log.d(TAG,
							"Consuming package "
									+ diamondPackage.getSku());
					// Consumption runs asynchronously; the return stops the loop, so at most one
					// package is handled per inventory query.
					mHelper.consumeAsync(diamondPackage,
							mConsumeFinishedListener);
					return;

				}
			}

			Log.d(TAG, "Initial inventory query finished; enabling main UI.");
		}
	};

	// Accepts every purchase; the developer payload is read but not checked.
	boolean verifyDeveloperPayload(Purchase p) {
		p.getDeveloperPayload();

		return true;
	}

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		// Logs the result of consumption; a failure is reported through complain.
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase
					+ ", result: " + result);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null) {
				return;
			}

			if (result.isSuccess()) {
				Log.d(TAG, "Consumption successful. Provisioning.");

			} else {
				complain("Error while consuming: " + result);
			}

			Log.d(TAG, "End consumption flow.");
		}
	};

	/**
	 * Logs the message as an error, then passes it to alert.
	 */
	void complain(String message) {
		Log.e(TAG, "**** WK IAP Error: " + message);
		alert("Error: " + message);
	}

	void alert(String message) {
		Log.d(TAG, "Showing alert dialog: " + message);
	}

	// ************************** BILLING METHODS - END
	// **************************

	// PROGRESSBARS
	private void startProgresses() {
		// All seven progress overlays are hidden first, then shown only for the buildings the DTO
		// reports busy; the layout is assumed to contain all of them.
		WkRelativeLayout villageProgressLayout = (WkRelativeLayout) findViewById(R.id.progressImage);
		WkRelativeLayout castleProgressLayout = (WkRelativeLayout) findViewById(R.id.progressImage2);
		WkRelativeLayout marketProgressLayout = (WkRelativeLayout) findViewById(R.id.progressImage3);
		WkRelativeLayout academyProgressLayout = (WkRelativeLayout) findViewById(R.id.progressImage4);
		WkRelativeLayout siegeWorkshopProgressLayout = (WkRelativeLayout) findViewById(R.id.progressImage5);
		WkRelativeLayout barracksProgressLayout = (WkRelativeLayout) findViewById(R.id.progressImage6);
		WkRelativeLayout cityWallProgressLayout = (WkRelativeLayout) findViewById(R.id.progressImage7);

		villageProgressLayout.setVisibility(View.GONE);
		castleProgressLayout.setVisibility(View.GONE);
		marketProgressLayout.setVisibility(View.GONE);
		academyProgressLayout.setVisibility(View.GONE);
		siegeWorkshopProgressLayout.setVisibility(View.GONE);
		barracksProgressLayout.setVisibility(View.GONE);
		cityWallProgressLayout.setVisibility(View.GONE);

		double remainingTime;
		double totalTime;
		int left = 0;
		double process = 0;
		// Same steps for each busy building: show the overlay and remaining time, compute the
		// percent done, set the unit count or hide it for upgrades, then set or animate the bar.
		if (panelDto.isVillageBusy()) {
			PanelDto.BuildingProcess bp = panelDto.building_processes
					.get("village");

			villageProgressLayout.setVisibility(View.VISIBLE);

			// Percent done is (total - remaining) / total * 100; with total 600 and remaining 150
			// it is 75, and the bar is set to 750 of 1000.
			totalTime = Double.parseDouble(bp.totalTime);
			((WkTextView) findViewById(R.id.villageProgress_tv2))
					.setText(TextConvertUtil
							.convertSecondsToString(bp.remainingTime));

			remainingTime = bp.remainingTime;
			process = (totalTime - remainingTime) / totalTime * 100;

			if (bp.isUpgrade.equals("1"))
				((WkTextView) findViewById(R.id.villageProgress_tv1))
						.setVisibility(View.INVISIBLE);
			else {
				// Units left is remaining / unitTime truncated plus one; 150 seconds with a unit
				// time of 40 gives 3 + 1 = 4, shown as "x4".
				left = (int) (bp.remainingTime / bp.unitTime) + 1;
				((WkTextView) findViewById(R.id.villageProgress_tv1))
						.setText("x" + left);
			}
			ProgressBar pb = (ProgressBar) findViewById(R.id.villageProgress_pb);

			// The bar uses a range of 1000 so that one percent is 10 steps.
			pb.setMax(1000);
			pb.setProgress((int) process * 10);

			// Where animations are allowed, an animator runs the bar from its current value to
			// 1000 over the remaining seconds; in the example above, 750 to 1000 over 150 s.
			// Otherwise the per-tick update sets it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				if (PreferenceUtil.isAnimationsAvailable(PanelActivity.this)) {
					ObjectAnimator anim = ObjectAnimator.ofInt(pb, "progress",
							((int) process) * 10, 1000);
					anim.setDuration(bp.remainingTime * 1000L);
					anim.setInterpolator(new LinearInterpolator());
					anim.start();
				}
			}
		}

		// Castle: same steps as the village, on the castle views.
		if (panelDto.isCastleBusy()) {
			PanelDto.BuildingProcess bp = panelDto.building_processes
					.get("castle");
			castleProgressLayout.setVisibility(View.VISIBLE);

			totalTime = Double.parseDouble(bp.totalTime);
			((WkTextView) findViewById(R.id.castleProgress_tv2))
					.setText(TextConvertUtil
							.convertSecondsToString(bp.remainingTime));

			remainingTime = bp.remainingTime;

			process = (totalTime - remainingTime) / totalTime * 100;

			if (bp.isUpgrade.equals("1"))
				((WkTextView) findViewById(R.id.castleProgress_tv1))
						.setVisibility(View.INVISIBLE);
			else {
				left = (int) (bp.remainingTime / bp.unitTime) + 1;
				((WkTextView) findViewById(R.id.castleProgress_tv1))
						.setText("x" + left);
			}

			ProgressBar pb2 = (ProgressBar) findViewById(R.id.castleProgress_pb);

			pb2.setMax(1000);

			pb2.setProgress((int) process * 10);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				if (PreferenceUtil.isAnimationsAvailable(PanelActivity.this)) {
					ObjectAnimator anim = ObjectAnimator.ofInt(pb2,
							"progress", ((int) process) * 10, 1000);
					anim.setDuration(bp.remainingTime * 1000L);
					anim.setInterpolator(new LinearInterpolator());
					anim.start();
				}
			}

		}

		// Market: same steps on the market views.
		if (panelDto.isMarketBusy()) {
			PanelDto.BuildingProcess bp = panelDto.building_processes
					.get("market");
			marketProgressLayout.setVisibility(View.VISIBLE);

			totalTime = Double.parseDouble(bp.totalTime);
			((WkTextView) findViewById(R.id.marketProgress_tv2))
					.setText(TextConvertUtil
							.convertSecondsToString(bp.remainingTime));

			remainingTime = bp.remainingTime;

			process = (totalTime - remainingTime) / totalTime * 100;

			if (bp.isUpgrade.equals("1"))
				((WkTextView) findViewById(R.id.marketProgress_tv1))
						.setVisibility(View.INVISIBLE);
			else {
				left = (int) (bp.remainingTime / bp.unitTime) + 1;
				((WkTextView) findViewById(R.id.marketProgress_tv1))
						.setText("x" + left);
			}

			ProgressBar pb3 = (ProgressBar) findViewById(R.id.marketProgress_pb);

			pb3.setMax(1000);

			pb3.setProgress((int) process * 10);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				if (PreferenceUtil.isAnimationsAvailable(PanelActivity.this)) {
					ObjectAnimator anim = ObjectAnimator.ofInt(pb3,
							"progress", ((int) process) * 10, 1000);
					anim.setDuration(bp.remainingTime * 1000L);
					anim.setInterpolator(new LinearInterpolator());
					anim.start();

				}

			}

		}

		// Academy: same steps on the academy views.
		if (panelDto.isAcademyBusy()) {
			PanelDto.BuildingProcess bp = panelDto.building_processes
					.get("academy");
			academyProgressLayout.setVisibility(View.VISIBLE);

			totalTime = Double.parseDouble(bp.totalTime);
			((WkTextView) findViewById(R.id.academyProgress_tv2))
					.setText(TextConvertUtil
							.convertSecondsToString(bp.remainingTime));

			remainingTime = bp.remainingTime;

			process = (totalTime - remainingTime) / totalTime * 100;

			if (bp.isUpgrade.equals("1"))
				((WkTextView) findViewById(R.id.academyProgress_tv1))
						.setVisibility(View.INVISIBLE);
			else {
				left = (int) (bp.remainingTime / bp.unitTime) + 1;
				((WkTextView) findViewById(R.id.academyProgress_tv1))
						.setText("x" + left);
			}

			ProgressBar pb4 = (ProgressBar) findViewById(R.id.academyProgress_pb);

			pb4.setMax(1000);

			pb4.setProgress((int) process * 10);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				if (PreferenceUtil.isAnimationsAvailable(PanelActivity.this)) {
					ObjectAnimator anim = ObjectAnimator.ofInt(pb4,
							"progress", ((int) process) * 10, 1000);
					anim.setDuration(bp.remainingTime * 1000L);
					anim.setInterpolator(new LinearInterpolator());
					anim.start();
				}

			}

		}

		// Siege workshop: same steps, under the key "siegeworkshop".
		if (panelDto.isSiegeWorkshopBusy()) {
			PanelDto.BuildingProcess bp = panelDto.building_processes
					.get("siegeworkshop");
			siegeWorkshopProgressLayout.setVisibility(View.VISIBLE);

			totalTime = Double.parseDouble(bp.totalTime);
			((WkTextView) findViewById(R.id.workshopProgress_tv2))
					.setText(TextConvertUtil
							.convertSecondsToString(bp.remainingTime));

			remainingTime = bp.remainingTime;

			process = (totalTime - remainingTime) / totalTime * 100;

			if (bp.isUpgrade.equals("1"))
				((WkTextView) findViewById(R.id.workshopProgress_tv1))
						.setVisibility(View.INVISIBLE);
			else {
				left = (int) (bp.remainingTime / bp.unitTime) + 1;
				((WkTextView) findViewById(R.id.workshopProgress_tv1))
						.setText("x" + left);
			}

			ProgressBar pb5 = (ProgressBar) findViewById(R.id.workshopProgress_pb);

			pb5.setMax(1000);

			pb5.setProgress((int) process * 10);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				if (PreferenceUtil.isAnimationsAvailable(PanelActivity.this)) {
					ObjectAnimator anim = ObjectAnimator.ofInt(pb5,
							"progress", ((int) process) * 10, 1000);
					anim.setDuration(bp.remainingTime * 1000L);
					anim.setInterpolator(new LinearInterpolator());
					anim.start();
				}
			}

		}

		// Barracks: same steps, under the key "barracks".
		if (panelDto.isBarrackBusy()) {
			PanelDto.BuildingProcess bp = panelDto.building_processes
					.get("barracks");
			barracksProgressLayout.setVisibility(View.VISIBLE);

			totalTime = Double.parseDouble(bp.totalTime);
			((WkTextView) findViewById(R.id.barracksProgress_tv2))
					.setText(TextConvertUtil
							.convertSecondsToString(bp.remainingTime));

			remainingTime = bp.remainingTime;

			process = (totalTime - remainingTime) / totalTime * 100;

			if (bp.isUpgrade.equals("1"))
				((WkTextView) findViewById(R.id.barracksProgress_tv1))
						.setVisibility(View.INVISIBLE);
			else {
				left = (int) (bp.remainingTime / bp.unitTime) + 1;
				((WkTextView) findViewById(R.id.barracksProgress_tv1))
						.setText("x" + left);
			}

			ProgressBar pb6 = (ProgressBar) findViewById(R.id.barracksProgress_pb);

			pb6.setMax(1000);

			pb6.setProgress((int) process * 10);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				if (PreferenceUtil.isAnimationsAvailable(PanelActivity.this)) {
					ObjectAnimator anim = ObjectAnimator.ofInt(pb6,
							"progress", ((int) process) * 10, 1000);
					anim.setDuration(bp.remainingTime * 1000L);
					anim.setInterpolator(new LinearInterpolator());
					anim.start();
				}
			}
		}

		// City wall: same steps, under the key "citywall".
		if (panelDto.isCityWallBusy()) {
			PanelDto.BuildingProcess bp = panelDto.building_processes
					.get("citywall");
			cityWallProgressLayout.setVisibility(View.VISIBLE);

			totalTime = Double.parseDouble(bp.totalTime);
			((WkTextView) findViewById(R.id.cityWallProgress_tv2))
					.setText(TextConvertUtil
							.convertSecondsToString(bp.remainingTime));

			remainingTime = bp.remainingTime;

			process = (totalTime - remainingTime) / totalTime * 100;

			if (bp.isUpgrade.equals("1"))
				((WkTextView) findViewById(R.id.cityWallProgress_tv1))
						.setVisibility(View.INVISIBLE);
			else {
				left = (int) (bp.remainingTime / bp.unitTime) + 1;
				((WkTextView) findViewById(R.id.cityWallProgress_tv1))
						.setText("x" + left);
			}

			ProgressBar pb7 = (ProgressBar) findViewById(R.id.cityWallProgress_pb);

			pb7.setMax(1000);

			pb7.setProgress((int) process * 10);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				if (PreferenceUtil.isAnimationsAvailable(PanelActivity.this)) {
					ObjectAnimator anim = ObjectAnimator.ofInt(pb7,
							"progress", ((int) process) * 10, 1000);
					anim.setDuration(bp.remainingTime * 1000L);
					anim.setInterpolator(new LinearInterpolator());
					anim.start();
				}

			}

		}

	}

	// ************************** TOUCHEVENT ************************
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// All touches on the activity go to the gesture detector, so building taps work only once
		// onCreate has built it.
		return gdetector.onTouchEvent(event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.panel, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Logout sends a request, and logoutListener finishes the activity when the reply arrives;
		// the method returns false in every case.
		if (item.getItemId() == R.id.panel_logout) {
			startVolleyRequest(Request.Method.GET, null, "login/logout",
					logoutListener);
		}
		return false;
	}

	@Override
	protected void timerClick() {
		// Called on each base-class timer tick; it sends a countdown only while at least one
		// countdown is zero or above.
		if (protectionSecondsLeft >= 0
				|| giftRemainingTimeLeft >= 0
				|| campaignRemainingTimeLeft >= 0) {
			handler.sendEmptyMessage(COUNTDOWN_TIMER);

		}

		// recycleTimer goes 0, 1, 2; on 2 it sends a cycle and resets, so the last action changes
		// every third tick.
		if (recycleTimer == 2) {
			handler.sendEmptyMessage(LAST_ACTIONS_CYCLE);
			recycleTimer = 0;
		} else {
			recycleTimer++;
		}

		// The progress update is sent on every tick.
		handler.sendEmptyMessage(PROGRESS_BAR);

		if (shakeTimer % 3 == 0) {
			handler.sendEmptyMessage(SHAKE);

		}
		shakeTimer++;
	}

	/**
	 * Per-tick step for building processes: updates text and the non-animated bar, decrements the
	 * remaining seconds, and books the age points once a process ends.
	 */
	private void trigger_progress_bar_increment() {
		if (panelDto == null || panelDto.building_processes == null
				|| panelDto.building_processes.size() <= 0)
			return;

		ProgressBar pb;
		int left;
		double process;

		// Works on the DTO's own process objects, so the decrement and agePoint reset last until
		// the next response replaces panelDto.
		for (Map.Entry<String, PanelDto.BuildingProcess> entry : panelDto.building_processes
				.entrySet()) {
			PanelDto.BuildingProcess bp = entry.getValue();

			// The village branch continues while remaining time is above zero; the other buildings
			// continue while it is not exactly zero.
			if (entry.getKey().equals("village")) {
				if (bp.remainingTime > 0) {

					WkImageView img = (WkImageView) findViewById(R.id.villageProgress_img);
					if (bp.type != null)
						img.setImageResource(ResMapUtil.getImage(bp.type));

					double totalTime = Double.parseDouble(bp.totalTime);

					((WkTextView) findViewById(R.id.villageProgress_tv2))
							.setText(TextConvertUtil
									.convertSecondsToString(bp.remainingTime));

					// The bar is set by hand only when no animator runs, with per-mille progress;
					// total 600 and remaining 150 give 750.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
							|| !PreferenceUtil
									.isAnimationsAvailable(PanelActivity.this)) {
						process = (totalTime - bp.remainingTime) / totalTime
								* 1000;
						pb = (ProgressBar) findViewById(R.id.villageProgress_pb);
						pb.setProgress((int) process);
					}

					if (bp.isUpgrade.equals("1"))
						((WkTextView) findViewById(R.id.villageProgress_tv1))
								.setVisibility(View.INVISIBLE);
					else {
						left = (int) (bp.remainingTime / bp.unitTime) + 1;
						((WkTextView) findViewById(R.id.villageProgress_tv1))
								.setText("x" + left);
					}

					(bp.remainingTime)--;

				}

				else {

					// A finished process hides its overlay and adds its agePoint to the displayed
					// age points, e.g. "120" plus 30 gives "150".
					findViewById(R.id.progressImage).setVisibility(View.GONE);

					panelDto.age_point = ""
							+ (Integer.parseInt(panelDto.age_point) + bp.agePoint);
					((WkTextView) findViewById(R.id.wktv_age_point))
							.setText(panelDto.age_point);
					// agePoint is zeroed so that later ticks, which enter this branch again, add
					// nothing more.
					bp.agePoint = 0;
				}
			}
			// Castle, market, academy, siege workshop, barracks and city wall repeat the same
			// steps on their own views.
			if (entry.getKey().equals("castle")) {
				if (bp.remainingTime != 0) {

					WkImageView img = (WkImageView) findViewById(R.id.castleProgress_img);
					if (bp.type != null)
						img.setImageResource(ResMapUtil.getImage(bp.type));

					double totalTime = Double.parseDouble(bp.totalTime);
					((WkTextView) findViewById(R.id.castleProgress_tv2))
							.setText(TextConvertUtil
									.convertSecondsToString(bp.remainingTime));

					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
							|| !PreferenceUtil
									.isAnimationsAvailable(PanelActivity.this)) {
						process = (totalTime - bp.remainingTime) / totalTime
								* 1000;
						pb = (ProgressBar) findViewById(R.id.castleProgress_pb);
						pb.setProgress((int) process);
					}

					if (bp.isUpgrade.equals("1"))
						((WkTextView) findViewById(R.id.castleProgress_tv1))
								.setVisibility(View.INVISIBLE);
					else {
						left = (int) (bp.remainingTime / bp.unitTime) + 1;
						((WkTextView) findViewById(R.id.castleProgress_tv1))
								.setText("x" + left);
					}

					(bp.remainingTime)--;
				} else {

					findViewById(R.id.progressImage2).setVisibility(View.GONE);
					panelDto.age_point = ""
							+ (Integer.parseInt(panelDto.age_point) + bp.agePoint);
					((WkTextView) findViewById(R.id.wktv_age_point))
							.setText(panelDto.age_point);
					bp.agePoint = 0;
				}

			}
			if (entry.getKey().equals("market")) {

				if (bp.remainingTime != 0) {

					WkImageView img = (WkImageView) findViewById(R.id.marketProgress_img);
					if (bp.type != null)
						img.setImageResource(ResMapUtil.getImage(bp.type));

					// The market branch also keeps isMarketProgressVisible in step with the
					// running process for the protection panel toggle.
					isMarketProgressVisible = true;

					double totalTime = Double.parseDouble(bp.totalTime);
					((WkTextView) findViewById(R.id.marketProgress_tv2))
							.setText(TextConvertUtil
									.convertSecondsToString(bp.remainingTime));

					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
							|| !PreferenceUtil
									.isAnimationsAvailable(PanelActivity.this)) {
						process = (totalTime - bp.remainingTime) / totalTime
								* 1000;
						pb = (ProgressBar) findViewById(R.id.marketProgress_pb);
						pb.setProgress((int) process);
					}

					if (bp.isUpgrade.equals("1"))
						((WkTextView) findViewById(R.id.marketProgress_tv1))
								.setVisibility(View.INVISIBLE);
					else {
						left = (int) (bp.remainingTime / bp.unitTime) + 1;
						((WkTextView) findViewById(R.id.marketProgress_tv1))
								.setText("x" + left);
					}

					(bp.remainingTime)--;
				} else {

					isMarketProgressVisible = false;

					findViewById(R.id.progressImage3).setVisibility(View.GONE);
					panelDto.age_point = ""
							+ (Integer.parseInt(panelDto.age_point) + bp.agePoint);
					((WkTextView) findViewById(R.id.wktv_age_point))
							.setText(panelDto.age_point);
					bp.agePoint = 0;
				}
			}
			if (entry.getKey().equals("academy")) {

				if (bp.remainingTime != 0) {

					WkImageView img = (WkImageView) findViewById(R.id.academyProgress_img);
					if (bp.type != null)
						img.setImageResource(ResMapUtil.getImage(bp.type));

					double totalTime = Double.parseDouble(bp.totalTime);

					((WkTextView) findViewById(R.id.academyProgress_tv2))
							.setText(TextConvertUtil
									.convertSecondsToString(bp.remainingTime));

					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
							|| !PreferenceUtil
									.isAnimationsAvailable(PanelActivity.this)) {
						process = (totalTime - bp.remainingTime) / totalTime
								* 1000;
						pb = (ProgressBar) findViewById(R.id.academyProgress_pb);
						pb.setProgress((int) process);
					}

					if (bp.isUpgrade.equals("1"))
						((WkTextView) findViewById(R.id.academyProgress_tv1))
								.setVisibility(View.INVISIBLE);
					else {
						left = (int) (bp.remainingTime / bp.unitTime) + 1;
						((WkTextView) findViewById(R.id.academyProgress_tv1))
								.setText("x" + left);
					}

					(bp.remainingTime)--;
				} else {

					findViewById(R.id.progressImage4).setVisibility(View.GONE);
					panelDto.age_point = ""
							+ (Integer.parseInt(panelDto.age_point) + bp.agePoint);
					((WkTextView) findViewById(R.id.wktv_age_point))
							.setText(panelDto.age_point);
					bp.agePoint = 0;
				}
			}

			if (entry.getKey().equals("siegeworkshop")) {
				if (bp.remainingTime != 0) {

					WkImageView img = (WkImageView) findViewById(R.id.workshopProgress_img);
					if (bp.type != null)
						img.setImageResource(ResMapUtil.getImage(bp.type));

					double totalTime = Double.parseDouble(bp.totalTime);
					((WkTextView) findViewById(R.id.workshopProgress_tv2))
							.setText(TextConvertUtil
									.convertSecondsToString(bp.remainingTime));

					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
							|| !PreferenceUtil
									.isAnimationsAvailable(PanelActivity.this)) {
						process = (totalTime - bp.remainingTime) / totalTime
								* 1000;
						pb = (ProgressBar) findViewById(R.id.workshopProgress_pb);
						pb.setProgress((int) process);
					}

					if (bp.isUpgrade.equals("1"))
						((WkTextView) findViewById(R.id.workshopProgress_tv1))
								.setVisibility(View.INVISIBLE);
					else {
						left = (int) (bp.remainingTime / bp.unitTime) + 1;
						((WkTextView) findViewById(R.id.workshopProgress_tv1))
								.setText("x" + left);
					}

					(bp.remainingTime)--;
				}

				else {

					findViewById(R.id.progressImage5).setVisibility(View.GONE);

					panelDto.age_point = ""
							+ (Integer.parseInt(panelDto.age_point) + bp.agePoint);
					((WkTextView) findViewById(R.id.wktv_age_point))
							.setText(panelDto.age_point);
					bp.agePoint = 0;
				}

			}
			if (entry.getKey().equals("barracks")) {

				if (bp.remainingTime != 0) {
					WkImageView img = (WkImageView) findViewById(R.id.barracksProgress_img);
					if (bp.type != null)
						img.setImageResource(ResMapUtil.getImage(bp.type));

					double totalTime = Double.parseDouble(bp.totalTime);
					((WkTextView) findViewById(R.id.barracksProgress_tv2))
							.setText(TextConvertUtil
									.convertSecondsToString(bp.remainingTime));

					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
							|| !PreferenceUtil
									.isAnimationsAvailable(PanelActivity.this)) {
						process = (totalTime - bp.remainingTime) / totalTime
								* 1000;
						pb = (ProgressBar) findViewById(R.id.barracksProgress_pb);
						pb.setProgress((int) process);
					}

					if (bp.isUpgrade.equals("1"))
						((WkTextView) findViewById(R.id.barracksProgress_tv1))
								.setVisibility(View.INVISIBLE);
					else {
						left = (int) (bp.remainingTime / bp.unitTime) + 1;
						((WkTextView) findViewById(R.id.barracksProgress_tv1))
								.setText("x" + left);
					}

					(bp.remainingTime)--;
				} else {

					findViewById(R.id.progressImage6).setVisibility(View.GONE);
					panelDto.age_point = ""
							+ (Integer.parseInt(panelDto.age_point) + bp.agePoint);
					((WkTextView) findViewById(R.id.wktv_age_point))
							.setText(panelDto.age_point);
					bp.agePoint = 0;
				}
			}
			if (entry.getKey().equals("citywall")) {

				if (bp.remainingTime != 0) {
					WkImageView img = (WkImageView) findViewById(R.id.cityWallProgress_img);
					if (bp.type != null)
						img.setImageResource(ResMapUtil.getImage(bp.type));

					double totalTime = Double.parseDouble(bp.totalTime);

					((WkTextView) findViewById(R.id.cityWallProgress_tv2))
							.setText(TextConvertUtil
									.convertSecondsToString(bp.remainingTime));
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
							|| !PreferenceUtil
									.isAnimationsAvailable(PanelActivity.this)) {
						process = (totalTime - bp.remainingTime) / totalTime
								* 1000;
						pb = (ProgressBar) findViewById(R.id.cityWallProgress_pb);
						pb.setProgress((int) process);
					}

					if (bp.isUpgrade.equals("1"))
						((WkTextView) findViewById(R.id.cityWallProgress_tv1))
								.setVisibility(View.INVISIBLE);
					else {
						left = (int) (bp.remainingTime / bp.unitTime) + 1;
						((WkTextView) findViewById(R.id.cityWallProgress_tv1))
								.setText("x" + left);
					}

					(bp.remainingTime)--;
				} else {

					findViewById(R.id.progressImage7).setVisibility(View.GONE);
					panelDto.age_point = ""
							+ (Integer.parseInt(panelDto.age_point) + bp.agePoint);
					((WkTextView) findViewById(R.id.wktv_age_point))
							.setText(panelDto.age_point);
					bp.agePoint = 0;
				}
			}

		}
	}

	/**
	 * Advances the protection, gift and campaign countdowns by one second and updates their
	 * labels.
	 */
	private void trigger_countdown_timer() {

		// While protection time is above zero its label is updated; at zero or below the
		// protection layout is removed from its parent, so later ticks find nothing to remove.
		if (protectionSecondsLeft > 0) {
			protection = (WkTextView) findViewById(R.id.textView10);
			if (protection != null) {
				protection
						.setText("    "
								+ TextConvertUtil
										.convertSecondsToString(protectionSecondsLeft));
			}
		} else {
			// hide protection mode
			View protectionLayout = findViewById(R.id.wklo_protection);
			if (protectionLayout != null) {
				ViewGroup parent = (ViewGroup) protectionLayout.getParent();
				parent.removeView(protectionLayout);
			}
		}
		// Decremented on every call, so the count keeps dropping below zero once protection is
		// over.
		protectionSecondsLeft--;

		// While the gift is counting, its time is shown and the bonus button stops shaking; at
		// zero or below, the bonus label is shown and the button is added to the shake list once.
		if (giftRemainingTimeLeft > 0) {
			giftTimerLabel = (WkTextView) findViewById(R.id.textView8);
			if (giftTimerLabel != null) {
				giftTimerLabel.setText(""
						+ TextConvertUtil
								.convertSecondsToString(giftRemainingTimeLeft));
			}

			View bonusView = findViewById(R.id.imageButton3);
			if (bonusView != null && shakeList != null
					&& shakeList.contains(bonusView)) {
				shakeList.remove(bonusView);
			}
		} else {
			giftTimerLabel = (WkTextView) findViewById(R.id.textView8);
			if (giftTimerLabel != null) {
				giftTimerLabel.setText(LanguageUtil.getValue(database.db,
						"label.bonus", getString(R.string.bonus)).toUpperCase());
			}
			View bonusView = findViewById(R.id.imageButton3);

			// The contains check keeps the bonus button from being added twice, since this branch
			// runs on every tick after the gift ends.
			if (shakeList != null && !shakeList.contains(bonusView)) {
				shakeList.add(bonusView);
			}
		}
		giftRemainingTimeLeft--;

		// The campaign label shows the time while it is zero or above, and the count drops only
		// when a campaign exists.
		if (campaignRemainingTimeLeft >= 0) {
			campaignTimerLabel = (WkTextView) findViewById(R.id.textViewCampaign);
			if (campaignTimerLabel != null) {
				campaignTimerLabel
						.setText(""
								+ TextConvertUtil
										.convertSecondsToString(campaignRemainingTimeLeft));
			}

		}

		if (panelDto != null && panelDto.campaign != null) {
			campaignRemainingTimeLeft--;
		}

		// Once the campaign time is below zero and the campaign is not ready, each tick sends
		// REFRESH to re-fetch the panel, which sets a new remaining time or marks the campaign
		// ready.
		if (campaignRemainingTimeLeft < 0) {
			if (panelDto != null && panelDto.campaign != null && panelDto.campaign.isReady == 0) {
				handler.sendEmptyMessage(REFRESH);
			}
		}

	}

	/**
	 * Shows one last action as "n/total: text" and moves to the next, wrapping around; with 3
	 * actions, index 2 shows "3/3: ..." and resets to 0.
	 */
	private void trigger_last_actions_cycle() {
		if (panelDto != null && panelDto.api_last_action != null
				&& recycleOrder < panelDto.api_last_action.size()) {
			String s = panelDto.api_last_action.get(recycleOrder);
			last_actions.setText(recycleOrder + 1 + "/"
					+ panelDto.api_last_action.size() + ": " + s);
			if (recycleOrder + 1 < panelDto.api_last_action.size())
				recycleOrder++;
			else
				recycleOrder = 0;
		}

	}

	// *************** TIMER METHODS - END ********************

	@Override
	protected void onPause() {
		// Stopping the timer halts all message-driven updates while paused; the tutorial arrow is
		// removed as well.
		super.onPause();
		stopTimer();
        removeArrow();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The timer starts before the user check, and finish() is still called after it when no
		// user id is stored.
		startTimer();

		if (PreferenceUtil.getUserId(PanelActivity.this) == null) {
			setResult(RESULT_OK);
			finish();
			return;
		}

		// Captions are reapplied on each resume.
		setLanguageTexts();

		// A stored purchase is re-sent first, and the panel is fetched only after the server
		// confirms it; otherwise the panel is fetched directly.
		if (IABUtil.isAnyConsumedPurchaseExist(PanelActivity.this)) {
			sendPurchaseToWK();
		} else {
			bonusButtonAvailable = false;
			// The list stays null unless the tutorial has ended, in which case end_tutorial=1 is
			// sent with the fetch.
			List<NameValuePair> list = null;
			if (GameTutorialActivity.isTutorialEnd()) {
				list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("end_tutorial", "1"));
			}

			startVolleyRequest(Request.Method.GET, list,
					"panel/index", panelIndexListener);
		}

		// Arrow hints move one step per resume: state 1 marks the bonus button, 2 the campaign
		// button, 3 the tasks button, and after that it returns to 0.
		if (PanelActivity.tutorialState == 1) {
			addArrowToView(findViewById(R.id.imageButton3));
			PanelActivity.tutorialState = 2;
		} else if (PanelActivity.tutorialState == 2) {
			addArrowToView(findViewById(R.id.imageButtonCampaign));
			PanelActivity.tutorialState = 3;
		} else if (PanelActivity.tutorialState == 3) {
			addArrowToView(findViewById(R.id.imageButton2));
			PanelActivity.tutorialState = 0;
		}

	}

	/**
	 * Set on the first focus gain so that the tutorial check below runs only once per activity
	 * instance.
	 */
	private boolean windowAdded = false;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// The flag is set even if no panel data has arrived yet, so a tutorial is only started
		// when the response came before the first focus.
		if (windowAdded == false && hasFocus) {
			windowAdded = true;
			if (panelDto != null && panelDto.tutorial != null
					&& panelDto.tutorial.size() > 0) {

				setTutorialParams();

				// Passes the raw tutorial JSON, the step geometry if complete, and the name of
				// this screen to the tutorial activity.
				String jsonTutorial = panelJsonObject.optString("tutorial");
				Intent intent = new Intent(this, GameTutorialActivity.class);
				if (tutorialParams != null)
					intent.putExtra("tutorial_params", tutorialParams);
				intent.putExtra("tutorial_activity", "PanelActivity");
				intent.putExtra("tutorial_json", jsonTutorial);

				startActivity(intent);

			}
		}

	}

	/**
	 * Builds "step=left_top_width_height" entries, separated by spaces, for each tutorial step
	 * that points at a button or unit view.
	 */
	private void setTutorialParams() {
		if (panelDto == null || panelDto.tutorial == null
				|| panelDto.tutorial.size() <= 0)
			return;
		else {
			// i is kept outside the loop so that the check after it can tell whether the loop
			// finished or stopped early.
			int i = 0;
			String params = "";
			for (; i < panelDto.tutorial.size(); i++) {

				// Any step marked last switches the arrow hints on if they are idle.
				if (panelDto.tutorial.get(i).isLast == 1
						&& PanelActivity.tutorialState == 0) {
					PanelActivity.tutorialState = 1; // set view arrows
				}

				if (panelDto.tutorial.get(i).type.equals("button")) {
					// The step's id is resolved by name as an id resource in this package; an
					// unknown name gives 0, and that lookup finds no view.
					int id = getResources().getIdentifier(
							"id/" + panelDto.tutorial.get(i).id, null,
							getPackageName());
					View view = findViewById(id);

					if (view == null) {
						break;
					} else {

						// Measured size and position relative to the root view; step 2 at left 10,
						// top 20 with size 100 by 50 adds "2=10_20_100_50 ".
						int width = view.getMeasuredWidth();
						int height = view.getMeasuredHeight();
						int top = ScreenUtil.getRelativeTop(view, R.id.TopRootView);
						int left = ScreenUtil
								.getRelativeLeft(view, R.id.TopRootView);

						params += ""
								+ panelDto.tutorial.get(i).step + "=" + left
								+ "_" + top + "_" + width + "_" + height + " ";
					}

				} else if (panelDto.tutorial.get(i).type.equals("unit")) {
					// Unit steps are measured the same way as button steps; steps of any other
					// type are skipped but do not stop the loop.
					int id = getResources().getIdentifier(
							"id/" + panelDto.tutorial.get(i).id, null,
							getPackageName());
					View view = findViewById(id);
					
					if (view == null) {
						break;
					}else{
						
						int width = view.getMeasuredWidth();
						int height = view.getMeasuredHeight();
						int top = ScreenUtil.getRelativeTop(view, R.id.TopRootView);
						int left = ScreenUtil
								.getRelativeLeft(view, R.id.TopRootView);
						
						params += ""
								+ panelDto.tutorial.get(i).step + "=" + left
								+ "_" + top + "_" + width + "_" + height + " ";
					}

				}

			}
			// only publish the params when every step's view was found
			if (i == panelDto.tutorial.size()) {
				tutorialParams = params.trim();
			} 

		}

	}

}
