/*
 * Requests map/cities and lists each place as "name - distance". The tap listener is attached only
 * once a reply is in; it returns the chosen place's coordinates to the caller and closes the
 * screen. An expired session closes the screen instead.
 */
package kingdom.strategy.alexander.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

import kingdom.strategy.alexander.R;
import kingdom.strategy.alexander.dtos.MapCityDto;
import kingdom.strategy.alexander.utils.JsonUtil;
import kingdom.strategy.alexander.utils.LanguageUtil;

import org.json.JSONObject;

/**
 * The player's places with their distances; a tap returns the place's "x_y" as extra "coor".
 */
public class MapPlacesActivity extends BaseActivity {

    private VolleyResponseListener mapCitiesListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        className = getClass().getName();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_places);
        addHeader(LanguageUtil.getValue(database.db, "label.cities", getString(R.string.cities)));

        list = (ListView) findViewById(R.id.places_list);

        mapCitiesListener = new VolleyResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                // Checked after super.onResponse so the base listener handles the reply first;
                // when set, the screen closes without reading the reply.
                if (isSessionExpired) {
                    finish();
                    return;
                }
                MapCityDto dto = (MapCityDto) JsonUtil.getObject(MapCityDto.class, response.toString());
                // A reply without places leaves the list empty and with no tap listener.
                if (dto == null || dto.places == null) {
                    return;
                }
                // The final reference lets the click listener map a row position back to the same
                // City, since rows are added in this order.
                final List<MapCityDto.City> places = dto.places;
                List<String> rows = new ArrayList<String>();
                for (MapCityDto.City c : places) {
                    // A place named "Home" at distance 4 shows as "Home - 4".
                    rows.add(c.name + " - " + c.distance);
                }
                adapter = new ArrayAdapter<String>(MapPlacesActivity.this, R.layout.map_places_row, rows);
                list.setAdapter(adapter);
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        MapCityDto.City c = places.get(position);
                        Intent data = new Intent();
                        // A place at x 5 and y 7 returns "5_7".
                        data.putExtra("coor", c.coordinate_x + "_" + c.coordinate_y);
                        // Leaving without a tap sets no result, so the caller gets RESULT_CANCELED
                        // and no coor.
                        setResult(RESULT_OK, data);
                        finish();
                    }
                });
            }
        };

        startVolleyRequest(Request.Method.GET, null, "map/cities", mapCitiesListener);
    }
}
