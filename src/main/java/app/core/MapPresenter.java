/*
 * Abstract presenter that ties a Mapbox map, hosted in a MapHostFragment inside
 * R.id.mapFragmentContainer, to the activity's buttons, menus and markers. attachMapFragment finds
 * or creates the fragment and hands it this presenter. When c receives the map, it locates the
 * MapView and runs initMap to apply stored settings, map type and camera; it then calls onMapReady
 * and any pending whenReady callback. l saves the camera and reports settings through
 * onSettingsChanged, and h restores that camera once. applyMapType sets zoom limits, style and the
 * OSM label, and the add helpers put markers and polylines on the map.
 */
package app.core;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.mapbox.mapboxsdk.annotations.BaseMarkerViewOptions;
import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.MarkerViewOptions;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.MapboxMapOptions;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.elralix.android.commons.map.MapSettings;
import com.elralix.android.commons.map.MapType;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class MapPresenter implements MapContract,
        MapboxMap.p, MapboxMap.c,
        MapLifecycle,
        MapboxMap.r {

	/**
	 * Language codes that all select the name_ru label field in applyLocalizedLabels.
	 */
	private static final List<String> cyrillicLocales = Arrays.asList(
			"ru", "kk", "uk", "be", "ba");

	/**
	 * Map types whose maximum zoom is capped at 18 in applyMapType and whose labels are localized
	 * once the style listener reports code 6.
	 */
	private static final List<MapType> cappedZoomTypes = Arrays.asList(
			MapType.mapbox,
			MapType.satellite,
			MapType.hybrid,
			MapType.terrain
	);

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the presenter, so
	 * construction needs a thread with a Looper; initMap posts its first camera update here.
	 */
	protected Handler handler = new Handler();
	protected MapView mapView;
	protected MapContract.Listener callback;
	protected MapType mapType;
	protected DisplayHelper displayHelper;
	/**
	 * Shown only while location permission is granted; bindViews sets it, and h re-checks its
	 * visibility on every call.
	 */
	private View locationButton;
	protected MapboxMap mapboxMap;
	private TextView osmLabel;
	protected final Activity activity;


	public MapPresenter(Activity activity, TextView osmLabel) {
		displayHelper = new DisplayHelper(activity);
		this.osmLabel = osmLabel;
		this.activity = activity;
	}

	/**
	 * Returns 40 points, stepping 9 degrees from 0 to 351 around point, so the ring is not closed:
	 * the 360 degree point is not repeated. radius and each angle go to GeoUtils.circlePoint
	 * unchanged.
	 */
	public static List<LatLng> buildCirclePoints(LatLng point, int radius) {
		double step = 360 / 40.;
		double angle = 0;
		List<LatLng> circlePoints = new ArrayList<>(40);

		for (int i = 0; i < 40; i++) {
			circlePoints.add(GeoUtils.circlePoint(point, radius, angle));
			angle += step;
		}
		return circlePoints;
	}

	/**
	 * Returns null when the container is empty or holds another fragment type; fitBounds catches
	 * the resulting NullPointerException instead of checking.
	 */
	private MapHostFragment findMapFragment() {
		android.app.FragmentManager fm = activity.getFragmentManager();
		Fragment fragment = fm.findFragmentById(R.id.mapFragmentContainer);
		if (!(fragment instanceof MapHostFragment))
			return null;
		return (MapHostFragment) fragment;
	}

	/**
	 * Chooses one name field from the device language and writes it into every listed label layer.
	 * For example, uk gives {name_ru}, en gives {name_en}, and an unlisted language such as ja
	 * keeps {name}.
	 */
	private void applyLocalizedLabels() {
		Resources res = activity.getResources();
		Configuration cfg = res.getConfiguration();
		String lang = cfg.locale.getLanguage().toLowerCase();

		String fieldName = "name";

		if (cyrillicLocales.contains(lang)) {
			fieldName = "name_ru";
		} else if ("en".equalsIgnoreCase(lang)) {
			fieldName = "name_en";
		} else if ("es".equalsIgnoreCase(lang)) {
			fieldName = "name_es";
		} else if ("fr".equalsIgnoreCase(lang)) {
			fieldName = "name_fr";
		} else if ("de".equalsIgnoreCase(lang)) {
			fieldName = "name_de";
		} else if ("zh".equalsIgnoreCase(lang)) {
			fieldName = "name_zh";
		} else if ("ar".equalsIgnoreCase(lang)) {
			fieldName = "name_ar";
		}

		// The braces make the value a field reference, so {name_en} shows each feature's name_en
		// property rather than literal text.
		String textField = "{" + fieldName + "}";

		setLabelTextField(textField, "country-label-sm");
		setLabelTextField(textField, "country-label-md");
		setLabelTextField(textField, "country-label-lg");
		setLabelTextField(textField, "marine-label-sm-ln");
		setLabelTextField(textField, "marine-label-sm-pt");
		setLabelTextField(textField, "marine-label-md-ln");
		setLabelTextField(textField, "marine-label-md-pt");
		setLabelTextField(textField, "marine-label-lg-ln");
		setLabelTextField(textField, "marine-label-lg-pt");
		setLabelTextField(textField, "state-label-sm");
		setLabelTextField(textField, "state-label-md");
		setLabelTextField(textField, "state-label-lg");
		setLabelTextField(textField, "place-residential");
		setLabelTextField(textField, "place-neighbourhood");
		setLabelTextField(textField, "place-suburb");
		setLabelTextField(textField, "place-hamlet");
		setLabelTextField(textField, "place-village");
		setLabelTextField(textField, "place-town");
		setLabelTextField(textField, "place-island");
		setLabelTextField(textField, "place-city-sm");
		setLabelTextField(textField, "place-city-md-s");
		setLabelTextField(textField, "place-city-md-n");
		setLabelTextField(textField, "place-city-lg-s");
		setLabelTextField(textField, "place-city-lg-n");
		setLabelTextField(textField, "water-label");
		setLabelTextField(textField, "waterway-label");
		setLabelTextField(textField, "motorway-junction");
		setLabelTextField(textField, "airport-label");
		setLabelTextField(textField, "rail-label");
		setLabelTextField(textField, "road-label-small");
		setLabelTextField(textField, "road-label-medium");
		setLabelTextField(textField, "road-label-large");
		setLabelTextField(textField, "poi-parks_scalerank4");
		setLabelTextField(textField, "poi-parks-scalerank3");
		setLabelTextField(textField, "poi-parks-scalerank2");
		setLabelTextField(textField, "poi-parks-scalerank1");
		setLabelTextField(textField, "poi-scalerank4-l15");
		setLabelTextField(textField, "poi-scalerank4-l1");
		setLabelTextField(textField, "poi-scalerank3");
		setLabelTextField(textField, "poi-scalerank2");
		setLabelTextField(textField, "poi-scalerank1");
	}

	/**
	 * Menu ids with no MapType are ignored. If applyMapType throws, as it does for google and
	 * wikimapia, the exception propagates and the item stays unchecked.
	 */
	private void onMenuTypeSelected(MenuItem item) {
		MapType type = MapType.menuIdToMapType(item.getItemId());
		if (type == null)
			return;
		applyMapType(type);
		item.setChecked(true);
	}

	/**
	 * Needs mapboxMap to be set. A null result from the layer lookup is skipped, so a listed name
	 * with no matching layer has no effect.
	 */
	private void setLabelTextField(String textField, String labelName) {
		Layer labelLayer = mapboxMap.B(labelName);
		if (labelLayer == null)
			return;
		labelLayer.setProperties(PropertyFactory.n(textField));
	}

	public MapboxMap getMapboxMap() {
		return mapboxMap;
	}

	protected abstract MapSettings  getMapSettings();

	public MapType getMapType() {
		return mapType;
	}

	public DisplayHelper getDisplayHelper() {
		return displayHelper;
	}

	@Override
	public boolean isMapReady() {
		return mapboxMap != null;
	}

	/**
	 * Does nothing until findMapView has stored a MapView; after that it forwards to mapView.G.
	 */
	@Override
	public void a() {
		if (mapView == null) {
			return;
		}
		mapView.G();
	}

	/**
	 * Location button visibility is refreshed on every call, even before the map is ready, so
	 * permission changes made since the last call take effect here.
	 */
	@Override
	public void h() {
		if (locationButton != null) {
			if (LocationPermission.hasPermission(activity)) {
				locationButton.setVisibility(View.VISIBLE);
			} else {
				locationButton.setVisibility(View.GONE);
			}
		}
		if (!isMapReady()) {
			return;
		}
		// The position saved by l is applied once and then cleared, so a later call without an
		// intervening l leaves the camera alone.
		if (savedCameraPosition != null) {
			MapCameraUpdate update = CameraUpdateFactory
					.b(savedCameraPosition);
			mapboxMap.R(update);
			savedCameraPosition = null;
		}
	}

	@Override
	public void l() {
		if (!isMapReady())
			return;

		// Snapshots the camera into savedCameraPosition for h. It then reports the camera with the
		// current mapType as MapSettings, with zoom narrowed to float.
		savedCameraPosition = mapboxMap.x();
		MapSettings settings = new MapSettings(
				savedCameraPosition.target.b(),
				savedCameraPosition.target.a(),
				(float) savedCameraPosition.zoom,
				mapType, false);
		onSettingsChanged(settings);
	}

	protected abstract void onSettingsChanged(MapSettings settings);
	/**
	 * Written by l and consumed by h; null means there is nothing to restore.
	 */
	private CameraPosition savedCameraPosition;

	/**
	 * Leaves mapView unchanged when no host fragment exists or its root view is not a MapView.
	 */
	protected void findMapView() {
		Fragment mapFragment = findMapFragment();
		if (mapFragment == null)
			return;

		View frag = mapFragment.getView();
		if (!(frag instanceof MapView))
			return;

		mapView = (MapView) frag;
	}

	/**
	 * Holds only one callback: a second whenReady before the map is ready replaces the first,
	 * which then never runs.
	 */
	private ReadyCallback pendingReadyCallback;

	protected abstract void onMapReady();

	private void initMap() {
		if (!isMapReady())
			return;
		// Without stored settings, the defaults are type mapbox, position 56.827431, 60.601887 and
		// zoom 12.
		MapSettings settings = getMapSettings();
		MapType mapType = settings == null ?
				MapType.mapbox :
				settings.type;

		// google and wikimapia are swapped for mapbox because applyMapType throws
		// InvalidParameterException for both.
		if (mapType == null ||
				mapType == MapType.google ||
				mapType == MapType.wikimapia) {
			mapType = MapType.mapbox;
		}
		applyMapType(mapType);
		mapboxMap.D().r(this);
		com.mapbox.mapboxsdk.maps.w settingsUi = mapboxMap.M();
		settingsUi.n0(false);
		settingsUi.J0(true);
		settingsUi.C0(false);
		mapboxMap.h(this);
		mapboxMap.n0(this);

		LatLng position = settings == null ?
				new LatLng(56.827431, 60.601887) :
				new LatLng(settings.lat, settings.lng);
		double zoom = settings == null ? 12 : settings.zoom;
		MapCameraUpdate update = CameraUpdateFactory
				.f(position, zoom);
		// The camera update is posted through handler instead of applied now, and it is dropped if
		// mapboxMap has been cleared by then. onMapReady runs right after posting, so subclasses
		// cannot assume the camera has already moved.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (mapboxMap != null) {
					mapboxMap.R(update);
				}
			}
		});
		onMapReady();
	}

	@Override
	public void c(MapboxMap mapboxMap) {
		// The field is set even to null, which makes isMapReady false again. findMapView must run
		// before initMap because applyMapType needs mapView to attach the label listener.
		this.mapboxMap = mapboxMap;
		if (mapboxMap == null) {
			return;
		}
		findMapView();
		initMap();
		// The pending callback runs after initMap, so it sees the applied map type and registered
		// listeners; it is cleared so it fires only once.
		if (pendingReadyCallback != null) {
			pendingReadyCallback.onReady();
			pendingReadyCallback = null;
		}
	}

	@Override
	public void attachMapFragment() {
		if (isMapReady()) {
			return;
		}
		MapHostFragment mf = findMapFragment();

		// A new fragment is created only when none is found. commit schedules the transaction, so
		// setPresenter may run on a fragment that is not attached yet.
		if (mf == null) {
			mf = MapHostFragment.newInstance(new MapboxMapOptions().D0(true));
			FragmentManager fm = activity.getFragmentManager();
			fm.beginTransaction()
					.replace(R.id.mapFragmentContainer, mf)
					.commit();
		}
		mf.setPresenter(this);
	}

	@Override
	public void prepareOptionsMenu(Menu menu) {
		MapType type = getMapType();
		// No item is checked until a map type has been applied.
		if (type == null)
			return;
		int menuId = type.menuId;
		MenuItem item = menu.findItem(menuId);
		if (item != null)
			item.setChecked(true);
	}

	@Override
	public void whenReady(final ReadyCallback callback) {
		// If the map is already ready, the callback runs immediately on the calling thread;
		// otherwise c runs it later.
		if (isMapReady()) {
			callback.onReady();
		} else {
			pendingReadyCallback = callback;
		}
	}

	private void prepareMapState() {
		// Called before each marker or polyline is added below.
		mapboxMap.r();
		mapboxMap.s();
	}

	@Override
	public void showMapTypeMenu(View cv) {
		PopupMenu pm = new PopupMenu(activity, cv);
		pm.getMenuInflater().inflate(
				R.menu.mapTypeMenu,
				pm.getMenu());
		MapType type = getMapType();
		// When no map type has been applied yet, this returns before show, so the popup never
		// appears.
		if (type == null)
			return;
		int menuId = type.menuId;
		MenuItem item = pm.getMenu().findItem(menuId);
		if (item != null)
			item.setChecked(true);
		pm.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				onMenuTypeSelected(item);
				return true;
			}
		});
		pm.show();
	}

	@Override
	public void setListener(Listener listener) {
		callback = listener;
	}

	@Override
	public void focusOnItem(MapMarker item) {
		if (!isMapReady())
			return;

		// Only BoundedMarker items move the camera. When their bounds are null, the item must also
		// be a PointMarker, whose point is shown at zoom 12; otherwise nothing happens.
		if (item instanceof BoundedMarker) {
			LatLngBounds bounds = ((BoundedMarker) item).getBounds();
			if (bounds == null) {
				if (!(item instanceof PointMarker))
					return;
				LatLng point = ((PointMarker) item).getLatLng();
				moveCamera(point, 12.f);
			} else {
				fitBounds(bounds);
			}
		}
	}

	/**
	 * Same as createMarkerItem, but also passes popupBackgroundColor and popupTextColor to
	 * MarkerViewItem.
	 */
	public MarkerItem createInfoMarker(double latitude,
	                                   double longitude,
	                                   int color,
	                                   Drawable iconImage,
	                                   int infoIconResId,
	                                   String popupText1,
	                                   String popupText2,
	                                   Integer popupBackgroundColor,
	                                   Integer popupTextColor) {
		return new MarkerViewItem(
				MapPresenter.this,
				latitude,
				longitude,
				color,
				iconImage,
				infoIconResId,
				popupText1,
				popupText2,
				popupBackgroundColor,
				popupTextColor);
	}

	@Override
	public MarkerItem createMarkerItem(double latitude,
	                                   double longitude,
	                                   int color,
	                                   Drawable iconImage,
	                                   int infoIconResId,
	                                   String popupText1,
	                                   String popupText2) {
		return new MarkerViewItem(
				MapPresenter.this,
				latitude,
				longitude,
				color,
				iconImage,
				infoIconResId,
				popupText1,
				popupText2);
	}

	@Override
	public void enableLocation(boolean enabled) {
		// Returns silently without a map or location permission. The component is activated with
		// the activity before enabled is applied.
		if (mapboxMap == null)
			return;
		if (!LocationPermission.hasPermission(activity))
			return;
		MapLocationController component = mapboxMap.C();
		component.activate(activity);
		component.setLocationEnabled(enabled);
	}

	@Override
	public void bindViews(Bundle bundle, View contentView) {
		View mapTypeButton = contentView.findViewById(R.id.mapTypeButton);
		if (mapTypeButton != null) {
			mapTypeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showMapTypeMenu(view);
				}
			});
		}
		// The field keeps the view even when it is null, so h and the checks below see the same
		// reference.
		View locationButton = contentView.findViewById(R.id.locationButton);
		this.locationButton = locationButton;
		if (locationButton != null) {
			locationButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Map and permission are re-checked on each click, and a missing last known
					// location leaves the camera where it is.
					if (mapboxMap == null || !LocationPermission.hasPermission(activity))
						return;
					MapLocationController component = mapboxMap.C();
					Location location = component.getLastKnownLocation();
					if (location == null)
						return;
					MapCameraUpdate update = CameraUpdateFactory
							.c(new LatLng(
									location.getLatitude(),
									location.getLongitude()));
					mapboxMap.R(update);
				}
			});
		}
		// The button is only made visible here; without permission it keeps its layout visibility
		// until h hides it.
		if (this.locationButton != null
				&& LocationPermission.hasPermission(activity)) {
			locationButton.setVisibility(View.VISIBLE);
		}
	}

	public void setMapListener(MapListener listener) {
		// mapboxMap is used without a null check, so this must be called only after the map is
		// ready.
		mapboxMap.f0(listener);
	}

	protected void moveCamera(LatLng point, float zoom) {
		if (!isMapReady())
			return;
		CameraPosition.Builder builder = new CameraPosition.Builder()
				.b(point)
				.c(zoom);
		MapCameraUpdate update = CameraUpdateFactory.b(builder.a());
		mapboxMap.p(update, 1000);
	}

	protected void fitBounds(LatLngBounds bounds) {
		// Padding is dpToPx(32), dropped to 0 when the map view is smaller than twice that in
		// either direction. For example, if dpToPx(32) returns 64, a 100 px wide view gets 0
		// padding.
		int padding = (int) displayHelper.dpToPx(32);
		MapHostFragment mapFragment = findMapFragment();
		try {
			View view = mapFragment.getView();
			if (view == null)
				return;
			int width = view.getMeasuredWidth();
			int height = view.getMeasuredHeight();
			if (width < padding * 2 || height < padding * 2) {
				padding = 0;
			}
		} catch (NullPointerException e) {
			// A missing fragment surfaces as this NullPointerException; it is logged and the full
			// padding is kept.
			Logger.log(e);
		}
		MapCameraUpdate cameraUpdate =
				CameraUpdateFactory
						.d(
								bounds,
								padding);
		// There is no isMapReady check here, so callers must already hold a map, as focusOnItem
		// does.
		mapboxMap.o(cameraUpdate);
	}

	public synchronized void applyMapType(MapType mapType) {
		if (!isMapReady())
			return;

		if (mapType == null) {
			mapType = MapType.mapbox;
		}

		int minZoom = mapType.minZoom;
		int maxZoom = mapType.maxZoom;

		// Capped types get the smaller of 18 and their own maxZoom, so a maxZoom of 20 becomes 18
		// while 16 stays 16; other types use maxZoom unchanged.
		mapboxMap.o0(
				cappedZoomTypes.contains(mapType) ?
						Math.min(18, maxZoom) : maxZoom);
		mapboxMap.p0(minZoom);

		// When google or wikimapia throw below, the zoom limits have already changed, but
		// this.mapType keeps its old value because it is assigned only after the switch.
		switch (mapType) {
			case mapbox:
				mapboxMap.w0("mapbox://styles/mapbox/streets-v9");
				osmLabel.setVisibility(View.GONE);
				break;
			case satellite:
				mapboxMap.w0("mapbox://styles/mapbox/satellite-v9");
				osmLabel.setVisibility(View.GONE);
				break;
			case google:
				throw new InvalidParameterException(
						"Google map is unsupported by mapbox");
			case hybrid:
				mapboxMap.w0("mapbox://styles/mapbox/satellite-streets-v9");
				osmLabel.setVisibility(View.GONE);
				break;
			// Only this case shows osmLabel; the other style cases hide it.
			case osmmapnik:
				mapboxMap.w0("https://tiles.example/YOUR_TILES_KEY/styles/basic/style.json");
				osmLabel.setVisibility(View.VISIBLE);
				break;
			case terrain:
				mapboxMap.w0("mapbox://styles/mapbox/outdoors-v9");
				osmLabel.setVisibility(View.GONE);
				break;

			case wikimapia:
				throw new InvalidParameterException(
						"Wikimapia server logic is unsupported by mapbox");
			default:
				break;
		}

		// The label listener is attached only when a MapView was found and the type is capped. On
		// code 6 it rewrites label fields through applyLocalizedLabels, then passes itself to
		// mv.O.
		if (mapView == null || !cappedZoomTypes.contains(mapType))
			;
		else
			mapView.o(
					new MapView.s() {
						@Override
						public void a(int errorCode) {
							if (errorCode == 6) {
								applyLocalizedLabels();
								MapView mv = mapView;
								if (mv == null)
									return;
								mv.O(this);
							}
						}
					});
		this.mapType = mapType;
	}

	protected com.mapbox.mapboxsdk.annotations.f addBitmapMarker(LatLng point, Bitmap icon) {
		prepareMapState();
		Icon bitmapIcon =
				IconFactory.e(activity)
						.c(icon);
		MarkerViewOptions options = new MarkerViewOptions()
				.E(point)
				.b(0.5f, 0.5f)
				.u(0.5f, 0.5f)
				.s(bitmapIcon);
		return mapboxMap.d(options);
	}

	public com.mapbox.mapboxsdk.annotations.f addMarker(LatLng point, int iconResId, int zIndex) {
		prepareMapState();
		Icon markerIcon =
				IconFactory.e(activity)
						.c(displayHelper.createIcon(iconResId));
		// Besides the options shared with the other helpers, this sets zIndex through G and passes
		// true to c.
		MarkerViewOptions options = new MarkerViewOptions()
				.E(point)
				.G(zIndex)
				.c(true)
				.b(0.5f, 0.5f)
				.u(0.5f, 0.5f)
				.s(markerIcon);
		return mapboxMap.d(options);
	}

	public com.mapbox.mapboxsdk.annotations.f addMarkerWithTitle(LatLng point, Bitmap icon, String title, String desc) {
		prepareMapState();
		Icon bitmapIcon =
				IconFactory.e(activity)
						.c(icon);
		// Unlike the other marker helpers, this passes 0.5f, 1.0f to b, and it sets the title and
		// description only when they are non-null.
		BaseMarkerViewOptions options = new MarkerViewOptions()
				.E(point)
				.b(0.5f, 1.0f)
				.u(0.5f, 0.5f)
				.s(bitmapIcon);
		if (title != null)
			options.N(title);
		if (desc != null)
			options.M(desc);

		return mapboxMap.d(options);
	}

	public com.mapbox.mapboxsdk.annotations.f addTextMarker(LatLng latLng, String text, int iconResId) {
		prepareMapState();
		// The text bitmap is rendered in white with iconResId. Its width in dp sets the first b
		// value to -(13 / width), so a 52 dp wide bitmap gives -0.25.
		Bitmap bitmap = displayHelper.createTextBitmap(
				text, Color.WHITE, iconResId, false, true);
		float width = displayHelper.pxToDp(bitmap.getWidth());
		return mapboxMap.d(
				new MarkerViewOptions()
						.E(latLng)
						.b(-(13.f / width), -0.2f)
						.u(0.5f, 0.5f)
						.s(IconFactory
								.e(activity)
								.c(bitmap))
		);
	}

	public Polyline addPolyline(List<LatLng> points, int color, float width) {
		prepareMapState();
		// The last option scales with screen density as 0.6 × density, for example 1.8 at density
		// 3.
		PolylineOptions polylineOptions = new PolylineOptions()
				.b(points)
				.d(color)
				.c(width)
				.k(displayHelper.density * 0.6f);
		Polyline polyline = mapboxMap.m(polylineOptions);
		return polyline;
	}
}
