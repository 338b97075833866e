/*
 * Lists production bonuses fetched from panel/index and keeps their countdowns running.
 * panelListener parses the response into a PanelDto and builds a fresh StoreAdapter. purchase
 * sends a shop request, and its listener reloads panel/index. Each timerClick calls
 * adapter.decreaseTimes and hands the outcome to StoreHandler as a message.
 */
package kingdom.strategy.alexander.activities;

import android.os.Bundle;
import android.os.Message;
import android.widget.ListView;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

import kingdom.strategy.alexander.R;
import kingdom.strategy.alexander.adapters.StoreAdapter;
import kingdom.strategy.alexander.ds.WkService;
import kingdom.strategy.alexander.dtos.PanelDto;
import kingdom.strategy.alexander.dtos.WeakReferenceHandler;
import kingdom.strategy.alexander.utils.JsonUtil;
import kingdom.strategy.alexander.utils.LanguageUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class StoreActivity extends BaseActivity {
	private ListView list;
	private StoreAdapter adapter;

	private PanelDto dto;

	private VolleyResponseListener panelListener;
	private VolleyResponseListener purchaseListener;

	/**
	 * Message codes for StoreHandler: COUNTDOWN_TIMER redraws the list and COUNTDOWN_ZERO
	 * re-requests panel/index.
	 */
	private static final int COUNTDOWN_TIMER = 0;
	private static final int COUNTDOWN_ZERO = 1;
	private StoreHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		className = getClass().getName();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store);

		addHeader(LanguageUtil.getValue(database.db, "store", getString(R.string.store)));

		list = (ListView) findViewById(R.id.listView1);
		// The handler is created before startTimer, so it already exists when ticks begin.
		handler = new StoreHandler(this);
		startTimer();


		panelListener = new VolleyResponseListener() {
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				dto = (PanelDto) JsonUtil.getObject(PanelDto.class, response.toString());
				adapter = new StoreAdapter(StoreActivity.this, R.layout.store_row, dto.production_bonuses);
				list.setAdapter(adapter);
			}
		};

		purchaseListener = new VolleyResponseListener() {
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				startVolleyRequest(Request.Method.GET, null, "panel/index", panelListener);
			}
		};
		startVolleyRequest(Request.Method.GET, null, "panel/index", panelListener);
	}

	@Override
	protected void onResponseError() {

	}

	@Override
	protected void timerClick() {
		// Ticks before the first panel response do nothing because adapter is still null; a
		// decreaseTimes result of 0 leads to a redraw, and any other value leads to a full reload.
		if (adapter != null) {
			if (adapter.decreaseTimes() == 0) {
				handler.sendEmptyMessage(COUNTDOWN_TIMER);
			} else {
				handler.sendEmptyMessage(COUNTDOWN_ZERO);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the tick source before the base teardown runs.
		stopTimer();
		super.onDestroy();
	}

	/**
	 * confirm_box is always "1", and the slug is appended to the path; for example, slug "farm"
	 * requests shop/perform/productionbonus/farm.
	 */
	public void purchase(String slug) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String confirmBox = "1";
		params.add(new BasicNameValuePair("confirm_box", confirmBox));
		startVolleyRequest(Request.Method.GET, params, "shop/perform/productionbonus/" + slug, purchaseListener);
	}

	/**
	 * Static nested handler that receives the activity through WeakReferenceHandler's constructor
	 * and is passed it as reference in handleMessage.
	 */
	private static class StoreHandler extends WeakReferenceHandler<StoreActivity> {
		public StoreHandler(StoreActivity reference) {
			super(reference);
		}

		@Override
		protected void handleMessage(StoreActivity reference, Message msg) {
			switch (msg.what) {
				case COUNTDOWN_TIMER :
					reference.adapter.notifyDataSetChanged();

					break;
				case COUNTDOWN_ZERO :
					reference.startVolleyRequest(Request.Method.GET, null, "panel/index", reference.panelListener);
					break;
				default:
					break;
			}
		}
	}

	@Override
	protected void onResponseOK(Object response, WkService service) {

	}
}
