/*
 * Binds each trade on its way to a row, showing the info_nolink text and the formatted seconds
 * left, both read from the trade's nested info object. Rows are display only.
 */
package kingdom.strategy.alexander.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import kingdom.strategy.alexander.R;
import kingdom.strategy.alexander.activities.ProcessesTradeTabActivity;
import kingdom.strategy.alexander.dtos.ProcessesDto;
import kingdom.strategy.alexander.utils.TextConvertUtil;

/** One row per trade on its way: what is sent where, and the time left. */
public class ProcessesTradeAdapter extends ArrayAdapter<ProcessesDto.TradeProcessDto> {

    private final int resource;

    public ProcessesTradeAdapter(ProcessesTradeTabActivity activity, int resource, List<ProcessesDto.TradeProcessDto> trades) {
        super(activity, resource, trades);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the view the list offers; when inflating, passing false lets the list attach the
        // row while the parent supplies layout params.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        ProcessesDto.TradeProcessDto trade = getItem(position);
        ((TextView) row.findViewById(R.id.textView1)).setText(trade.info.info_nolink);
        ((TextView) row.findViewById(R.id.textView2)).setText(TextConvertUtil.convertSecondsToString(trade.info.time_left));
        return row;
    }
}
