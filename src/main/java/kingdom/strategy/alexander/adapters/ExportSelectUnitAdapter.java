/*
 * Keeps a chosen count for each unit row, starting at zero, and lets the -/+ buttons move it
 * between 0 and the unit's count on hand. Each accepted change updates the row's text and then
 * asks the activity to recalculate the cost, which can read chosenCounts by position. The counts
 * live in the adapter rather than in the views, so they survive row recycling.
 */
package kingdom.strategy.alexander.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kingdom.strategy.alexander.R;
import kingdom.strategy.alexander.activities.ExportSelectUnitActivity;
import kingdom.strategy.alexander.dtos.ExportSelectUnitDto;

/**
 * One row per unit: its name, the count on hand and -/+ buttons that choose how many to send.
 */
public class ExportSelectUnitAdapter extends ArrayAdapter<ExportSelectUnitDto.Unit> {

    private final ExportSelectUnitActivity activity;
    private final int resource;
    /** The chosen count of each item, in the same order as the items. */
    public List<Integer> chosenCounts = new ArrayList<Integer>();

    public ExportSelectUnitAdapter(ExportSelectUnitActivity activity, int resource, List<ExportSelectUnitDto.Unit> units) {
        super(activity, resource, units);
        this.activity = activity;
        this.resource = resource;
        // One zero per unit; positions are read from this list, so it must hold as many entries as
        // the adapter has items.
        for (int i = 0; i < units.size(); i++) {
            chosenCounts.add(0);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused; every text and both listeners are set again below so it shows
        // this position's data.
        View row = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(resource, parent, false);
        final ExportSelectUnitDto.Unit unit = getItem(position);
        // The upper bound for the choice, e.g. a count of 3 allows 0 to 3.
        final int max = unit.count;
        final TextView chosen = (TextView) row.findViewById(R.id.unit_chosen);

        ((TextView) row.findViewById(R.id.unit_name)).setText(unit.screenname);
        ((TextView) row.findViewById(R.id.unit_count)).setText("" + max);
        chosen.setText("" + chosenCounts.get(position));

        row.findViewById(R.id.unit_minus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current count is read at click time, not at bind time, so repeated taps keep
                // stepping.
                change(position, chosenCounts.get(position) - 1, max, chosen);
            }
        });
        row.findViewById(R.id.unit_plus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                change(position, chosenCounts.get(position) + 1, max, chosen);
            }
        });
        return row;
    }

    private void change(int position, int count, int max, TextView chosen) {
        // For example, at 0 a minus tap gives -1 and is dropped; at a max of 3 a plus tap gives 4
        // and is dropped; in both cases nothing is stored and no recalculation happens.
        if (count < 0 || count > max) {
            return;
        }
        chosenCounts.set(position, count);
        chosen.setText("" + count);
        // Called only after the list holds the new value, so the activity sees it.
        activity.calculateCost();
    }
}
