/*
 * Loads one mobilization by the id passed in DETAIL_ID and shows its army, unit count and unit
 * rows, with a button to cancel it. refreshPage issues the view_mobilizing request, and its
 * listener fills the views. The cancel button's request uses a second listener that calls
 * refreshPage again, so a cancel is always followed by a reload. Both listeners are created in
 * onCreate before the first refreshPage call.
 */
package kingdom.strategy.alexander.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.android.volley.Request;

import kingdom.strategy.alexander.R;
import kingdom.strategy.alexander.adapters.ProcessesMilitaryDetailAdapter;
import kingdom.strategy.alexander.customViews.WkTextView;
import kingdom.strategy.alexander.ds.WkService;
import kingdom.strategy.alexander.dtos.ProcessesMilitaryDetailsDto;
import kingdom.strategy.alexander.utils.JsonUtil;
import kingdom.strategy.alexander.utils.LanguageUtil;

import org.json.JSONObject;

public class ProcessesMilitaryDetailsActivity extends BaseActivity {

	/**
	 * Intent extra key under which callers pass the id of the mobilization to show.
	 */
	public static String DETAIL_ID = "detail_id";

	private String detail_id;
	private ProcessesMilitaryDetailsDto dto;
	private ProcessesMilitaryDetailAdapter adapter;
	private ListView listView;
	private Button cancel;

	private VolleyResponseListener mobilizingViewMobilizingListener;
	private VolleyResponseListener mobilizingCancelMobilizationListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		className = this.getClass().getName();
		super.onCreate(savedInstanceState);

		setContentView(R.layout.processesmilitarydetails);

		addHeader(LanguageUtil.getValue(database.db, "label.processes", getString(R.string.processes)));
		cancel = (Button) findViewById(R.id.button1);
		cancel.setText(LanguageUtil.getValue(database.db, "label.cancel", getString(R.string.cancel)));

		detail_id = getIntent().getStringExtra(DETAIL_ID);

		// Must be assigned before refreshPage at the end of onCreate, since that request hands
		// this listener over.
		mobilizingViewMobilizingListener = new VolleyResponseListener() {

			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				dto = (ProcessesMilitaryDetailsDto) JsonUtil.getObject(ProcessesMilitaryDetailsDto.class, response.toString());

				// When the parsed response or its army is missing, nothing on screen changes.
				if (dto != null && dto.army != null) {

					WkTextView textView1 = (WkTextView) findViewById(R.id.textView1);
					textView1.setText(dto.army.info_nolink);

					WkTextView textView2 = (WkTextView) findViewById(R.id.textView2);
					textView2.setText(dto.army.subinfo);

					WkTextView textView3 = (WkTextView) findViewById(R.id.textView3);
					// The localized units label followed by the count, e.g. a unit_count of 3 ends
					// the text with " (3)".
					textView3.setText(LanguageUtil.getValue(database.db, "label.units", getString(R.string.units)) + " (" + dto.unit_count + ")");

					// A mobilization whose purpose is "return" gets its cancel button greyed out
					// and disabled.
					if (dto.transfer.purpose.equals("return")) {
						setCancelButtonInactive();
					}

					// The cancel listener field is read only when the button is clicked, by which
					// time onCreate has assigned it.
					cancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							startVolleyRequest(Request.Method.GET, null, "mobilizing/cancel_mobilization/" + detail_id, mobilizingCancelMobilizationListener);
						}
					});

					listView = (ListView) findViewById(R.id.listView1);

					listView.setDivider(null);
					listView.setDividerHeight(0);

					adapter = new ProcessesMilitaryDetailAdapter(ProcessesMilitaryDetailsActivity.this, R.layout.logs_militaryspyreport_row, dto.units);
					listView.setAdapter(adapter);
				}
			}
		};

		mobilizingCancelMobilizationListener = new VolleyResponseListener() {

			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				// Reloads the details once the cancel request answers.
				refreshPage();
			}
		};

		refreshPage();
	}

	private void refreshPage() {
		// The mobilization id from the intent is appended to the path, so a null id would be sent
		// as the text "null".
		startVolleyRequest(Request.Method.GET, null, "mobilizing/view_mobilizing/" + detail_id, mobilizingViewMobilizingListener);
	}

	@Override
	protected void onResponseOK(Object result, WkService servicename) {
	}

	@Override
	protected void timerClick() {
	}

	private void setCancelButtonInactive() {
		cancel.setBackgroundResource(R.drawable.button_inactive_default);
		cancel.setEnabled(false);
	}

	@Override
	protected void onResponseError() {

	}
}
