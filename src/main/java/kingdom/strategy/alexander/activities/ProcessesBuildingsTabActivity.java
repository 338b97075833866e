/*
 * Shows the parent ProcessesActivity's ongoing units as a list and counts each unit's time down
 * once per timer tick. onResume and the REFRESH Receiver both read the parent's processesDto and
 * bind a new adapter to it. timerClick decrements the shared time_left values and posts a code to
 * the handler, which either redraws the rows or asks the parent to reload once a unit has run out.
 * The receiver is registered on the application context in onCreate and must be unregistered in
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
import android.widget.ListView;

import kingdom.strategy.alexander.R;
import kingdom.strategy.alexander.adapters.ProcessesBuildingsAdapter;
import kingdom.strategy.alexander.customViews.WkTextView;
import kingdom.strategy.alexander.ds.WkService;
import kingdom.strategy.alexander.dtos.ProcessesDto;
import kingdom.strategy.alexander.dtos.WeakReferenceHandler;
import kingdom.strategy.alexander.utils.LanguageUtil;

public class ProcessesBuildingsTabActivity extends BaseActivity {

	private ProcessesBuildingsHandler handler;

	/**
	 * Message codes for the handler: redraw the countdown, or reload after an entry has expired.
	 */
	private static final int COUNTDOWN_TIMER = 0;
	private static final int COUNTDOWNED = 1;

	private ProcessesDto dto;
	private ProcessesBuildingsAdapter adapter;

	private ProcessesActivity parent;

	public Receiver receiver;

	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		className = this.getClass().getName();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.processestab);

		// The tab lives inside ProcessesActivity, whose processesDto is the data source for every
		// rebuild here.
		parent = (ProcessesActivity) getParent();

		handler = new ProcessesBuildingsHandler(this);

		receiver = new Receiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("kingdom.strategy.alexander.activities.intent.action.REFRESH");
		// Registered on the application context, so it stays registered after this activity ends
		// unless onDestroy unregisters it.
		getApplicationContext().registerReceiver(receiver, filter);

	}

	@Override
	protected void onResume() {
		super.onResume();

		dto = parent.processesDto;

		if (dto.ongoing_units.size() == 0) {
			WkTextView textView1 = (WkTextView) findViewById(R.id.textView1);
			textView1.setText(LanguageUtil.getValue(database.db, "info.there_is_no_ongoing_process", getString(R.string.there_is_no_ongoing_process)));
			textView1.setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.textView1).setVisibility(View.GONE);
		}
		// The adapter holds the same list the timer decrements, so notifyDataSetChanged alone
		// shows the new values.
		adapter = new ProcessesBuildingsAdapter(this, R.layout.process_row, dto.ongoing_units);
		listView = (ListView) findViewById(R.id.listView1);
		listView.setAdapter(adapter);
		startTimer();
	}

	@Override
	protected void onResponseOK(Object result, WkService servicename) {
	}

	@Override
	protected void onResponseError() {
	}

	@Override
	protected void onDestroy() {
		getApplicationContext().unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	protected void timerClick() {
		// -1 means no unit was already below zero on this tick.
		int expiredIndex = decreaseTimeLefts();
		if (expiredIndex == -1) {
			handler.sendEmptyMessage(COUNTDOWN_TIMER);
		} else {
			handler.sendEmptyMessage(COUNTDOWNED);
		}

	}

	/**
	 * Decrements time_left of each unit in order and stops at the first whose value is already
	 * negative, returning its index, else -1. Units after that index are not decremented on that
	 * tick. Example with time_left 2 and 0: the first tick leaves 1 and -1 and returns -1; the
	 * next tick makes the first 0 and returns 1.
	 */
	public int decreaseTimeLefts() {
		for (int i = 0; i < dto.ongoing_units.size(); i++) {
			if (dto.ongoing_units.get(i).time_left < 0) {
				return i;
			} else {
				dto.ongoing_units.get(i).time_left--;
			}
		}
		return -1;
	}

	/**
	 * timerClick only sends codes to this handler, which does the view work of redrawing the list
	 * or making the parent reload.
	 */
	private static class ProcessesBuildingsHandler extends WeakReferenceHandler<ProcessesBuildingsTabActivity> {

		public ProcessesBuildingsHandler(ProcessesBuildingsTabActivity activity) {
			super(activity);
		}

		@Override
		protected void handleMessage(ProcessesBuildingsTabActivity activity, Message message) {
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

	public class Receiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Re-reads the parent on each broadcast so the list shows whatever processesDto the
			// parent holds now.
			parent = (ProcessesActivity) getParent();
			dto = parent.processesDto;
			// As on resume, the notice shows only while there is no ongoing unit.
			WkTextView textView1 = (WkTextView) findViewById(R.id.textView1);
			textView1.setText(LanguageUtil.getValue(database.db, "info.there_is_no_ongoing_process", getString(R.string.there_is_no_ongoing_process)));
			textView1.setVisibility(dto.ongoing_units.size() == 0 ? View.VISIBLE : View.GONE);
			adapter = new ProcessesBuildingsAdapter(ProcessesBuildingsTabActivity.this, R.layout.process_row, dto.ongoing_units);
			listView = (ListView) findViewById(R.id.listView1);
			listView.setAdapter(adapter);
		}
	}

}
