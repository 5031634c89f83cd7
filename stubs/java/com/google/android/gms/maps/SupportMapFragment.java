// Stand-in for Google Play services Maps' SupportMapFragment.
// A support-library Fragment that layouts can name in a <fragment class=...> tag. Its view is a
// plain View (nothing is drawn); its map (GoogleMap) keeps markers, type and camera.
// getMapAsync(OnMapReadyCallback) hands the map to the callback on the main thread once the
// fragment is attached.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> waiting = new ArrayList<OnMapReadyCallback>();
    private GoogleMap map;

    public SupportMapFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (map == null)
            map = new GoogleMap(context.getApplicationContext());
        for (OnMapReadyCallback callback : waiting)
            deliver(callback);
        waiting.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        map.view = view;
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (map != null)
            map.view = null;
    }

    /** Asks for the map; the callback runs on the main thread once the fragment is attached. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (map == null)
            waiting.add(callback);
        else
            deliver(callback);
    }

    private void deliver(final OnMapReadyCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
