// Stand-in for the Google Maps SDK: the map fragment shows a plain view (no tiles can be had here)
// and hands its GoogleMap to onMapReady once its view exists.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

	private GoogleMap map;
	private final List<OnMapReadyCallback> pending = new ArrayList<OnMapReadyCallback>();

	public static SupportMapFragment newInstance() {
		return new SupportMapFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Unlike the SDK's fragment, which shows a rendered map, this view is only a plain grey
		// fill.
		View view = new View(inflater.getContext());
		view.setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));
		map = new GoogleMap(inflater.getContext().getApplicationContext());
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		for (OnMapReadyCallback callback : pending) {
			callback.onMapReady(map);
		}
		pending.clear();
	}

	public void getMapAsync(OnMapReadyCallback callback) {
		if (map != null && getView() != null) {
			final OnMapReadyCallback ready = callback;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					ready.onMapReady(map);
				}
			});
		} else {
			pending.add(callback);
		}
	}
}
