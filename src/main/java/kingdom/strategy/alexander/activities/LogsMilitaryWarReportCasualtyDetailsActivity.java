package kingdom.strategy.alexander.activities;

import android.os.Bundle;

import kingdom.strategy.alexander.ds.WkService;

/**
 * Only onCreate's base call is made; responses, errors and timer ticks are ignored here.
 */
public class LogsMilitaryWarReportCasualtyDetailsActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void timerClick() {
	}

	@Override
	protected void onResponseOK(Object resultObject, WkService service) {
	}

	@Override
	protected void onResponseError() {

	}
}
