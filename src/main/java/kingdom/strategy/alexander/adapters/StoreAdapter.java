/*
 * Shows each production bonus, with the buy and diamonds labels looked up once in the local
 * language table at construction. decreaseTimes steps every running bonus down by one second in
 * place. It makes no notify call, so the caller must redraw. A tap on a row's button passes that
 * bonus's slug to StoreActivity.purchase.
 */
package kingdom.strategy.alexander.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import kingdom.strategy.alexander.R;
import kingdom.strategy.alexander.activities.StoreActivity;
import kingdom.strategy.alexander.db.WkDatabase;
import kingdom.strategy.alexander.dtos.PanelDto;
import kingdom.strategy.alexander.utils.LanguageUtil;
import kingdom.strategy.alexander.utils.TextConvertUtil;

/** One row per production bonus: its name, the time it still runs or its cost, and a buy button. */
public class StoreAdapter extends ArrayAdapter<PanelDto.ProductionBonus> {

    private final StoreActivity activity;
    private final int resource;
    private final String buyText;
    private final String diamondsText;

    public StoreAdapter(StoreActivity activity, int resource, List<PanelDto.ProductionBonus> bonuses) {
        super(activity, resource, bonuses);
        this.activity = activity;
        this.resource = resource;
        // Opened only for the two lookups and closed at once, so the adapter holds no database.
        WkDatabase database = new WkDatabase(activity);
        buyText = LanguageUtil.getValue(database.db, "label.buy", activity.getString(R.string.buy));
        diamondsText = LanguageUtil.getValue(database.db, "label.diamonds", activity.getString(R.string.diamonds));
        database.close();
    }

    /** Counts each running bonus down by a second; non-zero when one of them has just ended. */
    public int decreaseTimes() {
        int ended = 0;
        // Changes the item objects themselves, so getView shows the new time at the next redraw.
        for (int i = 0; i < getCount(); i++) {
            PanelDto.ProductionBonus bonus = getItem(i);
            // Bonuses at 0 are not running and are skipped, so a time never goes below zero.
            if (bonus.remainingTime > 0) {
                bonus.remainingTime--;
                // For example, a remainingTime of 1 becomes 0 and counts as ended; 5 becomes 4 and
                // does not count. The result is how many ended on this tick.
                if (bonus.remainingTime == 0) {
                    ended++;
                }
            }
        }
        return ended;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(activity).inflate(resource, parent, false);
        final PanelDto.ProductionBonus bonus = getItem(position);
        ((TextView) row.findViewById(R.id.textView1)).setText(bonus.name);
        ((TextView) row.findViewById(R.id.textView2)).setText(bonus.remainingTime > 0
                ? TextConvertUtil.convertSecondsToString(bonus.remainingTime) : bonus.cost + " " + diamondsText);
        TextView buy = (TextView) row.findViewById(R.id.button1);
        buy.setText(buyText);
        // Set again on each bind so a recycled row buys the bonus it now shows.
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.purchase(bonus.slug);
            }
        });
        return row;
    }
}
