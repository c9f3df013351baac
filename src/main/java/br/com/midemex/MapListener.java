package br.com.midemex;

import com.google.android.gms.maps.GoogleMap;

/**
 * The passenger map stops following the markers once the driver moves it by hand (a gesture);
 * moves made by the app itself keep it following.
 */
public final class MapListener implements GoogleMap.OnCameraMoveStartedListener {
    public final AcharPassageiroActivity activity;

    public MapListener(AcharPassageiroActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCameraMoveStarted(int reason) {
        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
            activity.cameraFollow = false;
        }
    }
}
