// Stand-in for Google Maps' SupportMapFragment: shows a plain coloured area instead of a map and
// hands out one stand-in GoogleMap per fragment.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private static final int MAP_BACKGROUND = 0xFFE8E6E1;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private GoogleMap map;
    private boolean hasView;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(MAP_BACKGROUND);
        if (map == null) map = new GoogleMap(inflater.getContext().getApplicationContext());
        map.setView(view);
        hasView = true;
        deliverPending();
        return view;
    }

    @Override
    public void onDestroyView() {
        hasView = false;
        super.onDestroyView();
    }

    /** Must be called on the main thread; onMapReady is posted to the main looper once the view exists. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("getMapAsync() must be called on the main thread");
        }
        pending.add(callback);
        if (hasView) deliverPending();
    }

    private void deliverPending() {
        final GoogleMap ready = map;
        for (final OnMapReadyCallback callback : pending) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapReady(ready);
                }
            });
        }
        pending.clear();
    }

    /** Not in the real API: this fragment's map, or null before its view was first made. */
    public GoogleMap getGoogleMap() {
        return map;
    }

    /** Not in the real API: the map of the SupportMapFragment with that id in the activity, or null. */
    public static GoogleMap mapOf(FragmentActivity activity, int fragmentId) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(fragmentId);
        return fragment instanceof SupportMapFragment ? ((SupportMapFragment) fragment).getGoogleMap() : null;
    }
}
