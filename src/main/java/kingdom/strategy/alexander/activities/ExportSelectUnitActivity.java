/*
 * Screen that lets the player choose how many of each unit to move between two map places, then
 * sends that choice to the server. Each onResume calls refreshPage, whose response listener parses
 * the unit list into dto, adds the header and footer once, and rebuilds the rows from an
 * ExportSelectUnitAdapter. calculateCost and sendArmy both read that adapter's items and
 * chosenCounts by index, so they depend on a refresh having set the adapter first. The stored
 * operation type decides whether labels read import or export and whether the path carries pid
 * before base id or the reverse.
 */
package kingdom.strategy.alexander.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

import kingdom.strategy.alexander.R;
import kingdom.strategy.alexander.adapters.ExportSelectUnitAdapter;
import kingdom.strategy.alexander.customViews.WkTextView;
import kingdom.strategy.alexander.ds.WkService;
import kingdom.strategy.alexander.dtos.ExportSelectUnitDto;
import kingdom.strategy.alexander.utils.JsonUtil;
import kingdom.strategy.alexander.utils.LanguageUtil;
import kingdom.strategy.alexander.utils.PreferenceUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ExportSelectUnitActivity extends BaseActivity
{
    private VolleyResponseListener refreshPageListener;
    private VolleyResponseListener sendArmyListener;
    private ExportSelectUnitDto dto;
    /**
     * Static, so it is shared by every instance; onCreate sets it before any request, and the
     * footer and calculateCost both read it.
     */
    private static String goldLabel;
    public static final String EXPORT_FROM = "export_from";
    public static final String EXPORT = "export";
    private String unit_type;
    private View header;
    private View footer;
    /**
     * refreshPage runs on every onResume; without this flag each resume would stack another header
     * and footer into the layout.
     */
    private boolean isHeaderAdded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        className = getClass().getName();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.export_select_unit);

        Bundle extras = getIntent().getExtras();
        // The TYPE extra becomes a path segment in both the GET and POST requests, so the same
        // unit category is fetched and then submitted.
        unit_type = extras.getString("TYPE");
        String str_operationType = PreferenceUtil.getOperationType(this);
        // Only the EXPORT_FROM value gives the import title; any other stored value, including an
        // unknown one, falls through to export.
        if (str_operationType.equals(EXPORT_FROM))
        {
            addHeader(LanguageUtil.getValue(database.db, "label.import", getString(R.string._import)));
        }
        else
        {
            addHeader(LanguageUtil.getValue(database.db, "label.export", getString(R.string.export)));
        }

        goldLabel = LanguageUtil.getValue(database.db, "label.gold", getString(R.string.gold));

        areaHeader = (LinearLayout) findViewById(R.id.header);
        areaDynamic = (LinearLayout) findViewById(R.id.dynamic);
        areaFooter = (LinearLayout) findViewById(R.id.footer);

        // After the transfer is posted, the response closes the screen and returns to the previous
        // activity.
        sendArmyListener = new VolleyResponseListener()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                super.onResponse(response);
                finish();
            }
        };

        refreshPageListener = new VolleyResponseListener()
        {
            @Override
            public void onResponse(JSONObject jo)
            {
                super.onResponse(jo);

                // dto is replaced on every refresh, so calculateCost always uses the
                // distance_factor from the latest response.
                dto = (ExportSelectUnitDto) JsonUtil.getObject(ExportSelectUnitDto.class, jo.toString());

                // A response that fails to parse or has no unit list closes the screen instead of
                // showing an empty form.
                if (dto == null || dto.units == null)
                {
                    finish();
                    return;
                }

                if (!isHeaderAdded)
                {
                    LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    // The footer is only added when there are units; it holds textView4, which
                    // calculateCost rewrites and which starts at a cost of 0.
                    if (dto.units != null && dto.units.size() > 0)
                    {
                        footer = vi.inflate(R.layout.export_select_unit_footerview, list, false);
                        ((WkTextView) footer.findViewById(R.id.textView3)).setText(dto.distance);
                        ((WkTextView) footer.findViewById(R.id.textView4)).setText(LanguageUtil.getValue(database.db, "label.cost", getString(R.string.cost)) + ": 0 " + goldLabel);
                        areaFooter.addView(footer);
                    }

                    header = vi.inflate(R.layout.export_select_unit_headerview, list, false);
                    ((WkTextView) header.findViewById(R.id.textView1)).setText(dto.header_text);
                    ((WkTextView) header.findViewById(R.id.textView2)).setText(dto.header_detail_text);
                    areaHeader.addView(header);

                    isHeaderAdded = true;
                }

                Button bt_createArmy = (Button) findViewById(R.id.button3);

                if (dto.units != null && dto.units.size() > 0)
                {
                    // The new adapter replaces the previous one, and its item order sets the
                    // indexes that calculateCost and sendArmy read.
                    adapter = new ExportSelectUnitAdapter(ExportSelectUnitActivity.this, R.layout.mapattackrow, dto.units);
                    // Clearing first makes each refresh replace the rows instead of appending a
                    // second copy.
                    areaDynamic.removeAllViews();
                    for (int i = 0; i < adapter.getCount(); i++)
                    {
                        // Rows are built directly into a LinearLayout with no recycled view, so
                        // every unit gets its own view.
                        areaDynamic.addView(adapter.getView(i, null, areaDynamic));
                    }

                    if (PreferenceUtil.getOperationType(ExportSelectUnitActivity.this).equals(EXPORT_FROM))
                        bt_createArmy.setText(LanguageUtil.getValue(database.db, "label.import", getString(R.string._import)));
                    else if (bt_createArmy != null)
                        bt_createArmy.setText(LanguageUtil.getValue(database.db, "label.export", getString(R.string.export)));

                    bt_createArmy.setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View view)
                        {
                            sendArmy();

                        }
                    });

                }
                else
                {
                    // With an empty list no rows or button handler are set up, and this message is
                    // shown instead.
                    WkTextView nounits = (WkTextView) findViewById(R.id.no_units);
                    nounits.setText(LanguageUtil.getValue(database.db, "no units are found in this place", getString(R.string.no_units_are_found_in_this_place)));
                    nounits.setVisibility(View.VISIBLE);
                }

            }
        };
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        refreshPage();
    }

    private void refreshPage()
    {
        String str_operationType = PreferenceUtil.getOperationType(this);
        // Both branches call the same endpoint with the two place ids swapped: pid then base id
        // for EXPORT_FROM, base id then pid otherwise.
        if (str_operationType.equals(EXPORT_FROM))
            startVolleyRequest(Request.Method.GET, null, "place/transfer_units/" + unit_type + "/" + PreferenceUtil.getMapPid(this) + "/" + PreferenceUtil.getMapBaseID(this) + "/export", refreshPageListener);
        else
            startVolleyRequest(Request.Method.GET, null, "place/transfer_units/" + unit_type + "/" + PreferenceUtil.getMapBaseID(this) + "/" + PreferenceUtil.getMapPid(this) + "/export", refreshPageListener);
    }

    public void calculateCost()
    {
        WkTextView costView = (WkTextView) findViewById(R.id.textView4);
        // Cost is the sum of importance times chosen count, scaled by distance. Example:
        // importances 2 and 3 with counts 4 and 1 give 11; with distance_factor 0.5 that becomes 1
        // + 5.5 = 6.5, shown as 6 because the int cast truncates.
        double cost = 0;
        for (int i = 0; i < adapter.getCount(); i++)
        {
            int importance = ((ExportSelectUnitAdapter) adapter).getItem(i).importance;
            // The chosenCounts entry at index i is the chosen count for adapter item i, so both must stay
            // in the same order.
            cost += importance * ((ExportSelectUnitAdapter) adapter).chosenCounts.get(i);
        }

        // A selection worth nothing stays at 0 rather than receiving the base charge of 1.
        if (cost > 0)
            cost = 1.0 + (cost * dto.distance_factor);
        costView.setText(LanguageUtil.getValue(database.db, "label.cost", getString(R.string.cost)) + ": " + (int) cost + " " + goldLabel);
    }

    public void sendArmy()
    {
        // One pair is sent per unit type, keyed by type with the chosen count as its value, and
        // types left at zero are included.
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        for (int i = 0; i < adapter.getCount(); i++)
        {
            String type = ((ExportSelectUnitAdapter) adapter).getItem(i).type;
            String amount = "" + ((ExportSelectUnitAdapter) adapter).chosenCounts.get(i);
            nvps.add(new BasicNameValuePair(type, amount));
        }

        String str_operationType = PreferenceUtil.getOperationType(this);
        // The POST uses the same path and id order as the GET in refreshPage, so the transfer
        // targets the places that were listed.
        if (str_operationType.equals(EXPORT_FROM))
        {
            startVolleyRequest(Request.Method.POST, nvps, "place/transfer_units/" + unit_type + "/" + PreferenceUtil.getMapPid(this) + "/" + PreferenceUtil.getMapBaseID(this) + "/export", sendArmyListener);
        }
        else
        {
            startVolleyRequest(Request.Method.POST, nvps, "place/transfer_units/" + unit_type + "/" + PreferenceUtil.getMapBaseID(this) + "/" + PreferenceUtil.getMapPid(this) + "/export", sendArmyListener);
        }
    }

    /**
     * These base-class hooks do nothing here; results are handled by the two Volley listeners
     * created in onCreate.
     */
    @Override
    protected void onResponseError()
    {
    }

    @Override
    protected void onResponseOK(Object ro, WkService wkSrv)
    {
    }

    @Override
    protected void timerClick()
    {
    }

}
