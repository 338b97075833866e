/*
 * Binds each army on the march to a row, showing the info_nolink text and the formatted seconds
 * left, both read from the army's nested info object. Rows take no clicks, and the time only
 * changes when new data arrives.
 */
package kingdom.strategy.alexander.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import kingdom.strategy.alexander.R;
import kingdom.strategy.alexander.activities.ProcessesMilitaryTabActivity;
import kingdom.strategy.alexander.dtos.ProcessesDto;
import kingdom.strategy.alexander.utils.TextConvertUtil;

/** One row per army on the march, the player's own and the foreign ones coming: what it is, and the time left. */
public class ProcessesMilitaryAdapter extends ArrayAdapter<ProcessesDto.MilitaryProcessDto> {

    private final int resource;

    public ProcessesMilitaryAdapter(ProcessesMilitaryTabActivity activity, int resource, List<ProcessesDto.MilitaryProcessDto> armies) {
        super(activity, resource, armies);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the view the list offers; when inflating, passing false lets the list attach the
        // row itself while the parent supplies layout params.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        ProcessesDto.MilitaryProcessDto army = getItem(position);
        ((TextView) row.findViewById(R.id.textView1)).setText(army.info.info_nolink);
        ((TextView) row.findViewById(R.id.textView2)).setText(TextConvertUtil.convertSecondsToString(army.info.time_left));
        return row;
    }
}
