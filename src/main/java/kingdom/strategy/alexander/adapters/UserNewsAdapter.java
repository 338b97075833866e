/*
 * Turns each news action into a row of the given layout, which must contain textView1 and
 * textView2; rows the list hands back for reuse are refilled instead of being inflated again.
 */
package kingdom.strategy.alexander.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import kingdom.strategy.alexander.R;
import kingdom.strategy.alexander.dtos.EmbassyNewsDto;

/** One row per action of a followed kingdom: what happened, and when. Used by UserNewsActivity and EmbassyNewsActivity. */
public class UserNewsAdapter extends ArrayAdapter<EmbassyNewsDto.Action> {

    /**
     * Kept so that getView can inflate the same row layout that was passed to the superclass.
     */
    private final int resource;

    public UserNewsAdapter(Context context, int resource, List<EmbassyNewsDto.Action> actions) {
        super(context, resource, actions);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; both of its texts are overwritten below, so nothing
        // from an earlier action stays.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        EmbassyNewsDto.Action action = getItem(position);
        ((TextView) row.findViewById(R.id.textView1)).setText(action.info_without_links);
        ((TextView) row.findViewById(R.id.textView2)).setText(action.date);
        return row;
    }
}
