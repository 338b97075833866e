/*
 * Gives every screen its shared plumbing. onCreate opens the WkDatabase and applies a background,
 * so subclasses set className and backgroundRes before super.onCreate, then call setContentView
 * and then addHeader, which wraps that content. Requests go out through one process-wide Volley
 * queue. Each reply passes through VolleyResponseListener.onResponse before the screen's own
 * handling. Requests are sent directly with startVolleyRequest, or collected with addService and
 * sent with startServiceRequest, whose parsed replies arrive in onResponseOK and failures in
 * onResponseError. The progress dialog and the one-second timer belong to each activity and are
 * stopped in onDestroy.
 */
package kingdom.strategy.alexander.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import kingdom.strategy.alexander.customViews.WkTextView;
import kingdom.strategy.alexander.db.WkDatabase;
import kingdom.strategy.alexander.ds.WkService;
import kingdom.strategy.alexander.enums.HTTPRequestType;
import kingdom.strategy.alexander.utils.AdMobUtil;
import kingdom.strategy.alexander.utils.JsonUtil;
import kingdom.strategy.alexander.utils.LanguageUtil;
import kingdom.strategy.alexander.utils.MediaService;
import kingdom.strategy.alexander.utils.PreferenceUtil;
import kingdom.strategy.alexander.utils.ScreenUtil;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Common base of the screens: the database, the server requests (Volley, and the older service
 * list), the one-second timer, the header, the progress dialog and the music state.
 */
public abstract class BaseActivity extends Activity {

    /** The server's address: a system property holding a template in which {world} is the world's link. */
    public static final String SERVER_SETTING = "kingdom.server";
    /** Interstitials are offered once this many sections have been visited. */
    public static final int AD_FREQUENCY = 10;

    /**
     * A single queue for every activity, created on first use and never stopped.
     */
    private static RequestQueue queue;
    /**
     * Shared by all screens and built from the application context rather than from any one
     * activity.
     */
    private static AdMobUtil adMobUtil;

    protected WkDatabase database;
    protected String className;
    /**
     * Read only in onCreate, so it must be set before super.onCreate; 0 leaves the window
     * background unchanged.
     */
    protected int backgroundRes;
    /**
     * When true, the short startVolleyRequest overload shows no progress dialog.
     */
    protected boolean isTabChild;
    protected LinearLayout areaHeader;
    protected LinearLayout areaDynamic;
    protected LinearLayout areaFooter;
    protected ListView list;
    protected BaseAdapter adapter;
    /**
     * Rewritten by every reply that passes through VolleyResponseListener.onResponse; it is true
     * only when user_status is session_expired.
     */
    protected boolean isSessionExpired;

    /**
     * Filled by addService and emptied only by clearServices. startServiceRequest sends every
     * entry without removing it, so calling it twice sends them all twice.
     */
    private final List<WkService> services = new ArrayList<WkService>();
    private Timer timer;
    private ProgressDialog pd;
    /**
     * The arrow currently shown by addArrowToView, or null when there is none.
     */
    private View arrow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, so subclasses can use database only after super.onCreate has returned.
        database = new WkDatabase(this);
        if (backgroundRes != 0) {
            getWindow().setBackgroundDrawableResource(backgroundRes);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // musicTime is zeroed on resume and stamped with the current time on pause, in both cases
        // only when the music preference reads "1".
        if ("1".equals(PreferenceUtil.isMusicAvailable(this))) {
            MediaService.musicTime = 0;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if ("1".equals(PreferenceUtil.isMusicAvailable(this))) {
            MediaService.musicTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the timer and dismisses the dialog, so neither is left running against a destroyed
        // activity.
        stopTimer();
        hidePd();
        super.onDestroy();
    }

    /** The request's full address: the setting with the world's link (none for the main server) and the relative url. */
    public static String serverUrl(Context context, String relativeUrl, boolean mainServer) {
        // The stored preference is read only when WkApplication.lastWorld is null.
        String link = WkApplication.lastWorld != null ? WkApplication.lastWorld : PreferenceUtil.getLastWorld(context, "");
        String template = System.getProperty(SERVER_SETTING, "https://{world}game.example/");
        // Every {world} in the template becomes the link, or is removed for the main server or
        // when there is no link; the relative url is then appended as is. Example: link "w2." with
        // "bonus/index" gives the template with "w2." in place of {world}, followed by
        // "bonus/index". The default template applies when the system property is unset.
        return template.replace("{world}", mainServer || link == null ? "" : link) + relativeUrl;
    }

    public static RequestQueue getQueue(Context context) {
        if (queue == null) {
            // Responses would be cached on disk under the cache directory's volley folder, but the
            // requests built here turn caching off.
            queue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")), new BasicNetwork(new HurlStack()));
            queue.start();
        }
        return queue;
    }

    public void startVolleyRequest(int method, List<NameValuePair> params, String url, VolleyResponseListener listener) {
        // Shorthand: a progress dialog unless this is a tab child, the world's server rather than
        // the main one, and a dialog that back cannot cancel.
        startVolleyRequest(method, params, url, listener, !isTabChild, false, false);
    }

    /**
     * showPd shows the progress dialog until the reply, mainServer sends the request to the main
     * server rather than the world's, and cancelable lets the dialog be cancelled by back.
     */
    public void startVolleyRequest(int method, List<NameValuePair> params, final String url, final VolleyResponseListener listener,
                                   boolean showPd, boolean mainServer, boolean cancelable) {
        if (showPd) {
            showPd(cancelable);
        }
        // Called for every request, with the relative url, before the request is built.
        getAdMobUtil().checkAdIncrease(this, url);
        final Map<String, String> form = new HashMap<String, String>();
        StringBuilder query = new StringBuilder();
        if (params != null) {
            // Each parameter goes into the form map, which Volley sends as the body of a POST, and
            // also into a URL-encoded query string. Example: a=1 and b="x y" give "?a=1&b=x+y".
            for (NameValuePair p : params) {
                form.put(p.getName(), p.getValue());
                query.append(query.length() == 0 ? "?" : "&").append(encode(p.getName())).append('=').append(encode(p.getValue()));
            }
        }
        // Only GET appends the query; other methods carry the parameters only through getParams.
        String full = serverUrl(this, url, mainServer) + (method == Request.Method.GET ? query : "");
        StringRequest request = new StringRequest(method, full, new Response.Listener<String>() {
            @Override
            public void onResponse(String reply) {
                // The dialog is hidden before parsing, so it goes away whether or not the reply
                // parses.
                hidePd();
                JSONObject json;
                try {
                    json = new JSONObject(reply);
                } catch (Exception e) {
                    // A reply that isn't a JSON object counts as an error and never reaches the
                    // listener.
                    onResponseError();
                    return;
                }
                // The listener gets the relative url, readable through getUrl, before its
                // onResponse runs.
                listener.url = url;
                listener.onResponse(json);
                // After the listener has run, an interstitial is shown only when the reply doesn't
                // set adsDisplay to false and the stored ad count has reached AD_FREQUENCY (10).
                if (json.optBoolean("adsDisplay", true) && AdMobUtil.getAdCount(BaseActivity.this) >= AD_FREQUENCY) {
                    getAdMobUtil().displayInterstitial(BaseActivity.this);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hidePd();
                onResponseError();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return form;
            }
        };
        request.setShouldCache(false);
        // A 15-second timeout, zero retries and a backoff multiplier of 1, so each request is sent
        // once.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
        getQueue(this).add(request);
    }

    private static String encode(String s) {
        try {
            // A null name or value is encoded as an empty string, and an encoding failure also
            // yields an empty string.
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private AdMobUtil getAdMobUtil() {
        if (adMobUtil == null) {
            adMobUtil = new AdMobUtil(getApplicationContext());
        }
        return adMobUtil;
    }

    protected void clearServices() {
        services.clear();
    }

    /**
     * Nothing is sent until startServiceRequest is called.
     */
    protected void addService(HTTPRequestType type, List<NameValuePair> params, Class<?> dtoClass, String relativeUrl) {
        WkService service = new WkService();
        service.type = type;
        service.params = params;
        service.dtoClass = dtoClass;
        service.url = relativeUrl;
        services.add(service);
    }

    /** Sends the added services; each reply is parsed into its dto class and handed to onResponseOK. */
    protected void startServiceRequest() {
        // Iterates over a copy, so the loop isn't disturbed if the list changes while the requests
        // are being started.
        for (final WkService service : new ArrayList<WkService>(services)) {
            // Any type other than POST is sent as GET.
            int method = service.type == HTTPRequestType.POST ? Request.Method.POST : Request.Method.GET;
            // Each request gets its own listener bound to its own service, so onResponseOK learns
            // which service replied even when replies arrive out of order.
            startVolleyRequest(method, service.params, service.url, new VolleyResponseListener() {
                @Override
                public void onResponse(JSONObject response) {
                    super.onResponse(response);
                    Object dto = JsonUtil.getObject(service.dtoClass, response.toString());
                    // A null result from JsonUtil goes to onResponseError instead of onResponseOK.
                    if (dto == null) {
                        onResponseError();
                    } else {
                        onResponseOK(dto, service);
                    }
                }
            });
        }
    }

    private void showPd(boolean cancelable) {
        // At most one dialog at a time, and none is created once the activity is finishing.
        if (pd == null && !isFinishing()) {
            pd = new ProgressDialog(this);
            pd.setMessage(LanguageUtil.getValue(database.db, "label.loading", "Loading..."));
            pd.setCancelable(cancelable);
            pd.show();
        }
    }

    protected void hidePd() {
        if (pd != null) {
            // A failing dismiss is swallowed and pd is cleared either way, so a later showPd can
            // create a new dialog.
            try {
                pd.dismiss();
            } catch (Exception e) {
            }
            pd = null;
        }
    }

    protected void showCustomToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    protected void onResponseErrorInner(int code) {
        // Code 0 adds no number; code 404, for example, appends " (404)" to the label.
        showCustomToast(LanguageUtil.getValue(database.db, "label.connection_error", "Connection error") + (code != 0 ? " (" + code + ")" : ""));
    }

    /** Puts a title bar above the content that setContentView set. */
    protected void addHeader(String title) {
        // Needs setContentView to have run first: the first child of the content frame is taken
        // out and re-added below the header.
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        View root = content.getChildAt(0);
        content.removeView(root);
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        WkTextView header = new WkTextView(this);
        header.setText(title);
        header.setTextSize(20);
        header.setTextColor(Color.WHITE);
        header.setBackgroundColor(Color.rgb(90, 60, 30));
        // Padding and the other sizes here are raw values: pixels for padding, the default unit
        // for text size.
        header.setPadding(24, 16, 24, 16);
        box.addView(header);
        // Height 0 with weight 1 lets the original content fill all the space under the header.
        box.addView(root, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        content.addView(box);
    }

    /** Points the tutorial arrow at a view. */
    protected void addArrowToView(View target) {
        // Only one arrow at a time: any earlier arrow is removed first, and a null target just
        // removes it.
        removeArrow();
        if (target == null) {
            return;
        }
        WkTextView pointer = new WkTextView(this);
        pointer.setText("\u25BC");
        pointer.setTextSize(28);
        pointer.setTextColor(Color.RED);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = ScreenUtil.getRelativeLeft(target, android.R.id.content);
        // The arrow sits at the target's left edge and 36 dp above its top, relative to the
        // content frame. The top is clamped to 0, so a target less than 36 dp from the top gets
        // the arrow at the very top.
        lp.topMargin = Math.max(0, ScreenUtil.getRelativeTop(target, android.R.id.content) - ScreenUtil.dpToPx(36, this));
        ((ViewGroup) findViewById(android.R.id.content)).addView(pointer, lp);
        arrow = pointer;
    }

    protected void removeArrow() {
        if (arrow != null) {
            ((ViewGroup) arrow.getParent()).removeView(arrow);
            arrow = null;
        }
    }

    /** Ticks timerClick once a second on the timer's thread; a second call while running changes nothing. */
    protected void startTimer() {
        // A timer that is already running is left as it is, so ticks don't double.
        if (timer != null) {
            return;
        }
        // A daemon timer whose first tick comes one second after start. timerClick runs on this
        // timer's thread, not the UI thread, so overrides must post any view changes to the UI
        // thread.
        timer = new Timer(true);
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                timerClick();
            }
        }, 1000, 1000);
    }

    protected void stopTimer() {
        if (timer != null) {
            timer.cancel();
            // A cancelled Timer can't be rescheduled, so the field is cleared to let the next
            // startTimer build a new one.
            timer = null;
        }
    }

    /** A timer tick; screens without a countdown leave it empty. */
    protected void timerClick() {
    }

    /** The reply of a service added with addService. */
    protected void onResponseOK(Object result, WkService service) {
    }

    /** A request that failed or whose reply could not be read. */
    protected void onResponseError() {
    }

    /**
     * Answers one request. onResponse keeps the logged user's id (null after a logout), notes whether
     * the session has expired, and starts the registration when the player has no kingdom in this world yet.
     */
    public class VolleyResponseListener {
        /**
         * Set by startVolleyRequest just before onResponse is called.
         */
        private String url;

        public void onResponse(JSONObject response) {
            String status = response.optString("user_status");
            // Set on every reply: an absent user_status reads as empty and clears the flag.
            isSessionExpired = "session_expired".equals(status);
            // The stored user id changes only when the reply has the key; a JSON null stores null.
            if (response.has("logged_user_id")) {
                PreferenceUtil.setUserId(BaseActivity.this, response.isNull("logged_user_id") ? null : response.optString("logged_user_id"));
            }
            if ("no_kingdom".equals(status)) {
                // Started for every reply with that status, so several such replies each open the
                // registration screen.
                startActivityForResult(new Intent(BaseActivity.this, RegisterActivity.class), 52);
            }
        }

        public String getUrl() {
            return url;
        }
    }
}
