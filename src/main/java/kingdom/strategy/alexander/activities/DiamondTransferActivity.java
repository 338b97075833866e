/*
 * Sets up the list's tap handler, then requests diamond/transfer_list and shows each old world's
 * name as a row. The reply object is kept in dto, so a tap can look up the world at the same
 * position and request diamond/transfer/<no>. The server's result text is then shown as a toast.
 */
package kingdom.strategy.alexander.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

import kingdom.strategy.alexander.R;
import kingdom.strategy.alexander.dtos.BaseDto;
import kingdom.strategy.alexander.dtos.DiamondTransferDto;
import kingdom.strategy.alexander.utils.JsonUtil;
import kingdom.strategy.alexander.utils.LanguageUtil;

import org.json.JSONObject;

/** Lists the player's old worlds; a tap asks the server, once per world, to move that world's diamonds here. */
public class DiamondTransferActivity extends BaseActivity {

    /**
     * Null until the list reply arrives, and rows exist only after that, so a tap always finds it
     * set.
     */
    private DiamondTransferDto dto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        className = getClass().getName();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_list);
        addHeader(LanguageUtil.getValue(database.db, "label.diamond_transfer", getString(R.string.diamond_transfer)));

        list = (ListView) findViewById(R.id.listView1);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The rows were built from old_worlds in order, so the row position is the world's
                // index.
                DiamondTransferDto.World world = dto.old_worlds.get(position);
                if (world.alreadyClicked) {
                    return;
                }
                // Marked before the request is sent, so a second tap on that world is ignored even
                // if the first request fails. The mark lasts only as long as this dto.
                world.alreadyClicked = true;
                // Example: a world whose no is 7 requests "diamond/transfer/7".
                startVolleyRequest(Request.Method.GET, null, "diamond/transfer/" + world.no, new VolleyResponseListener() {
                    public void onResponse(JSONObject response) {
                        super.onResponse(response);
                        BaseDto result = (BaseDto) JsonUtil.getObject(BaseDto.class, response.toString());
                        showCustomToast(result.result);
                    }
                });
            }
        });

        startVolleyRequest(Request.Method.GET, null, "diamond/transfer_list", new VolleyResponseListener() {
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                dto = (DiamondTransferDto) JsonUtil.getObject(DiamondTransferDto.class, response.toString());
                List<String> names = new ArrayList<String>();
                // No old_worlds gives an empty list, so there is nothing to tap.
                if (dto.old_worlds != null) {
                    for (DiamondTransferDto.World world : dto.old_worlds) {
                        names.add(world.name);
                    }
                }
                list.setAdapter(new ArrayAdapter<String>(DiamondTransferActivity.this, android.R.layout.simple_list_item_1, names));
            }
        });
    }
}
