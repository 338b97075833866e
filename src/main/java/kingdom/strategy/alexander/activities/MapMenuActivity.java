/*
 * Shows the kingdom name kept in preferences together with the tapped coordinate, then offers
 * three buttons. One opens ViewKingdomActivity for that kingdom by name. The other two open
 * ExportSelectUnitActivity after storing EXPORT or EXPORT_FROM as the operation type. Button
 * labels come from the language table, with the bundled strings as fallback.
 */
package kingdom.strategy.alexander.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import kingdom.strategy.alexander.R;
import kingdom.strategy.alexander.customViews.WkTextView;
import kingdom.strategy.alexander.utils.LanguageUtil;
import kingdom.strategy.alexander.utils.PreferenceUtil;

/**
 * The actions for a tapped place on the map: view the kingdom, export units to it, import units
 * from it.
 */
public class MapMenuActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        className = getClass().getName();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_menu);
        addHeader(LanguageUtil.getValue(database.db, "label.map", getString(R.string.map)));

        // Final so the view button's listener can pass it on. The COORDINATE extra holds "x_y",
        // and its underscore becomes ", ", so "12_34" shows as "12, 34" after the name.
        final String kingdomName = PreferenceUtil.getMapKingdomName(this);
        ((WkTextView) findViewById(R.id.menu_name)).setText(kingdomName + " (" + getIntent().getStringExtra(MapActivity.COORDINATE).replace("_", ", ") + ")");

        Button view = (Button) findViewById(R.id.menu_view);
        view.setText(LanguageUtil.getValue(database.db, "label.view_kingdom", getString(R.string.view_kingdom)));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MapMenuActivity.this, ViewKingdomActivity.class);
                // The kingdom is handed over by name in the kingdomName extra.
                i.putExtra("kingdomName", kingdomName);
                startActivity(i);
            }
        });

        Button export = (Button) findViewById(R.id.menu_export);
        export.setText(LanguageUtil.getValue(database.db, "label.export", getString(R.string.export)));
        export.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTransfer(ExportSelectUnitActivity.EXPORT);
            }
        });

        // Named importButton because import is a Java keyword.
        Button importButton = (Button) findViewById(R.id.menu_import);
        importButton.setText(LanguageUtil.getValue(database.db, "label.import", getString(R.string._import)));
        importButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTransfer(ExportSelectUnitActivity.EXPORT_FROM);
            }
        });
    }

    private void openTransfer(String operationType) {
        // The operation type is written to preferences before the next screen starts, so the two
        // buttons differ only by this stored value.
        PreferenceUtil.setOperationType(this, operationType);
        Intent i = new Intent(this, ExportSelectUnitActivity.class);
        i.putExtra("TYPE", ExportSelectUnitActivity.EXPORT);
        startActivity(i);
    }
}
