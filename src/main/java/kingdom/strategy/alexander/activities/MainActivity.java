/*
 * Shows the start screen, which loads the active server list, lets the user pick a world and then
 * connects the device to that world. onCreate builds two Volley listeners. The server-list
 * listener fills mainDto, resolves the selected or default server, may start LanguageServiceTask
 * behind a progress dialog, and checks the app version. The connect listener opens PanelActivity
 * on success "1", or on "2" stores the returned session id and posts the connect request again.
 * enterWorld builds that connect request from device details, the encrypted mail and version, and
 * the accelerometer samples that onSensorChanged collects between onResume and onPause.
 */
package kingdom.strategy.alexander.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import kingdom.strategy.alexander.R;
import kingdom.strategy.alexander.customViews.WkButton;
import kingdom.strategy.alexander.customViews.WkTextView;
import kingdom.strategy.alexander.db.WkDatabase;
import kingdom.strategy.alexander.ds.AccountCheckResult;
import kingdom.strategy.alexander.ds.WkService;
import kingdom.strategy.alexander.dtos.MainDto;
import kingdom.strategy.alexander.dtos.ServerDto;
import kingdom.strategy.alexander.dtos.WeakReferenceHandler;
import kingdom.strategy.alexander.services.AutoStartService;
import kingdom.strategy.alexander.utils.AccountUtil;
import kingdom.strategy.alexander.utils.AppRater;
import kingdom.strategy.alexander.utils.BatteryUtil;
import kingdom.strategy.alexander.utils.JsonUtil;
import kingdom.strategy.alexander.utils.LanguageUtil;
import kingdom.strategy.alexander.utils.MCrypt;
import kingdom.strategy.alexander.utils.PreferenceUtil;
import kingdom.strategy.alexander.utils.SensorUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Listens to the accelerometer itself, so sensor events arrive here and fill sensorData for the
 * sensorinfo field that enterWorld sends.
 */
public class MainActivity extends BaseActivity implements SensorEventListener {

    /**
     * Request code passed to the Play Services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    public static final String EXTRA_MESSAGE = "message";

    /**
     * Intent extra key. When the extra is present, the server-list response skips world selection
     * and enters the world it names right away.
     */
    public static final String NOTIFICATION_WORLD = "notification_world";

    /**
     * Handles the android_connect response. enterWorld posts that request, and this listener posts
     * it again itself on success "2".
     */
    private VolleyResponseListener androidConnectListener;
    /**
     * Handles the home/get_active_servers response requested at the end of onCreate.
     */
    private VolleyResponseListener homeGetActiveServersListener;

    /**
     * Server whose link matches mainDto.default_server. enterWorld falls back to it when no world
     * is selected.
     */
    private ServerDto defaultServer = null;

    private AccountCheckResult accountResult;
    private MainDto mainDto;

    /**
     * Receives the LanguageServiceTask result code and dismisses langPd when it does.
     */
    private MainHandler langGuiHandler;
    private Dialog langPd;

    private SensorManager sensorMan;
    private Sensor accelerometer;

    public Bitmap pan_back;

    private SharedPreferences prefs;

    String SENDER_ID = "YOUR_SENDER_ID";
    private AtomicInteger msgId = new AtomicInteger();
    private String regid = null;

    /**
     * Copy of the latest accelerometer values, read as x, y and z.
     */
    private float[] mGravity;

    private ServerDto selectedServer;

    private String mail;

    private float mAccel; // acceleration apart from gravity
    private float mAccelCurrent; // current acceleration including gravity
    private float mAccelLast; // last acceleration including gravity
    /**
     * Ten slots. Slot 0 is always 0, and slots 1 to 9 hold successive changes in acceleration
     * magnitude.
     */
    private float[] sensorData;
    /**
     * Next slot to fill. Once it reaches 10, the next event unregisters the listener.
     */
    private int sensorIndex = 0;

    private String notificationWorld;

    private LinearLayout appAdsLayout;

    /**
     * Result codes that LanguageServiceTask sends to MainHandler as msg.what.
     */
    private static final int RUNNABLE_OK = 0;
    private static final int RUNNABLE_ERROR = 1;

    public static final String ROYAL_SLOTS_PACKAGE_NAME = "royal.slots.casino";
    public static final String LEAGUE_OF_RACERS_PACKAGE_NAME = "league.of.racers";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        PreferenceUtil.getMail(this);

        className = this.getClass().getName();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        PreferenceUtil.setTaskNotifierShown(this, false);

        androidConnectListener = new VolleyResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                // The whole JSON response is mapped onto MainDto, and only the fields read below
                // matter here.
                MainDto dto = (MainDto) JsonUtil.getObject(MainDto.class, response.toString());
                // A response flagged as emulator closes the activity before any other field is
                // looked at.
                if (dto.is_emulator != null && dto.is_emulator) {
                    finish();
                    return;
                }


                // A non-empty new_mail replaces the stored account address before the success code
                // is checked.
                if (dto.new_mail != null && dto.new_mail.length() > 0) {
                    AccountUtil.setAccountAddress(MainActivity.this, dto.new_mail);

                }
                // Success "1" opens PanelActivity with request code 51. onActivityResult then
                // finishes this activity unless it comes back with RESULT_OK.
                if (dto.success != null && dto.success.equals("1")) {
                    Intent i = new Intent(MainActivity.this, PanelActivity.class);
                    startActivityForResult(i, 51);
                }
                else if (dto.success != null && dto.success.equals("2")) {
                    PreferenceUtil.setDeviceID(MainActivity.this, dto.old_session_id);

                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    MCrypt mcrypt = new MCrypt();

                    // Both values start as plain text, so if encryption throws, the unencrypted
                    // mail and version are sent. The mail comes from the field that enterWorld
                    // last set.
                    String encodedMail = mail;
                    String encodedVersion = WkApplication.version;

                    try {
                        encodedMail = MCrypt.bytesToHex(mcrypt.encrypt(mail));
                        encodedVersion = MCrypt.bytesToHex(mcrypt.encrypt(encodedVersion));

                    } catch (Exception e) {

                    }
                    String registrationId = PreferenceUtil.getRegistrationId(MainActivity.this);
                    if (registrationId != null && registrationId.length() > 0) {
                        nameValuePairs.add(new BasicNameValuePair("pushToken", registrationId));
                    }
                    boolean refererSent = PreferenceUtil.getRefererSent(MainActivity.this);
                    String ref = PreferenceUtil.getReferer(MainActivity.this);
                    String url = "android/android_connect/" + PreferenceUtil.getDeviceID(MainActivity.this);
                    // The referrer is sent at most once. The sent flag is set as soon as it is
                    // added, before the request has any result.
                    if (!refererSent && ref != null && ref.length() > 0) {
                        Log.d("Referal var", "var iste");
                        nameValuePairs.add(new BasicNameValuePair("android_ref", ref));
                        PreferenceUtil.setRefererSent(MainActivity.this, true);
                    }

                    nameValuePairs.add(new BasicNameValuePair("phoneid", AccountUtil.getWKID(MainActivity.this)));
                    nameValuePairs.add(new BasicNameValuePair("mail", encodedMail));
                    nameValuePairs.add(new BasicNameValuePair("version", encodedVersion));
                    startVolleyRequest(Request.Method.POST, nameValuePairs, url, androidConnectListener);
                }

            }
        };

        // Fetches the messaging token asynchronously and stores it. Later connect requests send it
        // as pushToken. On failure the stored token, if any, stays as it was.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w("fcm", "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();
                        PreferenceUtil.setRegistrationId(getApplicationContext(), token);
                        Log.d("fcm", "token received");
                    }
                });


        homeGetActiveServersListener = new VolleyResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);

                // The extra is read on every response, so a notification launch decides which
                // branch runs below.
                notificationWorld = getIntent().getStringExtra(NOTIFICATION_WORLD);

                mainDto = (MainDto) JsonUtil.getObject(MainDto.class, response.toString());

                // appAds 0 hides the layout, and any other non-null value shows it. A null value
                // leaves the layout as it is.
                if (appAdsLayout != null && mainDto.appAds != null) {
                    if (mainDto.appAds == 0) {
                        appAdsLayout.setVisibility(View.GONE);
                    } else {
                        appAdsLayout.setVisibility(View.VISIBLE);

                    }
                }


                defaultServer = mainDto.getServerWithLink(mainDto.default_server);

                // Normal start with no notification world: restore the last world or fall back to
                // the default.
                if (notificationWorld == null) {


                    // The default argument is null, so selectedServer is null when no world was
                    // saved or the saved link is not in the list.
                    String lastWorld = PreferenceUtil.getLastWorld(MainActivity.this, null);

                    selectedServer = mainDto.getServerWithLink(lastWorld);

                    mainDto.refreshServers(database);


                    // Both branches show the Worlds and Enter buttons. They differ only in the
                    // label: the default server's name when nothing saved matched, otherwise the
                    // saved world's name.
                    if (defaultServer != null && selectedServer == null) {

                        setWorldText(MainActivity.this, defaultServer.name);
                        findViewById(R.id.btn_Worlds).setVisibility(View.VISIBLE);
                        findViewById(R.id.btn_Enter).setVisibility(View.VISIBLE);

                    } else {
                        if (selectedServer != null) {

                            setWorldText(MainActivity.this, selectedServer.name);

                        }
                        findViewById(R.id.btn_Worlds).setVisibility(View.VISIBLE);
                        findViewById(R.id.btn_Enter).setVisibility(View.VISIBLE);


                    }

                    // Stores session_id only when no device id exists yet. A device id set earlier
                    // is kept.
                    saveDeviceIDIfNotSetted(mainDto.session_id);

                    // When language data is missing, a progress dialog is shown and the task
                    // starts. MainHandler dismisses the dialog when the task reports back.
                    if (!PreferenceUtil.isLanguageLoaded(MainActivity.this)) {
                        try {
                            // A dialog left over from an earlier response is dismissed first, so
                            // only one stays on screen.
                            if (langPd != null) {
                                langPd.dismiss();
                            }
                            String wait = LanguageUtil.getValue(database.db, "label.wait", getString(R.string.please_wait));
                            String loading = LanguageUtil.getValue(database.db, "label.loading", getString(R.string.loading));

                            langPd = new Dialog(MainActivity.this);
                            langPd.setContentView(R.layout.custom_progress);
                            langPd.setCancelable(true);
                            langPd.getWindow().setBackgroundDrawableResource(R.color.transparent);
                            langPd.show();
                        } catch (Exception exp) {
                        }
                        new LanguageServiceTask(MainActivity.this, mainDto, langGuiHandler, database).execute();
                    }

                    // When the server reports a higher version, this shows a toast, opens the
                    // store page, and finishes with RESULT_CANCELED.
                    if (!checkVersion()) {
                        showCustomToast(LanguageUtil.getValue(database.db, "label.you_must_update", "Please update your application!"));

                        try {
                            // The market: URI fails with ActivityNotFoundException when no store
                            // app handles it, so the web URL is opened instead.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=kingdom.strategy.alexander")));
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=kingdom.strategy.alexander")));
                        }
                        setResult(Activity.RESULT_CANCELED);
                        finish();

                    }

                } else {
                    // The world link is the extra followed by a dot. For example, the extra "w3"
                    // looks up the link "w3.". The world is then entered without any tap.
                    selectedServer = mainDto.getServerWithLink(notificationWorld + ".");
                    enterWorld();

                }

            }
        };


        Log.d("Screen size:", getString(R.string.screen));

        final Button btnWorlds = (WkButton) findViewById(R.id.btn_Worlds);
        btnWorlds.setText(LanguageUtil.getValue(database.db, "worlds", getString(R.string.worlds)));
        Button btnEnter = (WkButton) findViewById(R.id.btn_Enter);
        btnEnter.setText(LanguageUtil.getValue(database.db, "enter", getString(R.string.enter)));
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add(new BasicNameValuePair("confirm_box", "1"));
        nameValuePairs.add(new BasicNameValuePair("buildversion", AccountUtil.getBuildVersion()));
        Log.d("DENEME", AccountUtil.getBuildVersion());

        // The two requests differ only in the "/1" path suffix, which is used while language data
        // is not yet loaded. mainDto is cleared first so the buttons treat the server list as
        // still pending.
        if (PreferenceUtil.isLanguageLoaded(this)) {
            mainDto = null;
            startVolleyRequest(Request.Method.GET, nameValuePairs, "home/get_active_servers", homeGetActiveServersListener,
                    true, true, true);
        } else {
            mainDto = null;
            startVolleyRequest(Request.Method.GET, nameValuePairs, "home/get_active_servers/1", homeGetActiveServersListener,
                    true, true, true);
        }
        btnWorlds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the server list arrives, a tap on Worlds shows a wait toast instead of
                // opening the selector.
                if (mainDto == null) {
                    showCustomToast(LanguageUtil.getValue(database.db, "label.wait", ""));
                    return;
                }
                Intent i = new Intent(MainActivity.this, WorldSelectorActivity.class);
                // Request code 50 is handled in onActivityResult, which reads the chosen world
                // from preferences.
                startActivityForResult(i, 50);
            }
        });
        btnEnter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                enterWorld();
            }
        });

        AppRater.app_launched(this);

        langGuiHandler = new MainHandler(MainActivity.this);

        sensorMan = (SensorManager) getSystemService(SENSOR_SERVICE);
        accelerometer = sensorMan.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // The magnitudes start at standard gravity. The first real reading goes to slot 0 as 0
        // instead of a delta measured against this assumed value.
        mAccel = 0.00f;
        mAccelCurrent = SensorManager.GRAVITY_EARTH;
        mAccelLast = SensorManager.GRAVITY_EARTH;
        // Ten slots, matching the sensorIndex < 10 bound in onSensorChanged.
        sensorData = new float[10];
        appAdsLayout = (LinearLayout) findViewById(R.id.layout1);

        WkTextView textView3 = (WkTextView) findViewById(R.id.textView3);
        // findViewById returns null when the current layout has no such id, so each optional view
        // is checked first.
        if (textView3 != null) {
            textView3.setText(LanguageUtil.getValue(database.db, "play for free now", getString(R.string.play_for_free_now)));
        }

        WkButton button1 = (WkButton) findViewById(R.id.button1);

        if (button1 != null) {
            button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openStoreApp(LEAGUE_OF_RACERS_PACKAGE_NAME);
                }
            });
        }
        WkButton button2 = (WkButton) findViewById(R.id.button2);

        if (button2 != null) {
            button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openStoreApp(ROYAL_SLOTS_PACKAGE_NAME);
                }
            });
        }


    }

    /**
     * Opens a store page for the given package, trying the market: URI first and the web URL when
     * no activity can handle it.
     */
    public void openStoreApp(String packageName) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Resets the guide indicator to -1 on every focus change, gained or lost.
        PreferenceUtil.setGuideIndicator(this, -1);
    }


    @Override
    protected void onResponseError() {

    }

    @Override
    protected void onResponseOK(Object response, WkService callingService) {

    }

    /**
     * Collects device and account details and posts them to android_connect/<deviceId>, whose
     * reply is handled by androidConnectListener. It needs mainDto to be loaded, and otherwise it
     * just finishes the activity.
     */
    private void enterWorld() {

        // A failed package check shows a toast and finishes with RESULT_CANCELED before anything
        // is sent.
        if (!AccountUtil.controlPackage(getApplicationContext())) {
            String errorMsg = "Invalid email account";
            Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            finish();
            return;

        }
        mail = AccountUtil.getAccountAddress(this);
        if (mainDto == null) {
            finish();
            return;
        }
        // The selected world wins over the default. Its link is saved both in preferences and in
        // WkApplication.lastWorld. If neither exists, the earlier saved value stays.
        if (selectedServer != null) {
            PreferenceUtil.setLastWorld(this, selectedServer.link);
            WkApplication.lastWorld = selectedServer.link;
        } else if (defaultServer != null) {
            PreferenceUtil.setLastWorld(this, defaultServer.link);
            WkApplication.lastWorld = defaultServer.link;

        }

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        MCrypt mcrypt = new MCrypt();

        String encodedMail = mail;
        String encodedVersion = WkApplication.version;

        // If encryption throws, the plain mail and version are sent, as in the retry path.
        try {
            encodedMail = MCrypt.bytesToHex(mcrypt.encrypt(mail));
            encodedVersion = MCrypt.bytesToHex(mcrypt.encrypt(encodedVersion));

        } catch (Exception e) {

        }
        String registrationId = PreferenceUtil.getRegistrationId(this);
        if (registrationId != null && registrationId.length() > 0) {
            nameValuePairs.add(new BasicNameValuePair("pushToken", registrationId));
        }

        nameValuePairs.add(new BasicNameValuePair("phoneid", AccountUtil.getWKID(this)));


        nameValuePairs.add(new BasicNameValuePair("mail", encodedMail));
        nameValuePairs.add(new BasicNameValuePair("version", encodedVersion));

        // The rooted flag is sent under the key AccountUtil.ROOTED_DEVICE, and only when the
        // device reports as rooted.
        if (AccountUtil.isRooted()) {
            nameValuePairs.add(new BasicNameValuePair(AccountUtil.ROOTED_DEVICE, "1"));

        }

        nameValuePairs.add(new BasicNameValuePair("device_name", AccountUtil.getDeviceName()));
        nameValuePairs.add(new BasicNameValuePair("buildversion", AccountUtil.getBuildVersion()));
        // sensorinfo is "1" when a sensor exists and checkSensorValuesDifference returns false for
        // the samples. It is "2" when there is no sensor. Otherwise it is left out.
        if (SensorUtil.isSensorAvailable(this)) {
            if (sensorData != null && !SensorUtil.checkSensorValuesDifference(sensorData)) {
                nameValuePairs.add(new BasicNameValuePair("sensorinfo", "1"));

            }
        } else {
            nameValuePairs.add(new BasicNameValuePair("sensorinfo", "2"));
        }
        // Battery info is added only while on AC power with a full battery.
        if (BatteryUtil.isChargerAC(this)) {
            if (BatteryUtil.isBatteryFull(this)) {
                nameValuePairs.add(new BasicNameValuePair("batteryinfo", BatteryUtil.getBatteryInfo(MainActivity.this)));

            }
        }

        boolean refererSent = PreferenceUtil.getRefererSent(this);
        String ref = PreferenceUtil.getReferer(this);
        String url = "android/android_connect/" + PreferenceUtil.getDeviceID(this);

        String langData = PreferenceUtil.getWorldLanguage(this);
        String languageStr = LanguageUtil.getLanguage(this);

        // langData is a concatenation of world links that have already been sent the language. For
        // example, with langData "w1." and last world "w2.", no match is found, so "w1.w2." is
        // stored and the language is sent. The next entry to "w2." skips it. The check is a
        // substring match.
        if (langData.indexOf(PreferenceUtil.getLastWorld(MainActivity.this, getString(R.string.default_server_pre))) < 0 && languageStr != null && languageStr.length() > 0) {
            PreferenceUtil.setWorldLanguage(MainActivity.this, langData + PreferenceUtil.getLastWorld(MainActivity.this, getString(R.string.default_server_pre)));
            nameValuePairs.add(new BasicNameValuePair("language", languageStr));
            Log.d("Dil degismis", "gonderiliyor");
        }

        if (!refererSent && ref != null && ref.length() > 0) {
            Log.d("Referal var", "var iste");
            nameValuePairs.add(new BasicNameValuePair("android_ref", ref));
            PreferenceUtil.setRefererSent(this, true);
        }
        // AutoStartService is started only on API level 25 and below.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            startService(new Intent(this, AutoStartService.class));

        }
        startVolleyRequest(Request.Method.POST, nameValuePairs, url, androidConnectListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With no server list loaded, any returning activity ends this one too.
        if (mainDto == null) {
            finish();
            return;
        }
        switch (requestCode) {
            case 50:
                if (resultCode == Activity.RESULT_OK) {
                    // The world selector leaves its choice in preferences. A missing server, an
                    // empty name or a missing button finishes the activity.
                    selectedServer = mainDto.getServerWithLink(PreferenceUtil.getWorld(this));
                    if (selectedServer != null && selectedServer.name != null && selectedServer.name.length() >= 1) {
                        setWorldText(this, selectedServer.name);
                        WkButton btnWorlds = (WkButton) findViewById(R.id.btn_Worlds);
                        if (btnWorlds != null) {
                            btnWorlds.setVisibility(View.VISIBLE);
                            WkButton btnEnter = (WkButton) findViewById(R.id.btn_Enter);
                            if (btnEnter != null) {
                                btnEnter.setVisibility(View.VISIBLE);
                            } else {
                                finish();
                            }
                        } else {
                            finish();
                        }
                    } else {
                        finish();
                    }

                }
                break;
            // Code 51 comes from PanelActivity. For codes 51 and 52, a non-OK result finishes this
            // activity and RESULT_OK keeps it open. Case 50 ignores non-OK results.
            case 51:
            case 52:
                if (resultCode == Activity.RESULT_OK) {

                } else {
                    finish();
                }
                break;
        }
    }

    /**
     * Clears all stored language values, then reloads them. setLanguageLoaded runs only after
     * saveWords succeeds. If saveWords throws, the cleared table stays empty and the flag stays
     * unset, so the next start loads it again.
     */
    public static class LanguageServiceTask extends AsyncTask<Void, Long, Integer> {

        private MainDto mainDto;
        private Handler langGuiHandler;
        private WkDatabase database;
        private BaseActivity activity;
        private boolean fromLangActivity = false;

        /**
         * The activity is used as the context for the language-loaded flag, and the handler
         * receives the result code.
         */
        public LanguageServiceTask(BaseActivity activity, MainDto mainDto
            , Handler handler, WkDatabase database) {
            this.activity = activity;
            this.mainDto = mainDto;
            this.langGuiHandler = handler;
            this.database = database;
        }

        /**
         * Runs off the main thread. It clears the stored words, saves the new ones, sets the flag,
         * then refreshes servers. Any exception along the way returns RUNNABLE_ERROR.
         */
        @Override
        protected Integer doInBackground(Void... params) {

            try {
                LanguageUtil.clearAllLangValues(database);

                LanguageUtil.saveWords(database, mainDto);


                PreferenceUtil.setLanguageLoaded(activity);

                // Servers are refreshed after the words are saved, so this step is skipped when
                // saving fails.
                mainDto.refreshServers(database);
                return RUNNABLE_OK;

            } catch (Exception e) {
                Log.e("LanguageServiceTask", e.getMessage(), e);
                return RUNNABLE_ERROR;

            }

        }


        /**
         * Runs on the main thread and forwards only the result code as msg.what. arg1 stays 0.
         */
        protected void onPostExecute(final Integer resultCode) {

            Message msg = new Message();
            msg.what = resultCode;

            if (langGuiHandler != null) {
                langGuiHandler.sendMessage(msg);
            }
        }


    }


    /**
     * Turns the LanguageServiceTask result code into UI work on the MainActivity passed to
     * handleMessage.
     */
    private static class MainHandler extends WeakReferenceHandler<MainActivity> {

        public MainHandler(MainActivity reference) {
            super(reference);
        }

        @Override
        protected void handleMessage(final MainActivity reference, final Message msg) {

            // Errors from dismissing the dialog are swallowed, so the result code is still
            // handled.
            try {
                if (reference.langPd != null) {
                    reference.langPd.dismiss();
                }
            } catch (Exception e) {
            }
            switch (msg.what) {
                case RUNNABLE_OK:
                    break;

                // Errors go to onResponseErrorInner with msg.arg1, which onPostExecute leaves at
                // 0.
                case RUNNABLE_ERROR:
                    reference.onResponseErrorInner(msg.arg1);
                    break;


            }
        }
    }

    /**
     * Returns true only when it stored the id. An existing device id is never overwritten here.
     */
    private boolean saveDeviceIDIfNotSetted(String deviceID) {

        if (PreferenceUtil.getDeviceID(this) != null)
            return false;

        PreferenceUtil.setDeviceID(this, deviceID);
        return true;

    }

    /**
     * Shows the world name in the tv_selectedWorld label of the given activity.
     */
    private void setWorldText(Activity activity, String text) {
        WkTextView lblWorld = (WkTextView) activity.findViewById(R.id.tv_selectedWorld);
        lblWorld.setText(text);
    }

    /**
     * Compares the installed versionName with the server version as floats. For example, "1.5"
     * against "1.45" gives 1.5 >= 1.45, which is true. A missing or unparsable server version
     * leaves 0, so the check passes.
     */
    private boolean checkVersion() {
        float current = 0f;
        float mainDtoVersion = 0f;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            current = Float.parseFloat(pInfo.versionName);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        try {
            mainDtoVersion = Float.parseFloat(mainDto.version);
        } catch (Exception exp) {
        }

        return current >= mainDtoVersion;
    }

    /**
     * Returns true only when Play Services reports SUCCESS. For a recoverable error it shows the
     * resolution dialog, whose cancel or dismiss finishes the activity when
     * mainDto.googlePlayServices is true. Missing classes or any exception return false.
     */
    private boolean checkPlayServices() {
        try {

            int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
            if (resultCode != ConnectionResult.SUCCESS) {
                if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                    Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                            PLAY_SERVICES_RESOLUTION_REQUEST);
                    errorDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            if (mainDto.googlePlayServices) {
                                finish();
                            }

                        }
                    });
                    errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface dialog) {
                            if (mainDto.googlePlayServices) {
                                finish();
                            }

                        }
                    });
                    errorDialog.show();
                }
                return false;
            }

            return true;
        } catch (NoClassDefFoundError exp) {
            return false;
        } catch (Exception exp) {

            return false;
        }
    }


    /**
     * Registers again at UI rate on each resume. This resumes sample collection, or stops again on
     * the next event if all ten slots are already full.
     */
    public void onResume() {
        super.onResume();
        sensorMan.registerListener(this, accelerometer,
                SensorManager.SENSOR_DELAY_UI);
    }

    protected void onPause() {
        super.onPause();
        // Unregistering on pause stops events while hidden. sensorIndex is kept, so collection
        // continues where it left off.
        sensorMan.unregisterListener(this);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Computes the acceleration magnitude as sqrt(x²+y²+z²). For example, (0, 0, 9.81) gives 9.81.
     * Each call stores the change from the previous magnitude.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            mGravity = event.values.clone();
            float x = mGravity[0];
            float y = mGravity[1];
            float z = mGravity[2];

            mAccelLast = mAccelCurrent;
            mAccelCurrent = (float) Math.sqrt(x * x + y * y + z
                    * z);
            // delta is the change since the previous event. A device at rest gives values near 0.
            float delta = mAccelCurrent - mAccelLast;

            // Collect the first 10 changes of acceleration magnitude, then stop listening
            if (sensorIndex == 0) {
                sensorData[sensorIndex] = 0;
                sensorIndex++;
            } else if (sensorIndex < 10) {
                sensorData[sensorIndex] = delta;
                sensorIndex++;
            } else {
                sensorMan.unregisterListener(this);
            }


        }
    }

    @Override
    protected void timerClick() {

    }

    private boolean connect() {
        return false;
    }
}
