/*
 * Shows a scrollable tile map inside a HorizontalScrollView and a ScrollView and loads tile data
 * from the server around the point being viewed. onCreate sets up two response listeners. One
 * handles the plain "map/view" fetch started in onResume and centres on the player's base. The
 * other handles "map/view/x/y" fetches started by flyTo, by incoming intents and by the delayed
 * RefreshTimerTask through refreshHandler. Dragging scrolls both views, moves the minimap
 * rectangle and updates the travel-time label. On release the visible tile limits are recomputed,
 * and a fetch is scheduled 500 ms later when MapUtil.showMap returns false. Static fields such as
 * dto, limits, isRequestSent and isActivityStarted carry state between listeners, lifecycle
 * callbacks and other screens.
 */
package kingdom.strategy.alexander.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.android.volley.Request;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import kingdom.strategy.alexander.R;
import kingdom.strategy.alexander.customViews.WkLinearLayout;
import kingdom.strategy.alexander.customViews.WkRelativeLayout;
import kingdom.strategy.alexander.customViews.WkTextView;
import kingdom.strategy.alexander.ds.MapTileView;
import kingdom.strategy.alexander.ds.WkService;
import kingdom.strategy.alexander.dtos.MapDto;
import kingdom.strategy.alexander.utils.JsonUtil;
import kingdom.strategy.alexander.utils.MapUtil;
import kingdom.strategy.alexander.utils.PreferenceUtil;
import kingdom.strategy.alexander.utils.ScreenUtil;
import kingdom.strategy.alexander.utils.TextConvertUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MapActivity extends BaseActivity {

	// Touch event types
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	/**
	 * Touch state: DRAG is set on finger down, ZOOM while a pinch is in progress, NONE after
	 * release or pinch end.
	 */
	int mode = NONE;
	private int click_downX = 0;
	private int click_downY = 0;

	/**
	 * Request codes for startActivityForResult; onActivityResult handles both in the same way.
	 */
	private static final int SEARCH = 52;
	private static final int CITIES = 51;

	public static final String COORDINATE = "coordinate";

	/**
	 * Static flag set just before another screen is opened or an intent with extras arrives, so
	 * that the next onResume skips the base-centred "map/view" fetch once and then clears it.
	 */
	private static boolean isActivityStarted = false;
	private static final int MENU = 50;
	/**
	 * Tile edge length in dp; ScreenUtil.dpToPx(DIMENSION) gives the tile size in pixels used for
	 * every pixel-to-tile conversion here.
	 */
	public static final int DIMENSION = 76;
	public static MapTileView clickedMapTileView;
	public Context con;
	private float lastX, lastY;
	private float curX, curY;
	public static MapDto dto;

	/**
	 * 100 px expressed in dp (100 / density, e.g. 50 at density 2), so px * ratio / DIMENSION /
	 * scale with scale 100 gives px / (density * 76), a tile index.
	 */
	private int ratio;

	public ScrollView vScroll;
	public HorizontalScrollView hScroll;
	public RelativeLayout map;
	private int lastMapX = 0;
	private int lastMapY = 0;

	private LinearLayout distanceLayout;
	private WkTextView distance;

	public static Point screenSize;

	private int unitX, unitY;
	private long lastFingerUp;
	private Timer refreshTimer;
	private TimerTask refreshTimerTask;
	private Handler refreshHandler;

	public VolleyResponseListener mapViewEqualsListener;
	public VolleyResponseListener mapViewStartsListener;

	/**
	 * Zoom percentage kept between 100 and 200 by onScale; getLimits divides by it, so zooming to
	 * 200 halves the number of tiles counted across the screen.
	 */
	private float scale = 100f;
	/**
	 * Tile views keyed by "x_y" in map units; clickedEvent looks tapped tiles up by this key.
	 */
	public HashMap<String, MapTileView> mapTiles = new HashMap<String, MapTileView>();

	/**
	 * Static and true while a positioned "map/view/x/y" request is pending; cleared in
	 * mapViewStartsListener and checked by onResume so it does not start a second fetch.
	 */
	private static boolean isRequestSent = false;

	private int scrollX;
	private int scrollY;

	/**
	 * Set when an intent gives a target position before any data has loaded; the pending
	 * scrollX/scrollY are applied when the response arrives and the flag is then cleared.
	 */
	private boolean scroll = false;
	/**
	 * Centre of the view as a fraction of the map layout's width and height, captured during a
	 * pinch.
	 */
	public static double ratioX;
	public static double ratioY;

	private ScaleGestureDetector mScaleDetector;
	public static boolean SCALED = false;

	/**
	 * Map coordinates of the nearest other place found by findNearestPlace.
	 */
	public static int guideX, guideY;

	/**
	 * Visible tile window as [minX, maxX, minY, maxY] in map units, each clamped to -256..256 by
	 * getLimits.
	 */
	public static List<Integer> limits;
	private GestureDetector gestureDetector;
	private View.OnTouchListener gestureListener;

	/**
	 * Only its null state is checked: the first request built anywhere in this class adds
	 * miniMap=1 and sets this to null, so later requests leave the parameter out.
	 */
	private String miniMapParam = "miniMap=1";
	private boolean isMiniMapAdded = false;
	private WkLinearLayout miniMapRect;
	private Map<String, MapDto.MiniMapPlace> miniMapPlaces;

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	/**
	 * Walks the view tree depth first, detaching each background's callback and clearing it, then
	 * empties each ViewGroup after its children have been handled.
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
			view.setBackground(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		className = getClass().getName();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maplayout);
		// Reset here; the intent handling at the end of onCreate sets it again when extras are
		// present.
		isActivityStarted = false;
		con = this;

		WkTextView minimapText = (WkTextView) findViewById(R.id.textView2);
		if (minimapText != null) {
			minimapText.setText("MINIMAP");
		}

		distance = (WkTextView) findViewById(R.id.textView1);
		distanceLayout = (LinearLayout) findViewById(R.id.distance);

		// Tapping the distance label returns the view to the player's base, or closes the screen
		// if no base has been loaded.
		distanceLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dto != null && dto.base != null) {
					flyTo(dto.base.coordinate_x, dto.base.coordinate_y);
				} else {
					finish();
				}
			}
		});

		screenSize = ScreenUtil.getScreenSize(this);
		// For example, at density 2 this is 50.
		ratio = ScreenUtil.pxToDp(100, this);

		vScroll = (ScrollView) findViewById(R.id.scrollView1);
		hScroll = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);

		map = (RelativeLayout) findViewById(R.id.map);

		// Handles the base-centred "map/view" response: it parses the DTO, draws the minimap and
		// guide target, centres on the base, adds tile views and shows the visible window.
		mapViewEqualsListener = new VolleyResponseListener() {
			@Override
			public void onResponse(JSONObject responseObj) {
				super.onResponse(responseObj);
				if (isSessionExpired) {
					finish();
				} else {
					dto = (MapDto) JsonUtil.getObject(MapDto.class,
							responseObj.toString());

					try {

						drawMinimapPlaces();
						findNearestPlace();
						if (dto.base != null) {

							unitX = dto.base.coordinate_x;
							unitY = dto.base.coordinate_y;

							// Stored as "x_y" so that onActivityResult can fall back to it when a
							// child screen returns no coordinate.
							PreferenceUtil.setMapBaseCoordinate(MapActivity.this, unitX + "_" + unitY);

							List<Integer> coordinates = MapUtil
									.getCoordinatesInPixels(unitX, unitY,
											MapActivity.this);

							// Both views get the same offset; each one applies only its own axis,
							// which puts the base tile at the screen centre.
							hScroll.scrollTo(coordinates.get(0) - screenSize.x / 2,
									coordinates.get(1) - screenSize.y / 2);
							vScroll.scrollTo(coordinates.get(0) - screenSize.x / 2,
									coordinates.get(1) - screenSize.y / 2);

							// map_data holds map_height * map_width entries; entries without cls
							// are not drawn as tiles.
							for (int i = 0; i < dto.map_height
									* dto.map_width; i++) {
								MapDto.MapData data = dto.map_data.get(i);
								if (data != null && data.cls != null) {
									List<Integer> coors = MapDto
											.getCoordinates(data);
									MapUtil.addMapTileView(
											coors.get(0).intValue(), coors
													.get(1).intValue(), data,
											MapActivity.this);
								}
							}
							// Converts the base's pixel position to the dp-like value that
							// getLimits expects.
							int dpX = coordinates.get(0) * ratio / DIMENSION;
							int dpY = coordinates.get(1) * ratio / DIMENSION;
							limits = getLimits(dpX, dpY);
							if (limits == null) {
								finish();
							} else {
								MapUtil.showMap(limits.get(0), limits.get(1),
										limits.get(2), limits.get(3),
										MapActivity.this);
							}
						} else {
							finish();
						}

					} catch (NullPointerException e) {
						// A NullPointerException here, for example from a response without base or
						// map_data, is reported to Crashlytics along with the raw response, and
						// the screen is closed; other exceptions are silently ignored.
						Crashlytics.setString("DTO_NULL_POINTER",
								responseObj.toString());
						Crashlytics.logException(e);
						finish();
					} catch (Exception e) {

					}
				}
			}
		};

		// Handles positioned "map/view/x/y" responses, coming from intents, flyTo and the delayed
		// refresh; it applies any pending scroll, adds tiles, then redraws around the current view
		// centre.
		mapViewStartsListener = new VolleyResponseListener() {

			@Override
			public void onResponse(JSONObject responseObj) {
				super.onResponse(responseObj);
				if (!isSessionExpired) {
					// Cleared so that a later onCreate or onActivityResult reads its coordinate
					// from extras or preferences and not from this global.
					WkApplication.map_coord = null;
					dto = (MapDto) JsonUtil.getObject(MapDto.class,
							responseObj.toString());

					// The scroll target was computed in onCreate; it is applied only now, once
					// tile data exists.
					if (scroll) {
						hScroll.scrollTo(scrollX, scrollY);
						vScroll.scrollTo(scrollX, scrollY);
						scroll = false;
					}

					for (int i = 0; i < dto.map_height * dto.map_width; i++) {
						MapDto.MapData data = dto.map_data.get(i);
						List<Integer> coors = MapDto.getCoordinates(data);
						if (data != null && data.cls != null) {
							MapUtil.addMapTileView(coors.get(0).intValue(),
									coors.get(1).intValue(), data,
									MapActivity.this);
						}
					}

					// The view centre in content pixels (scroll offset plus half the screen) is
					// turned into the value getLimits takes, so the drawn window follows wherever
					// the user is now, not the requested tile.
					int dpX = (hScroll.getScrollX() + screenSize.x / 2) * ratio
							/ DIMENSION;
					int dpY = (vScroll.getScrollY() + screenSize.y / 2) * ratio
							/ DIMENSION;
					limits = getLimits(dpX, dpY);
					MapUtil.showMap(limits.get(0), limits.get(1), limits.get(2),
							limits.get(3), MapActivity.this);
					drawMinimapPlaces();

					int pxX = hScroll.getScrollX() + screenSize.x / 2;
					int pxY = vScroll.getScrollY() + screenSize.y / 2;
					refreshMiniMapRectangle(pxX, pxY);

					// Clears the guard so that onResume may fetch again; a session-expired
					// response finishes the activity without clearing it.
					isRequestSent = false;

				} else {
					finish();
				}
			}
		};

		// Created on the UI thread, so its handleMessage runs there even though RefreshTimerTask
		// posts from a Timer thread; that lets it read the scroll views directly.
		refreshHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int pxX = hScroll.getScrollX() + screenSize.x / 2;
				int pxY = vScroll.getScrollY() + screenSize.y / 2;

				// Tile under the screen centre; tiles are DIMENSION dp wide.
				int tx = (int) Math.floor(pxX
						/ ((double) ScreenUtil.dpToPx(DIMENSION,
								MapActivity.this)));
				tx = tx - 256;
				int ty = (int) Math.floor(pxY
						/ ((double) ScreenUtil.dpToPx(DIMENSION,
								MapActivity.this)));
				ty = 256 - ty; // to convert Y axis.

				List<NameValuePair> parameters = new ArrayList<NameValuePair>();

				// Example: with 152 px tiles and a centre at pixel 39000, tx = floor(256.6) - 256
				// = 0.
				if (miniMapParam != null) {
					parameters.add(new BasicNameValuePair("miniMap", "1"));
					miniMapParam = null;
				}

				// Marks the fetch as in flight before it starts, so onResume will not also start a
				// base fetch.
				isRequestSent = true;
				startVolleyRequest(Request.Method.GET, parameters, "map/view/" + tx
						+ "/" + ty, mapViewStartsListener);
			}
		};

		View cities = findViewById(R.id.cities);
		cities.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(MapActivity.this, MapPlacesActivity.class);
				// Set before launching so that the onResume which follows the child screen's
				// return skips the base fetch; onActivityResult then flies to the chosen place.
				isActivityStarted = true;
				startActivityForResult(i, CITIES);

			}
		});

		View search = findViewById(R.id.search);
		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(MapActivity.this, MapSearchActivity.class);
				isActivityStarted = true;
				startActivityForResult(i, SEARCH);

			}
		});

		mScaleDetector = new ScaleGestureDetector(this,
				new ScaleGestureDetector.OnScaleGestureListener() {
					@Override
					public void onScaleEnd(ScaleGestureDetector detector) {
						mode = NONE;

					}

					@Override
					public boolean onScaleBegin(ScaleGestureDetector detector) {

						mode = ZOOM;
						return true;
					}

					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						// Returning false at a limit when the gesture pushes further out leaves
						// the scale factor to keep accumulating inside the detector.
						if ((scale == 100f && detector.getScaleFactor() < 1)
								|| (scale == 200f && detector.getScaleFactor() > 1)) {
							return false;
						} else {

							SCALED = true;

							float tscale = scale * detector.getScaleFactor();

							if (tscale < 100f)
								tscale = 100f;
							if (tscale > 200f)
								tscale = 200f;

							// Measured before changeSizes alters the layout.
							ratioX = (hScroll.getScrollX() + screenSize.x / 2)
									/ (double) map.getWidth();
							ratioY = (vScroll.getScrollY() + screenSize.y / 2)
									/ (double) map.getHeight();

							// Runs before scale is updated, and showMap is then called with the
							// old limits; the limits are recomputed on the next finger release.
							changeSizes();

							scale = tscale;

							MapUtil.showMap(limits.get(0), limits.get(1),
									limits.get(2), limits.get(3),
									MapActivity.this);
						}
						return true;
					}
				});

		// With extras, the target comes from a data URI's x/y query parameters, else from
		// WkApplication.map_coord, else from the COORDINATE extra; with no extras nothing is
		// fetched here and onResume loads the base view.
		Intent i = this.getIntent();
		if (i != null) {
			Bundle b = i.getExtras();
			String coord = WkApplication.map_coord;
			if (b != null) {
				// Keeps the first onResume from also starting a base-centred fetch.
				isActivityStarted = true;

				if (this.getIntent() != null
						&& this.getIntent().getData() != null) {
					// Both parameters must be integer strings; Integer.parseInt throws otherwise
					// and nothing here catches it.
					String x = this.getIntent().getData()
							.getQueryParameter("x");
					String y = this.getIntent().getData()
							.getQueryParameter("y");

					int coordx = Integer.parseInt(x);
					int coordy = Integer.parseInt(y);

					List<Integer> coors = MapUtil.getCoordinatesInPixels(
							coordx, coordy, this);
					scrollX = coors.get(0) - screenSize.x / 2;
					scrollY = coors.get(1) - screenSize.y / 2;
					scroll = true;

					List<NameValuePair> parameters = new ArrayList<NameValuePair>();

					if (miniMapParam != null) {
						parameters.add(new BasicNameValuePair("miniMap", "1"));
						miniMapParam = null;
					}

					isRequestSent = true;
					startVolleyRequest(Request.Method.GET, parameters, "map/view/"
							+ coordx + "/" + coordy, mapViewStartsListener);
				} else {

					if (coord == null) {
						coord = b.getString(COORDINATE);
					}

					// Coordinates are "x_y" strings in map units, e.g. "12_-40"; the path sends
					// them as they are.
					String[] t = coord.split("_");
					List<Integer> coors = MapUtil.getCoordinatesInPixels(
							Integer.parseInt(t[0]), Integer.parseInt(t[1]),
							this);
					scrollX = coors.get(0) - screenSize.x / 2;
					scrollY = coors.get(1) - screenSize.y / 2;
					scroll = true;

					List<NameValuePair> parameters = new ArrayList<NameValuePair>();

					if (miniMapParam != null) {
						parameters.add(new BasicNameValuePair("miniMap", "1"));
						miniMapParam = null;
					}

					isRequestSent = true;
					startVolleyRequest(Request.Method.GET, parameters, "map/view/"
							+ t[0] + "/" + t[1], mapViewStartsListener);
				}
			}
		}

	}

	private boolean isNearestPlaceFound = false;

	/**
	 * Runs once per activity instance: among tiles whose img is "cn", "cl" or "ct" and whose owner
	 * name differs from the base's name, it keeps the one closest to the base and stores its
	 * coordinates in guideX/guideY.
	 */
	private void findNearestPlace() {

		if (!isNearestPlaceFound) {

			isNearestPlaceFound = true;

			// Map coordinates are limited to -256..256, so the largest possible distance is
			// sqrt(512² + 512²) ≈ 724 and this start value never excludes a place.
			double min_dist = 99999;
			for (int i = 0; i < dto.map_height * dto.map_width; i++) {
				MapDto.MapData data = dto.map_data.get(i);

				if (data != null && data.cls != null) {
					String placeName = MapDto.getOwnerNameFromCLS(data.cls);
					// dto.base is dereferenced here; a response without a base raises the
					// NullPointerException that the calling listener catches.
					if ((data.img.equals("cn") || data.img.equals("cl") || data.img
							.equals("ct")) && !placeName.equals(dto.base.name)) {
						List<Integer> coords = MapDto.getCoordinates(data);
						double dist = getDistanceFromTwoPlace(
								dto.base.coordinate_x, dto.base.coordinate_y,
								coords.get(0), coords.get(1));
						// A distance of 0 means the same tile as the base, so such a tile is
						// skipped even if its owner name differs.
						if (dist < min_dist && dist != 0) {
							min_dist = dist;
							guideX = coords.get(0);
							guideY = coords.get(1);
						}
					}
				}
			}
		}
	}

	/**
	 * Draws each minimap place and its colonies once per instance, on the first response that
	 * carries miniMapPlaces and a base; responses fetched without miniMap=1 do not redraw it.
	 */
	private void drawMinimapPlaces() {

		if (dto == null 
				|| dto.miniMapPlaces == null 
				|| isMiniMapAdded 
				|| dto.base == null) {

			return;
		}

		// Kept for reference; the flag below stops a later response from adding the markers again.
		miniMapPlaces = dto.miniMapPlaces;
		isMiniMapAdded = true;
		WkRelativeLayout minimap = (WkRelativeLayout) findViewById(R.id.minimap);

		View minimapLayout = findViewById(R.id.layout1);

		// Tapping the minimap opens AllianceMapActivity without setting isActivityStarted, so the
		// base fetch runs again when this screen resumes.
		minimapLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MapActivity.this, AllianceMapActivity.class);
				startActivity(i);
			}
		});

		for (MapDto.MiniMapPlace place : miniMapPlaces.values()) {
			if (place != null) {

				if (place.colonies != null) {
					for (MapDto.City c : place.colonies) {
						WkLinearLayout colony = new WkLinearLayout(this);
						colony.wkWidth = "0.5w";
						colony.wkHeight = "0.5w";
						colony.setBackgroundResource(android.R.color.holo_blue_light);
						// Maps x in -256..256 across 513 columns onto 0..30 "w" units: x = 0 gives
						// 256/513 * 30 ≈ 14.97w, x = 256 gives ≈ 29.94w. The y axis is inverted in
						// the same way.
						double ml = ((256 + Integer.parseInt(c.x)) / 513.0) * 30;
						colony.wkMarginLeft = ml + "w";
						double mt = ((256 - Integer.parseInt(c.y)) / 513.0) * 30;
						colony.wkMarginTop = mt + "w";
						minimap.addView(colony);
					}
				}
				WkLinearLayout view = new WkLinearLayout(this);
				view.wkWidth = "1.5w";
				view.wkHeight = "1.5w";

				if (ScreenUtil.isScreenSmall(this)) {
					view.setBackgroundResource(android.R.color.white);
				} else {
					view.setBackgroundResource(R.drawable.icon_ck);
				}

				// The 1.5w marker is shifted back by 0.5w on each axis from the place's computed
				// position.
				double ml = ((256 + Integer.parseInt(place.center.x)) / 513.0) * 30;
				view.wkMarginLeft = (ml - 0.5) + "w";
				double mt = ((256 - Integer.parseInt(place.center.y)) / 513.0) * 30;
				view.wkMarginTop = (mt - 0.5) + "w";
				minimap.addView(view);

				// Created only once, at the first place drawn; after that refreshMiniMapRectangle
				// moves it to follow the view centre.
				if (miniMapRect == null) {
					miniMapRect = new WkLinearLayout(this);
					miniMapRect.wkWidth = "1.5w";
					miniMapRect.wkHeight = "2w";

					// A plain colour is used only on small screens where 15% of the width is 50 px
					// or less, e.g. a 320 px screen gives 48.
					float minimumWidth = ScreenUtil.getScreenSize(this).x * 0.15f;
					if (ScreenUtil.isScreenSmall(this) && !(minimumWidth > 50f)) {
						miniMapRect.setBackgroundResource(R.color.minimapred);
					} else {
						miniMapRect.setBackgroundResource(R.drawable.yellow_square);
					}

					ml = ((256 + Integer.parseInt(place.center.x)) / 513.0) * 30;
					miniMapRect.wkMarginLeft = (ml - 0.5) + "w";
					mt = ((256 - Integer.parseInt(place.center.y)) / 513.0) * 30;
					miniMapRect.wkMarginTop = (mt - 0.75) + "w";
					minimap.addView(miniMapRect);
				}
			}
		}
	}

	@Override
	protected void onNewIntent(Intent i) {
		if (i != null) {
			this.setIntent(i);
			Bundle b = i.getExtras();
			if (b != null) {
				isActivityStarted = true;
				// The extra is required and must be "x_y"; an intent without it fails in split or
				// parseInt.
				String[] t = b.getString(COORDINATE).split("_");
				flyTo(Integer.parseInt(t[0]), Integer.parseInt(t[1]));
			}
		}
	}

	private void changeSizes() {
		// 38988 dp equals 513 tiles of DIMENSION (76) dp, so the map layout covers the whole
		// -256..256 range whatever the current scale.
		int size = ScreenUtil.dpToPx(38988, this);

		map.setLayoutParams(new FrameLayout.LayoutParams(size, size));

		map.invalidate();
		map.requestLayout();
	}

	private List<Integer> getLimits(int dpX, int dpY) {
		List<Integer> res = new ArrayList<Integer>();
		res.add(0);
		res.add(0);
		res.add(0);
		res.add(0);

		// Screen size in tiles at the current scale: a 1080 px wide screen at density 2 gives
		// round(1080 * 50 / 7600) = 7; at scale 200 it gives 4.
		int tilesAcross = Math.round((float) screenSize.x * ratio / (scale * DIMENSION));

		int tilesDown = Math.round((float) screenSize.y * ratio / (scale * DIMENSION));
		try {

			// Tile index from the left edge, shifted so that the centre column is 0. For example
			// dpX 25657 gives round(256.57) - 256 = 1.
			int nowX = (int) Math.round((double) dpX / scale);
			nowX = nowX - 256;
			// Keeps 1.5 screens of tiles plus one on each side: with nowX 1 and 7 tiles across,
			// the window is -10..12.
			res.set(0, Math.max(-256, (nowX - 1 - (int) (tilesAcross * 1.5))));
			res.set(1, Math.min(256, (nowX + 1 + (int) (tilesAcross * 1.5))));

			int nowY = (int) Math.round((double) dpY / scale);
			// Rows count downwards on screen while map y grows upwards, so the row index is
			// negated around 256.
			nowY = -1 * nowY + 256;
			res.set(2, Math.max(-256, nowY - 1 - (int) (tilesDown * 1.5)));
			res.set(3, Math.min(256, nowY + 1 + (int) (tilesDown * 1.5)));

		} catch (Exception e) {

		}
		return res;
	}

	@Override
	protected void timerClick() {

	}

	/**
	 * x and y are content pixels (scroll offset plus touch position); they are turned into map
	 * units in the same way as in refreshHandler and used to look up the tile.
	 */
	private void clickedEvent(int x, int y) {
		Log.d("clicked", x + "_" + y);

		// Tile under the point; tiles are DIMENSION dp wide.
		int ux = (int) Math.floor(x / ((double) ScreenUtil.dpToPx(DIMENSION, this)));
		int uy = (int) Math.floor(y / ((double) ScreenUtil.dpToPx(DIMENSION, this)));
		ux = ux - 256;
		uy = 256 - uy; // to convert Y axis.

		MapTileView tile = mapTiles.get(ux + "_" + uy);
		if (tile != null && tile.cls != null) {
			Log.d("clicked class::", tile.cls + "");

			// Only tiles whose class starts with "cn", "cl" or "ct" open the menu; the base id,
			// tile pid and owner name are saved to preferences first, and a copy of the tile is
			// kept in the static clickedMapTileView.
			if (tile.cls.startsWith("cn") || tile.cls.startsWith("cl") || tile.cls.startsWith("ct")) {
				PreferenceUtil.setMapBaseID(this, dto.base.id + "");
				PreferenceUtil.setMapPid(this, tile.pid + "");
				PreferenceUtil.setMapKingdomName(this, MapDto.getOwnerName(tile));
				clickedMapTileView = new MapTileView(mapTiles.get(ux + "_" + uy));
				isActivityStarted = true;
				Intent i = new Intent(this, MapMenuActivity.class);
				i.putExtra(COORDINATE, ux + "_" + uy);
				startActivity(i);
			}
		}
	}

	/**
	 * x and y are content pixels of the view centre; the rectangle uses the same 0..30 "w" mapping
	 * as the minimap markers, with offsets of 0.5w and 0.75w.
	 */
	private void refreshMiniMapRectangle(int x, int y) {
		List<Integer> coors = MapUtil.getCoordinatesInUnits(x, y ,this);
		if (miniMapRect != null) {
			double ml = ((256 + coors.get(0)) / 513.0) * 30;
			miniMapRect.wkMarginLeft = (ml - 0.5) + "w";
			double mt = ((256 - coors.get(1)) / 513.0) * 30;
			miniMapRect.wkMarginTop = (mt - 0.75) + "w";
			miniMapRect.refreshMargins();
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		List<Double> mtb = null;

		// Until a response with a base has arrived, any touch closes the screen with RESULT_OK.
		if (dto == null || dto.base == null){
			setResult(RESULT_OK);
			finish();
		} else {

			curX = event.getX();
			curY = event.getY();

			// Masking drops the pointer index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP
			// match for any finger.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN: {
					Log.d("ACTION_DOWN", "ACTION_DOWN");
					lastFingerUp = Calendar.getInstance().getTimeInMillis();
					lastX = event.getX();
					lastY = event.getY();
					click_downX = (int) lastX;
					click_downY = (int) lastY;
					mode = DRAG;
					break;
				}
				case MotionEvent.ACTION_POINTER_DOWN: {
					Log.d("ACTION_POINTER_DOWN", "ACTION_POINTER_DOWN");
					lastFingerUp = Calendar.getInstance().getTimeInMillis();
					lastX = event.getX();
					lastY = event.getY();
					click_downX = (int) lastX;
					click_downY = (int) lastY;
					mode = DRAG;
					break;
				}
				case MotionEvent.ACTION_MOVE: {
					// The offset is the previous position minus the current one, so dragging right
					// by 20 px scrolls the content left by 20 px.
					float deltaX = lastX - curX;
					float deltaY = lastY - curY;

					// Each scroll view applies only its own axis from the shared delta.
					vScroll.scrollBy((int) deltaX, (int) deltaY);
					hScroll.scrollBy((int) deltaX, (int) deltaY);

					lastX = curX;
					lastY = curY;

					int nowX = hScroll.getScrollX() + screenSize.x / 2;
					int nowY = vScroll.getScrollY() + screenSize.y / 2;

					refreshMiniMapRectangle(nowX, nowY);
					mtb = MapUtil.measureToBase(dto.base.coordinate_x, dto.base.coordinate_y, nowX, nowY, this);

					// Element 0 of measureToBase is rounded and multiplied by grid_time and
					// cartography to get seconds for the travel-time label; a value of 0 hides the
					// label.
					distance.setText(""
							+ TextConvertUtil
							.convertSecondsToString((int) Math.round((Math.round(mtb.get(0))
							* dto.grid_time * dto.cartography))));

					if (mtb != null && mtb.get(0) != 0) {
						distanceLayout.setVisibility(View.VISIBLE);
					} else {
						distanceLayout.setVisibility(View.INVISIBLE);
					}

					MapUtil.setDistancePlace(this, distanceLayout, mtb,
							distance);

					Log.d("YON::", "" + mtb.get(1));
					break;
				}
				case MotionEvent.ACTION_POINTER_UP:
				case MotionEvent.ACTION_UP: {
					float deltaX = lastX - curX;
					float deltaY = lastY - curY;
					lastX = curX;
					lastY = curY;

					int cx = (int) event.getX();
					int cy = (int) event.getY();
					int dpX, dpY;
					int tileSizePx = ScreenUtil.dpToPx(DIMENSION, this);
					int toRight = screenSize.x - cx;

					// A short tap is a click, unless it falls in the top-right corner.
					if (Math.abs(cx - click_downX) < 30 && Math.abs(cy - click_downY) < 30) {
						// A release that moved under 30 px on both axes counts as a tap, unless it
						// falls within 0.6 tile of the right edge and 1.6 tiles of the top, e.g.
						// 91 px and 243 px with 152 px tiles.
						if (!(toRight < tileSizePx * 0.6) || !(cy < tileSizePx * 1.6)) {
							clickedEvent(hScroll.getScrollX() + cx, vScroll.getScrollY() + cy);
						}
					}

					int nowX = hScroll.getScrollX() + screenSize.x / 2;
					int nowY = vScroll.getScrollY() + screenSize.y / 2;

					refreshMiniMapRectangle(nowX, nowY);

					dpX = nowX * ratio / DIMENSION;
					dpY = nowY * ratio / DIMENSION;
					limits = getLimits(dpX, dpY);

					lastMapX = dpX;
					lastMapY = dpY;

					// Restarts a single 500 ms timer, so a series of quick drags leaves only the
					// last scheduled refresh.
					if (!MapUtil.showMap(limits.get(0), limits.get(1), limits.get(2), limits.get(3), this)) {
						if (refreshTimer != null) {
							refreshTimer.cancel();
							refreshTimer.purge();
						}

						refreshTimer = new Timer();
						refreshTimer.schedule(new RefreshTimerTask(), 500);
					}

					mtb = MapUtil.measureToBase(dto.base.coordinate_x, dto.base.coordinate_y, nowX, nowY, this);

					distance.setText(""
							+ TextConvertUtil.convertSecondsToString( (int)
							(mtb.get(0) * dto.cartography * dto.grid_time)));

					if (distanceLayout != null) {
						if (mtb.get(0) == 0) {
							distanceLayout.setVisibility(View.INVISIBLE);
						} else {
							distanceLayout.setVisibility(View.VISIBLE);
						}
						MapUtil.setDistancePlace(this, distanceLayout, mtb, distance);
					}
					if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
						Log.d("YON::", "" + mtb.get(1));
					}
					mode = NONE;
					break;
				}
			}
		}
		return true;
	}

	protected void onResponseOK(Object resultObject, WkService wkService) {

	}

	protected void onResume() {
		super.onResume();

		if(isActivityStarted){
			isActivityStarted = false;
		}else{
			
			// No fetch while a positioned request is still pending; its listener clears
			// isRequestSent.
			if (!isRequestSent) {
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();

				if (miniMapParam != null) {
					parameters.add(new BasicNameValuePair("miniMap", "1"));
					miniMapParam = null;
				}

				startVolleyRequest(Request.Method.GET, parameters, "map/view", mapViewEqualsListener);
			}
			isActivityStarted = false;
		}
		
	}

	protected void onResponseError() {

	}

	/**
	 * x and y are map units: the view is centred on their pixel position, limits and distance are
	 * recomputed, and "map/view/x/y" is fetched; with no base loaded the screen closes before any
	 * request.
	 */
	private void flyTo(int x, int y) {
		List<Double> mtb = null;
		List<Integer> coors = MapUtil.getCoordinatesInPixels(x, y, this);

		hScroll.scrollTo(coors.get(0) - screenSize.x / 2, coors.get(1) - screenSize.y / 2);
		vScroll.scrollTo(coors.get(0) - screenSize.x / 2, coors.get(1) - screenSize.y / 2);

		int nowX = hScroll.getScrollX() + screenSize.x / 2;
		int nowY = vScroll.getScrollY() + screenSize.y / 2;

		refreshMiniMapRectangle(nowX,nowY);

		// Uses the target's own pixels, not the scroll position, which may be clamped near the
		// edges of the map.
		int dpX = coors.get(0) * ratio / DIMENSION;
		int dpY = coors.get(1) * ratio / DIMENSION;
		limits = getLimits(dpX, dpY);
		lastMapX = dpX;
		lastMapY = dpY;

		if (dto != null && dto.base != null) {
			mtb = MapUtil.measureToBase(dto.base.coordinate_x,
					dto.base.coordinate_y, coors.get(0), coors.get(1), this);
			distance.setText(""
					+ TextConvertUtil
							.convertSecondsToString( (int)
							(mtb.get(0) * dto.cartography * dto.grid_time)));

			if (mtb.get(0) == 0) {
				distanceLayout.setVisibility(View.INVISIBLE);
			} else {
				distanceLayout.setVisibility(View.VISIBLE);
			}
			MapUtil.setDistancePlace(this, distanceLayout, mtb, distance);
		} else {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		List<NameValuePair> parameters = new ArrayList<NameValuePair>();

		if (miniMapParam != null) {
			parameters.add(new BasicNameValuePair("miniMap", "1"));
			miniMapParam = null;
		}

		// Cleared so the same global coordinate is not picked up again by onCreate or
		// onActivityResult.
		WkApplication.map_coord = null;
		isRequestSent = true;

		startVolleyRequest(Request.Method.GET, parameters,"map/view/" + x + "/" + y, mapViewStartsListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case CITIES:
			case SEARCH: {
				if (resultCode == RESULT_OK) {
					String coor;
					// Coordinate sources in order: WkApplication.map_coord, the "coor" extra, then
					// the base coordinate saved in preferences; canceled results do nothing.
					if (WkApplication.map_coord != null) {
						coor = WkApplication.map_coord;
					} else {
						Bundle extras = null;
						if (data != null) {
							extras = data.getExtras();
						}

						if (extras != null) {
							coor = extras.getString("coor");
							if (coor == null || coor.length() == 0) {
								coor = PreferenceUtil.getMapBaseCoordinate(this);
							}
						} else {
							coor = PreferenceUtil.getMapBaseCoordinate(this);
						}
					}

					String[] t = coor.split("_");
					flyTo(Integer.parseInt(t[0]), Integer.parseInt(t[1]));
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the pending refresh so it does not post to refreshHandler once the activity has
		// been destroyed.
		if (refreshTimer != null) {
			refreshTimer.cancel();
		}
		mapTiles.clear();
		System.gc();
		super.onDestroy();
	}

	class RefreshTimerTask extends TimerTask {

		public RefreshTimerTask() {
		}

		@Override
		public void run() {
			// lastFingerUp is set on finger down; if a new touch began within the last 500 ms this
			// refresh is dropped, and that touch's release schedules another.
			if (Calendar.getInstance().getTimeInMillis() - 500 > lastFingerUp) {
				Log.d("it will be refreshed", "!!!!!!!!!!!!!");
				refreshHandler.sendEmptyMessage(0);
			}
		}
	}

	private double getDistanceFromTwoPlace(int x1, int y1, int x2, int y2) {

		// Euclidean distance in map units, e.g. (0,0) to (3,4) gives 5; with coordinates in
		// -256..256 each squared difference is at most 262144, which fits in int.
		double xdis = (x2 - x1) * (x2 - x1);
		double ydis = (y2 - y1) * (y2 - y1);

		return Math.sqrt(xdis + ydis);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

	}
}
