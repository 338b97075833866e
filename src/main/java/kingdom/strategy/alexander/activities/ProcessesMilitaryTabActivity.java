/*
 * Lists the parent ProcessesActivity's military mobilizations, counts their time down once per
 * timer tick, and opens either the target kingdom or a details screen when a row is tapped.
 * onResume and the REFRESH Receiver read the parent's processesDto and bind it. timerClick
 * decrements the shared time_left values and posts to the handler, which redraws the rows or asks
 * the parent to reload. Returning from any activity started for a result also makes the parent
 * reload. The receiver is registered in onCreate on the application context and unregistered in
 * onDestroy.
 */
package kingdom.strategy.alexander.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import kingdom.strategy.alexander.R;
import kingdom.strategy.alexander.adapters.ProcessesMilitaryAdapter;
import kingdom.strategy.alexander.customViews.WkTextView;
import kingdom.strategy.alexander.ds.WkService;
import kingdom.strategy.alexander.dtos.ProcessesDto;
import kingdom.strategy.alexander.dtos.WeakReferenceHandler;
import kingdom.strategy.alexander.utils.LanguageUtil;
import kingdom.strategy.alexander.utils.PreferenceUtil;

public class ProcessesMilitaryTabActivity extends BaseActivity {

	private ProcessesMilitaryHandler handler;

	private static final int COUNTDOWN_TIMER = 0;
	private static final int COUNTDOWNED = 1;

	/**
	 * Request code used when opening the details screen.
	 */
	public static final int PROCESS_DETAIL_RESULT = 55;

	private ProcessesDto dto;
	private ProcessesMilitaryAdapter adapter;
	private ListView listView;
	private ProcessesActivity parent;

	public Receiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isTabChild = true;
		className = this.getClass().getName();
		super.onCreate(savedInstanceState);

		setContentView(R.layout.processestab);

		parent = (ProcessesActivity) getParent();
		listView = (ListView) findViewById(R.id.listView1);
		handler = new ProcessesMilitaryHandler(this);

		receiver = new Receiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("kingdom.strategy.alexander.activities.intent.action.REFRESH");
		getApplicationContext().registerReceiver(receiver, filter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Whatever the request code or result, the parent is asked to reload, so changes made on
		// the opened screen can appear here.
		handler.sendEmptyMessage(COUNTDOWNED);
	}

	@Override
	protected void onResume() {
		super.onResume();
		dto = parent.processesDto;
		// The rows react to taps whenever a list comes, here or through the Receiver.
		listView = (ListView) findViewById(R.id.listView1);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listView.getItemAtPosition(position) instanceof ProcessesDto.MilitaryProcessDto) {

					ProcessesDto.MilitaryProcessDto process = (ProcessesDto.MilitaryProcessDto) listView.getItemAtPosition(position);
					// a foreign target opens that kingdom, otherwise the mobilization details
					if (process.info.type_foreign.intValue() == 1) {
						// Stores the kingdom name for the map as well as passing it in the intent.
						PreferenceUtil.setMapKingdomName(ProcessesMilitaryTabActivity.this, process.info.foreign_username);

						Intent intent = new Intent(ProcessesMilitaryTabActivity.this, ViewKingdomActivity.class);
						intent.putExtra("kingdomName", process.info.foreign_username);
						startActivity(intent);
					} else {
						Intent intent = new Intent(ProcessesMilitaryTabActivity.this, ProcessesMilitaryDetailsActivity.class);
						intent.putExtra(ProcessesMilitaryDetailsActivity.DETAIL_ID, process.id);
						// Started for a result so that onActivityResult triggers a reload when the
						// details screen closes.
						startActivityForResult(intent, PROCESS_DETAIL_RESULT);
					}
				}
			}
		});
		// With no mobilizations no adapter is set and the timer is not started from here.
		if (dto.military_mobilizations == null || dto.military_mobilizations.size() == 0) {
			WkTextView textView1 = (WkTextView) findViewById(R.id.textView1);
			textView1.setText(LanguageUtil.getValue(database.db, "info.there_is_no_ongoing_process", getString(R.string.there_is_no_ongoing_process)));
			textView1.setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.textView1).setVisibility(View.GONE);
			adapter = new ProcessesMilitaryAdapter(ProcessesMilitaryTabActivity.this, R.layout.process_row, dto.military_mobilizations);
			listView = (ListView) findViewById(R.id.listView1);

			listView.setAdapter(adapter);

			// Started only when there are rows to count down.
			startTimer();
		}
	}

	@Override
	protected void onDestroy() {
		getApplicationContext().unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	protected void timerClick() {

		int expiredIndex = decreaseTimeLefts();
		if (expiredIndex == -1) {
			handler.sendEmptyMessage(COUNTDOWN_TIMER);
		} else {
			handler.sendEmptyMessage(COUNTDOWNED);
		}
	}

	/**
	 * Decrements each entry's info.time_left in order and returns the index of the first already
	 * below zero, else -1. The loop condition also yields -1 when the dto or its list is null.
	 * Example: values 0 and 5 become -1 and 4 on one tick, which returns -1; on the next tick
	 * index 0 is returned and the second entry stays 4.
	 */
	public int decreaseTimeLefts() {
		for (int i = 0; dto != null && dto.military_mobilizations != null && i < dto.military_mobilizations.size(); i++) {
			if (dto.military_mobilizations.get(i).info.time_left < 0) {
				return i;
			} else {
				dto.military_mobilizations.get(i).info.time_left--;
			}
		}
		return -1;
	}

	/**
	 * Handler that redraws the rows on COUNTDOWN_TIMER or makes the parent reload on COUNTDOWNED.
	 */
	private static class ProcessesMilitaryHandler extends WeakReferenceHandler<ProcessesMilitaryTabActivity> {

		public ProcessesMilitaryHandler(ProcessesMilitaryTabActivity activity) {
			super(activity);
		}

		@Override
		protected void handleMessage(ProcessesMilitaryTabActivity activity, Message message) {
			switch (message.what) {
			case COUNTDOWN_TIMER:
				activity.adapter.notifyDataSetChanged();
				break;
			case COUNTDOWNED:
				activity.parent.refreshPage();
				break;
			}
		}
	}

	@Override
	protected void onResponseOK(Object result, WkService servicename) {
	}

	@Override
	protected void onResponseError() {
	}

	public class Receiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			parent = (ProcessesActivity) getParent();
			dto = parent.processesDto;
			// As on resume: the notice while there is no mobilization, else the rows and their
			// countdown.
			boolean none = dto.military_mobilizations == null || dto.military_mobilizations.size() == 0;
			WkTextView textView1 = (WkTextView) findViewById(R.id.textView1);
			textView1.setText(LanguageUtil.getValue(database.db, "info.there_is_no_ongoing_process", getString(R.string.there_is_no_ongoing_process)));
			textView1.setVisibility(none ? View.VISIBLE : View.GONE);
			// An empty list instead of a null one, so after a broadcast the adapter always exists
			// for the timer's redraw to notify.
			adapter = new ProcessesMilitaryAdapter(ProcessesMilitaryTabActivity.this, R.layout.process_row, none ? new ArrayList<ProcessesDto.MilitaryProcessDto>() : dto.military_mobilizations);
			listView = (ListView) findViewById(R.id.listView1);
			listView.setAdapter(adapter);
			// Unlike onResume, this starts the timer even when there are no rows.
			startTimer();
		}
	}
}
