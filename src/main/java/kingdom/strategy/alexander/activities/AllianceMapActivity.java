/*
 * Sets the map_plain layout under a title from label.alliance_map, falling back to the bundled
 * string; no data is requested and nothing is wired.
 */
package kingdom.strategy.alexander.activities;

import android.os.Bundle;

import kingdom.strategy.alexander.R;
import kingdom.strategy.alexander.utils.LanguageUtil;

public class AllianceMapActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        className = getClass().getName();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_plain);
        addHeader(LanguageUtil.getValue(database.db, "label.alliance_map", getString(R.string.alliance_map)));
    }
}
