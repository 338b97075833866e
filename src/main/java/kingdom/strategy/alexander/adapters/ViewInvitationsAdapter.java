/*
 * Lists pending invitations with a cancel button that shows only when the server's is_authorized
 * value is the string "1". The flag and the button label are fixed at construction. A cancel tap
 * makes the activity send a GET to alliance/cancel_invitation/ plus the invitation id, and the
 * activity's cancelInvitationListener handles the reply; the adapter itself removes no row.
 */
package kingdom.strategy.alexander.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;

import java.util.List;

import kingdom.strategy.alexander.R;
import kingdom.strategy.alexander.activities.ViewAllianceInvitationsActivity;
import kingdom.strategy.alexander.db.WkDatabase;
import kingdom.strategy.alexander.dtos.InvitationListDto;
import kingdom.strategy.alexander.utils.LanguageUtil;

/** One row per pending invitation: the invited name and, for the alliance's leader, a cancel button. */
public class ViewInvitationsAdapter extends ArrayAdapter<InvitationListDto.InvitationDto> {

    private final ViewAllianceInvitationsActivity activity;
    private final int resource;
    private final boolean authorized;
    private final String cancelText;

    public ViewInvitationsAdapter(ViewAllianceInvitationsActivity activity, int resource, List<InvitationListDto.InvitationDto> invitations, String is_authorized) {
        super(activity, resource, invitations);
        this.activity = activity;
        this.resource = resource;
        // Only exactly "1" counts; null, "0" or any other string hides the buttons.
        authorized = "1".equals(is_authorized);
        // Opened just for the label lookup and closed right after.
        WkDatabase database = new WkDatabase(activity);
        cancelText = LanguageUtil.getValue(database.db, "label.cancel", activity.getString(R.string.cancel));
        database.close();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(activity).inflate(resource, parent, false);
        final InvitationListDto.InvitationDto invitation = getItem(position);
        ((TextView) row.findViewById(R.id.textView1)).setText(invitation.name);
        Button cancel = (Button) row.findViewById(R.id.button1);
        // Set on every bind, since a recycled row may carry the other state.
        cancel.setVisibility(authorized ? View.VISIBLE : View.GONE);
        cancel.setText(cancelText);
        // Set again on each bind so the id sent matches the invitation this row now shows.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startVolleyRequest(Request.Method.GET, null, "alliance/cancel_invitation/" + invitation.id, activity.cancelInvitationListener);
            }
        });
        return row;
    }
}
