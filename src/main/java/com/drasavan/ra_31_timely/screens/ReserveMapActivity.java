/*
 * Shows a map of reservation shops, built apart from ItemScreenActivity. onCreate reads the item
 * from the "items" extra and builds a title bar above a map container. It fills the parallel shops
 * and positions lists and attaches a SupportMapFragment. onMapReady adds one marker per shop, fits
 * the camera around them and handles taps on a marker's info window. A tap by a registered member
 * copies that shop into a new type "17" item for ReserveActivity.
 */
package com.drasavan.ra_31_timely.screens;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.drasavan.ra_31_timely.FileManager;
import com.drasavan.ra_31_timely.R;
import com.drasavan.ra_31_timely.TopActivity;
import com.drasavan.ra_31_timely.xmlclass.Items;
import com.drasavan.ra_31_timely.xmlclass.MapDetail;
import com.drasavan.ra_31_timely.xmlclass.MapSubs;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 予約マップ (type 11, contents_type "2")
 * The item's reservation shops as markers (its own shop and its sub-shops). Tapping a marker's
 * window opens the reservation screen for that shop; a guest is told to register first.
 */
public class ReserveMapActivity extends FragmentActivity implements OnMapReadyCallback {

	private Items item;
	/**
	 * shops and positions are parallel: index i of each belongs to the same shop. Markers are
	 * added in that order, so a marker's index also picks its shop.
	 */
	private final List<MapDetail> shops = new ArrayList<MapDetail>();
	private final List<LatLng> positions = new ArrayList<LatLng>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		item = (Items) getIntent().getSerializableExtra("items");
		FileManager fileManager = new FileManager(this);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText(item.getName());
		title.setTextColor(Color.parseColor(item.getTitle_color()));
		title.setBackgroundColor(Color.parseColor(item.getTitle_bg_color()));
		title.setGravity(Gravity.CENTER);
		int pad = fileManager.getPixel(10);
		title.setPadding(pad, pad, pad, pad);
		root.addView(title);
		LinearLayout mapArea = new LinearLayout(this);
		mapArea.setId(R.id.rel_map);
		// Height 0 with weight 1 lets the map container take all the height left below the title.
		root.addView(mapArea, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);

		// The item's own shop goes first, and only when it has details and both coordinates;
		// Double.parseDouble throws NumberFormatException on a coordinate that is not a number.
		if (item.getMap_detail() != null && item.getLatitude() != null && item.getLongitude() != null) {
			shops.add(item.getMap_detail());
			positions.add(new LatLng(Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude())));
		}
		// Sub-shops follow in XML order; each is skipped unless it has details and both
		// coordinates.
		if (item.getItem_map_sub() != null && item.getItem_map_sub().getMapSubs() != null) {
			for (MapSubs sub : item.getItem_map_sub().getMapSubs()) {
				if (sub.getMap_detail() != null && sub.getLatitude() != null && sub.getLongitude() != null) {
					shops.add(sub.getMap_detail());
					positions.add(new LatLng(Double.parseDouble(sub.getLatitude()), Double.parseDouble(sub.getLongitude())));
				}
			}
		}
		SupportMapFragment mapFragment = SupportMapFragment.newInstance();
		// commitNow attaches the fragment at once, inside onCreate, rather than on a later pass of
		// the main thread.
		getSupportFragmentManager().beginTransaction().add(R.id.rel_map, mapFragment, "map").commitNow();
		mapFragment.getMapAsync(this);
	}

	@Override
	public void onMapReady(GoogleMap map) {
		// With no shops there are no markers and no tap listener; LatLngBounds.Builder.build would
		// throw IllegalStateException on an empty builder.
		if (shops.isEmpty()) {
			return;
		}
		LatLngBounds.Builder bounds = new LatLngBounds.Builder();
		for (int i = 0; i < shops.size(); i++) {
			map.addMarker(new MarkerOptions().position(positions.get(i)).title(shops.get(i).getShop_name()).snippet(shops.get(i).getName()));
			bounds.include(positions.get(i));
		}
		FileManager fileManager = new FileManager(this);
		// The overload that takes a width and height fits the bounds without waiting for the map
		// view's own layout; 50 is the padding in pixels around the markers.
		map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), fileManager.getDisplayWidth(), fileManager.getDisplayHeight(), 50));
		map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {
				// a reservation needs a member, as the menu's reservation item does
				if (TopActivity.member == null || TopActivity.member.getId() == null) {
					new AlertDialog.Builder(ReserveMapActivity.this).setTitle(R.string.msg_err_point_title)
							.setMessage(R.string.msg_err_point_detail).setPositiveButton(R.string.btn_ok, null).show();
					return;
				}
				// The marker id with its "m" removed is parsed as the index, for example "m2"
				// gives shops.get(2); this depends on the markers being added in shops order.
				MapDetail shop = shops.get(Integer.parseInt(marker.getId().replace("m", "")));
				// A fresh Items carries the shop's code, name, colours and shop number into
				// ReserveActivity.
				Items reserve = new Items();
				reserve.setCd(shop.getCd());
				reserve.setName(shop.getName());
				reserve.setTitle_bg_color(shop.getTitle_bg_color());
				reserve.setTitle_color(shop.getTitle_color());
				reserve.setBg_color(shop.getBg_color());
				reserve.setColor(shop.getColor());
				reserve.setStrong_color(shop.getStrong_color());
				reserve.setShop_no(shop.getShop_no());
				reserve.setShop_name(shop.getShop_name());
				// Type "17" marks the built item as a reservation item.
				reserve.setType("17");
				startActivity(new Intent(ReserveMapActivity.this, ReserveActivity.class).putExtra("items", reserve));
			}
		});
	}
}
