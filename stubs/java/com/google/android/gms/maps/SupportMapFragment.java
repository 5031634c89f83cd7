// Stand-in for Google Play services Maps' SupportMapFragment (shrunk member a = getMapAsync).
// A support-library Fragment that layouts can name in a <fragment class=...> tag. Its view is a
// plain View (nothing is drawn); its map (c_2) keeps markers, type and camera. a(q) hands the map
// to the callback on the main thread once the fragment is attached.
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
    private final List<q> waiting = new ArrayList<q>();
    private c_2 map;

    public SupportMapFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (map == null)
            map = new c_2(context.getApplicationContext());
        for (q callback : waiting)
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
    public void a(q callback) {
        if (map == null)
            waiting.add(callback);
        else
            deliver(callback);
    }

    private void deliver(final q callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.a(map);
            }
        });
    }
}
