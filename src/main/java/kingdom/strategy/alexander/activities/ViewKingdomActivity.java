package kingdom.strategy.alexander.activities;

import android.os.Bundle;

import kingdom.strategy.alexander.R;
import kingdom.strategy.alexander.utils.PreferenceUtil;

/**
 * Shows the kingdom's name (extra "kingdomName", else the stored kingdom name) as its title.
 */
public class ViewKingdomActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        className = getClass().getName();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_plain);
        String name = getIntent().getStringExtra("kingdomName");
        addHeader(name != null ? name : PreferenceUtil.getKingdomName(this));
    }
}
