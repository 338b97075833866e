/*
 * Binds each ongoing unit to a recycled or newly inflated row, showing the count and type joined
 * by a space and the seconds left as formatted by TextConvertUtil. Rows are display only, and the
 * time stays fixed until the adapter gets new data.
 */
package kingdom.strategy.alexander.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import kingdom.strategy.alexander.R;
import kingdom.strategy.alexander.activities.ProcessesBuildingsTabActivity;
import kingdom.strategy.alexander.dtos.ProcessesDto;
import kingdom.strategy.alexander.utils.TextConvertUtil;

/** One row per unit in the making: the count and type, and the time left. */
public class ProcessesBuildingsAdapter extends ArrayAdapter<ProcessesDto.OngoingUnitDto> {

    private final int resource;

    public ProcessesBuildingsAdapter(ProcessesBuildingsTabActivity activity, int resource, List<ProcessesDto.OngoingUnitDto> units) {
        super(activity, resource, units);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the view the list offers; when inflating, passing false lets the list attach the
        // row itself while the parent still supplies layout params.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        ProcessesDto.OngoingUnitDto unit = getItem(position);
        ((TextView) row.findViewById(R.id.textView1)).setText(unit.count + " " + unit.type);
        ((TextView) row.findViewById(R.id.textView2)).setText(TextConvertUtil.convertSecondsToString(unit.time_left));
        return row;
    }
}
