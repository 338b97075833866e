/*
 * Binds each unit type of a marching army to a row, putting the type in the first text view and
 * the total in the second. Rows take no clicks.
 */
package kingdom.strategy.alexander.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import kingdom.strategy.alexander.R;
import kingdom.strategy.alexander.activities.ProcessesMilitaryDetailsActivity;
import kingdom.strategy.alexander.dtos.LogsMilitarySpyReportDto;

/** One row per unit type of a marching army: its name and count. */
public class ProcessesMilitaryDetailAdapter extends ArrayAdapter<LogsMilitarySpyReportDto.SpiedUnit> {

    private final int resource;

    public ProcessesMilitaryDetailAdapter(ProcessesMilitaryDetailsActivity activity, int resource, List<LogsMilitarySpyReportDto.SpiedUnit> units) {
        super(activity, resource, units);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the view the list offers; when inflating, passing false lets the list attach the
        // row while the parent supplies layout params.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        LogsMilitarySpyReportDto.SpiedUnit unit = getItem(position);
        ((TextView) row.findViewById(R.id.textView1)).setText(unit.type);
        ((TextView) row.findViewById(R.id.textView2)).setText(unit.total);
        return row;
    }
}
