/*
 * Fetches the processes page from the server with Volley, parses the JSON reply into a
 * ProcessesDto and keeps it in a package-visible field. The first reply that parses also builds
 * the three tabs in a fixed order. Every reply that parses then sends a REFRESH broadcast.
 * refreshPage can be called again to reload. A reply that fails to parse leaves the earlier data
 * and tabs as they were.
 */
package kingdom.strategy.alexander.activities;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import kingdom.strategy.alexander.R;
import kingdom.strategy.alexander.db.WkDatabase;
import kingdom.strategy.alexander.dtos.ProcessesDto;
import kingdom.strategy.alexander.utils.JsonUtil;
import kingdom.strategy.alexander.utils.LanguageUtil;

/**
 * Hosts the buildings, military and trade tabs. It loads the processes that the tabs share, and
 * tells the tabs by broadcast each time they are reloaded. The tabs are added after the first load,
 * since they read processesDto when they resume.
 */
public class ProcessesActivity extends TabActivity {

    /**
     * Action string of the broadcast sent after each load that parses; a receiver must register
     * for exactly this string.
     */
    private static final String REFRESH = "kingdom.strategy.alexander.activities.intent.action.REFRESH";

    /**
     * Null until the first reply parses; each later reply replaces it whole rather than merging
     * into it.
     */
    ProcessesDto processesDto;

    private WkDatabase database;
    /**
     * Keeps reloads from adding the tabs again, since each TabHost.addTab call appends one more
     * tab.
     */
    private boolean tabsAdded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.processes);
        database = new WkDatabase(this);
        setTitle(LanguageUtil.getValue(database.db, "label.processes", getString(R.string.processes)));
        refreshPage();
    }

    public void refreshPage() {
        // The error listener is null, so a failed request calls nothing here and the screen keeps
        // what it showed.
        StringRequest request = new StringRequest(Request.Method.GET, BaseActivity.serverUrl(this, "processes/index", false), new Response.Listener<String>() {
            @Override
            public void onResponse(String reply) {
                ProcessesDto dto = (ProcessesDto) JsonUtil.getObject(ProcessesDto.class, reply);
                // A null parse result ends the handler before any field changes, so no broadcast
                // goes out.
                if (dto == null) {
                    return;
                }
                processesDto = dto;
                if (!tabsAdded) {
                    tabsAdded = true;
                    addTab("buildings", LanguageUtil.getValue(database.db, "label.buildings", getString(R.string.processes_buildings)), ProcessesBuildingsTabActivity.class);
                    addTab("military", LanguageUtil.getValue(database.db, "label.military", getString(R.string.military)), ProcessesMilitaryTabActivity.class);
                    addTab("trade", LanguageUtil.getValue(database.db, "label.trade", getString(R.string.processes_trade)), ProcessesTradeTabActivity.class);
                }
                // Sent on every load that parses, including the first, and always after the tabs
                // exist.
                sendBroadcast(new Intent(REFRESH));
            }
        }, null);
        // Caching is off so each refresh reaches the server instead of returning the copy of an
        // earlier reply.
        request.setShouldCache(false);
        BaseActivity.getQueue(this).add(request);
    }

    /**
     * The tag names the tab spec; the tab's content is the given activity, started through an
     * Intent.
     */
    private void addTab(String tag, String label, Class<?> tab) {
        TabHost tabHost = getTabHost();
        tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(label).setContent(new Intent(this, tab)));
    }
}
