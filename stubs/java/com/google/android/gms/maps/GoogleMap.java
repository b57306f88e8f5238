// Stand-in for Google Maps (play-services-maps): the maps are drawn by Google Play services, a host
// that no machine here has. The map is a plain area of one solid colour for the normal type and
// another for satellite. Each marker is a solid pin with its title, placed by its distance in
// degrees from the camera's target at the camera's zoom (no tiles, no projection). Tapping a pin,
// the info window or the bare map calls the listeners as the real map does.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * A map on a MapView. Each pin is a child view of the map tagged with its Marker; the one info
 * window is a child view without a tag.
 */
public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    private final MapView view;
    private final TextView infoWindow;
    private TextView infoWindowPin;
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private final UiSettings uiSettings = new UiSettings();
    private boolean myLocationEnabled;
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;

    GoogleMap(MapView view) {
        this.view = view;
        setMapType(MAP_TYPE_NORMAL);
        infoWindow = label(Color.WHITE, Color.BLACK);
        infoWindow.setVisibility(View.GONE);
        infoWindow.setOnClickListener(v -> {
            if (onInfoWindowClickListener != null) {
                onInfoWindowClickListener.onInfoWindowClick((Marker) infoWindowPin.getTag());
            }
        });
        view.setOnClickListener(v -> {
            infoWindow.setVisibility(View.GONE);
            if (onMapClickListener != null) {
                // The library passes the tapped point; this passes the camera's target whatever
                // spot was tapped.
                onMapClickListener.onMapClick(cameraPosition.target);
            }
        });
    }

    public Marker addMarker(MarkerOptions options) {
        TextView pin = label(options.getIcon().getColor(), Color.WHITE);
        pin.setText(options.getTitle());
        Marker marker = new Marker(options.getPosition(), () -> showInfoWindow(pin, options.getTitle()));
        pin.setTag(marker);
        pin.setOnClickListener(v -> {
            // When the listener returns false, the library also moves the camera to the marker;
            // this one only shows the info window.
            if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
                marker.showInfoWindow();
            }
        });
        infoWindow.bringToFront();
        return marker;
    }

    public void setMapType(int type) {
        // Any type other than satellite shows the normal colour, while the library has separate
        // terrain, hybrid and empty types.
        view.setBackgroundColor(type == MAP_TYPE_SATELLITE ? 0xFF2E4A35 : 0xFFB8DCEB);
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.position;
        view.requestLayout();
    }

    public void animateCamera(CameraUpdate update) {
        // Jumps at once, where the library animates the move.
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Only stored: no location dot is drawn and, unlike the library, no location permission is
        // checked.
        myLocationEnabled = enabled;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    /** A marker without a title has no info window. */
    private void showInfoWindow(TextView pin, String title) {
        if (title == null) {
            return;
        }
        infoWindowPin = pin;
        infoWindow.setText(title);
        infoWindow.setVisibility(View.VISIBLE);
        view.requestLayout();
    }

    private TextView label(int background, int text) {
        TextView label = new TextView(view.getContext());
        float density = view.getResources().getDisplayMetrics().density;
        label.setBackgroundColor(background);
        label.setTextColor(text);
        label.setMinWidth((int) (16 * density));
        label.setMinHeight((int) (16 * density));
        label.setPadding((int) (6 * density), (int) (2 * density), (int) (6 * density), (int) (2 * density));
        view.addView(label, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        return label;
    }

    /** Puts each pin's foot at its place, and the info window above its pin; called on each layout. */
    void placePins() {
        LatLng target = cameraPosition.target;
        // Pixels a degree: the world is 256 dp wide at zoom 0 and doubles with each zoom level.
        double scale = 256 * Math.pow(2, cameraPosition.zoom) / 360 * view.getResources().getDisplayMetrics().density;
        for (int i = 0; i < view.getChildCount(); i++) {
            View pin = view.getChildAt(i);
            if (pin.getTag() instanceof Marker) {
                LatLng at = ((Marker) pin.getTag()).getPosition();
                pin.setTranslationX((float) (view.getWidth() / 2.0 + (at.longitude - target.longitude) * scale - pin.getWidth() / 2.0));
                pin.setTranslationY((float) (view.getHeight() / 2.0 - (at.latitude - target.latitude) * scale - pin.getHeight()));
            }
        }
        if (infoWindowPin != null) {
            infoWindow.setTranslationX(infoWindowPin.getTranslationX() + (infoWindowPin.getWidth() - infoWindow.getWidth()) / 2f);
            infoWindow.setTranslationY(infoWindowPin.getTranslationY() - infoWindow.getHeight());
        }
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }
}
