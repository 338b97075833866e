/*
 * Lists the parent ProcessesActivity's trade mobilizations and counts their time down once per
 * timer tick. onResume and the REFRESH Receiver read the parent's processesDto and bind it to a
 * new adapter. timerClick decrements the shared time_left values and posts to the handler, which
 * redraws the rows or asks the parent to reload once one has expired. The receiver is registered
 * in onCreate on the application context and unregistered in onDestroy.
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
import kingdom.strategy.alexander.adapters.ProcessesTradeAdapter;
import kingdom.strategy.alexander.customViews.WkTextView;
import kingdom.strategy.alexander.ds.WkService;
import kingdom.strategy.alexander.dtos.ProcessesDto;
import kingdom.strategy.alexander.dtos.WeakReferenceHandler;
import kingdom.strategy.alexander.utils.LanguageUtil;

public class ProcessesTradeTabActivity extends BaseActivity {

	private ProcessesTradeHandler handler;

	private static final int COUNTDOWN_TIMER = 0;
	private static final int COUNTDOWNED = 1;

	private ProcessesDto dto;
	private ProcessesTradeAdapter adapter;
	private ListView listView;
	private ProcessesActivity parent;

	public Receiver receiver;

	@Override
	public void onPostResume() {
		super.onPostResume();
		hidePd();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isTabChild = true;
		className = this.getClass().getName();
		super.onCreate(savedInstanceState);

		setContentView(R.layout.processestab);
		parent = (ProcessesActivity) getParent();

		handler = new ProcessesTradeHandler(this);

		receiver = new Receiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("kingdom.strategy.alexander.activities.intent.action.REFRESH");
		getApplicationContext().registerReceiver(receiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		dto = parent.processesDto;

		// Without data the tab closes itself rather than read a null dto below.
		if (dto == null) {
			finish();
			return;
		}
		// Empty list: only the notice is shown, and no adapter is set and no timer started here.
		if (dto.trade_mobilizations.size() == 0) {
			WkTextView textView1 = (WkTextView) findViewById(R.id.textView1);
			textView1.setText(LanguageUtil.getValue(database.db, "info.there_is_no_ongoing_process", getString(R.string.there_is_no_ongoing_process)));
			textView1.setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.textView1).setVisibility(View.GONE);
			adapter = new ProcessesTradeAdapter(ProcessesTradeTabActivity.this, R.layout.process_row, dto.trade_mobilizations);
			listView = (ListView) findViewById(R.id.listView1);
			listView.setAdapter(adapter);

			startTimer();
		}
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
	 * Decrements info.time_left of each trade in order and returns the index of the first that is
	 * already negative, else -1; trades after that index keep their value on that tick. Example:
	 * with values 1 and -1, the first becomes 0 and index 1 is returned.
	 */
	public int decreaseTimeLefts() {
		for (int i = 0; i < dto.trade_mobilizations.size(); i++) {
			if (dto.trade_mobilizations.get(i).info.time_left < 0) {
				return i;
			} else {
				dto.trade_mobilizations.get(i).info.time_left--;
			}
		}
		return -1;
	}

	@Override
	protected void onDestroy() {
		getApplicationContext().unregisterReceiver(receiver);
		super.onDestroy();
	}

	private static class ProcessesTradeHandler extends WeakReferenceHandler<ProcessesTradeTabActivity> {

		public ProcessesTradeHandler(ProcessesTradeTabActivity activity) {
			super(activity);
		}

		@Override
		protected void handleMessage(ProcessesTradeTabActivity activity, Message message) {
			switch (message.what) {
			case COUNTDOWN_TIMER:
				// The adapter wraps the same list that decreaseTimeLefts changed, so this redraw
				// shows the new values.
				activity.adapter.notifyDataSetChanged();
				break;
			case COUNTDOWNED:
				// An expired trade makes the parent reload its data.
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
			// As on resume: the notice while there is no trade, else the rows and their countdown.
			WkTextView textView1 = (WkTextView) findViewById(R.id.textView1);
			textView1.setText(LanguageUtil.getValue(database.db, "info.there_is_no_ongoing_process", getString(R.string.there_is_no_ongoing_process)));
			textView1.setVisibility(dto.trade_mobilizations.size() == 0 ? View.VISIBLE : View.GONE);
			adapter = new ProcessesTradeAdapter(ProcessesTradeTabActivity.this, R.layout.process_row, dto.trade_mobilizations);
			listView = (ListView) findViewById(R.id.listView1);
			listView.setAdapter(adapter);
			// Starts the countdown even when the broadcast brings an empty list.
			startTimer();
		}
	}

}
