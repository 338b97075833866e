/*
 * Reads each name and link row of the local servers table into two parallel lists and shows the
 * names. Tapping a row stores the link at the same position with PreferenceUtil.setWorld, sets
 * RESULT_OK and closes. With an empty table the list is empty, and leaving by back gives the
 * caller no RESULT_OK.
 */
package kingdom.strategy.alexander.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import kingdom.strategy.alexander.R;
import kingdom.strategy.alexander.utils.LanguageUtil;
import kingdom.strategy.alexander.utils.PreferenceUtil;

/**
 * Lists the worlds stored in the servers table; a tap stores that world's link and returns
 * RESULT_OK, after which MainActivity reads it with PreferenceUtil.getWorld.
 */
public class WorldSelectorActivity extends BaseActivity {

    /**
     * One link per row, at the same index as the adapter's names; it is filled once in onCreate,
     * so the clicked position maps straight to it.
     */
    private final List<String> links = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        className = getClass().getName();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_list);
        addHeader(LanguageUtil.getValue(database.db, "worlds", getString(R.string.worlds)));

        List<String> names = new ArrayList<String>();
        // Column 0 is the name and column 1 the link, matching the getString indices below.
        Cursor cursor = database.db.rawQuery("SELECT name, link FROM servers", null);
        while (cursor.moveToNext()) {
            names.add(cursor.getString(0));
            links.add(cursor.getString(1));
        }
        cursor.close();

        // list is a field inherited from BaseActivity.
        list = (ListView) findViewById(R.id.listView1);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PreferenceUtil.setWorld(WorldSelectorActivity.this, links.get(position));
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
