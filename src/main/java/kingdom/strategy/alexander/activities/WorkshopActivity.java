package kingdom.strategy.alexander.activities;

import android.os.Bundle;

import kingdom.strategy.alexander.R;
import kingdom.strategy.alexander.utils.LanguageUtil;

/** Opens with its title only: nothing in the code says what this screen shows. */
public class WorkshopActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        className = getClass().getName();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.title_screen);
        addHeader(LanguageUtil.getValue(database.db, "label.siege_workshop", getString(R.string.siege_workshop)));
    }
}
