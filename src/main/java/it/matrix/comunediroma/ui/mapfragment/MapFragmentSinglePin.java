/*
 * Shows one point of interest on an embedded map and offers a route to it from the user's
 * position. onCreateView takes the map and route views from the hosted map activity and wires the
 * route button. onResume then reads the map centre, the item and the selection listener from the
 * MapSession singleton, rebuilds the overlays, and shows the route bar only when PositionManager
 * knows the user location. A route click opens a Google Maps directions URL through an ACTION_VIEW
 * intent, or shows a toast when no location is available.
 */
package it.matrix.comunediroma.ui.mapfragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import it.matrix.comunediroma.R;
import it.matrix.comunediroma.geolocalization.PositionManager;
import it.matrix.comunediroma.ui.mapfragment.core.MapFragment;
import it.matrix.comunediroma.ui.mapfragment.innermapactivity.InnerMapActivity;
import it.matrix.comunediroma.ui.mapfragment.overlay.BalloonDefaultItemizedOverlay;
import it.matrix.comunediroma.ui.mapfragment.overlay.DefaultItemizedOverlay;
import it.matrix.comunediroma.ui.mapfragment.session.MapSession;
import it.matrix.comunediroma.utility.Logger;
import it.matrix.comunediroma.utility.Utils;

import java.util.List;

public class MapFragmentSinglePin extends MapFragment {

    /**
     * Built from the runtime class, so a subclass logs under its own simple name.
     */
    private String LOG_TAG = this.getClass().getSimpleName();
    protected static final RelativeLayout.LayoutParams ZOOM_PARAMS =
        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);


    private MapView mapView;
    /**
     * The map's own overlay list, so adding to or clearing it changes what the map draws.
     */
    private List<Overlay> mapOverlays;
    /**
     * Visible only when onResume finds a user location.
     */
    private ViewGroup calculatePercorsoBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The super call returns the decor view of the hosted map activity, so the map and route
        // views are looked up inside that activity's layout.
        View fragmentView = super.onCreateView(inflater, container, savedInstanceState);

        mapView = (MapView) fragmentView.findViewById(R.id.mapview);
        mapView.setBuiltInZoomControls(true);

        mapOverlays = mapView.getOverlays();

        calculatePercorsoBar = (ViewGroup) fragmentView.findViewById(R.id.calcolaPercorsoContainer);

        // setup view for calcola percorso
        View calcolaPercorsoView = fragmentView.findViewById(R.id.calcolaPercorsoView);
        // The overlay item is read from MapSession at each click, so the route goes to the point
        // shown now.
        calcolaPercorsoView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // get currently showed overlay (i.e. point of interest)
                OverlayItem overlayItem = MapSession.getInstance().getOverlayItem();

                // get user location
                Location userloc = PositionManager.getInstance().getUserLocation(getActivity());

                // The location is read again at click time, so it is checked here even though
                // onResume hid the bar when it was missing.
                if (userloc != null) {

                    // build Google Maps URI

                    StringBuffer sb = new StringBuffer();
                    // Builds a URL of the form maps?saddr=userLat,userLon&daddr=itemLat,itemLon,
                    // for example saddr=41.9,12.5&daddr= followed by the item's coordinates.
                    sb.append("http://maps.google.com/maps");
                    sb.append("?saddr=");
                    sb.append(userloc.getLatitude());
                    sb.append(",");
                    sb.append(userloc.getLongitude());
                    sb.append("&daddr=");
                    // GeoPoint stores microdegrees as integers, so they are divided by
                    // Utils.MICRO_DEGREES_FACTOR to get the decimal form written into the URL.
                    double latitude = overlayItem.getPoint().getLatitudeE6() / Utils.MICRO_DEGREES_FACTOR;
                    sb.append(latitude);
                    sb.append(",");
                    double longitude = overlayItem.getPoint().getLongitudeE6() / Utils.MICRO_DEGREES_FACTOR;
                    sb.append(longitude);

                    // An ACTION_VIEW intent on the URL lets the system pick the app that opens the
                    // directions.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse(sb.toString()));
                    startActivity(intent);

                } else {
                    Toast.makeText(getActivity(),
                            "Impossibile calcolare il percorso, posizione utente sconosiuta", Toast.LENGTH_LONG)
                            .show();
                }

            }
        });

        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        MapSession mapSession = MapSession.getInstance();
        Logger.debug(LOG_TAG, "onResume() latitude = " + mapSession.getMapCenterLat6() + ", longitude = "
                + mapSession.getMapCenterLon6());
        // Recentres on every resume from the values held in MapSession, so the centre set there
        // wins over any panning done before.
        mapView.getController().setCenter(
                new GeoPoint(mapSession.getMapCenterLat6(), mapSession.getMapCenterLon6()));

        Location userloc = PositionManager.getInstance().getUserLocation(getActivity());
        // set item and user position displayed on the map
        setMapItem(mapSession.getOverlayItem(), mapSession.getMapItemSelectionListener(), userloc);

        if (userloc == null) {
            calculatePercorsoBar.setVisibility(ViewGroup.GONE);
        } else {
            calculatePercorsoBar.setVisibility(ViewGroup.VISIBLE);
        }
    }

    /**
     * Replaces the map overlays with one showing the given item and, if known, one showing the
     * user position, then zooms to the item.
     * 
     * @param overlayItem
     */
    private void setMapItem(OverlayItem overlayItem,
            DefaultItemizedOverlay.MapItemSelectionListener itemSelectionListener, Location userLoc) {
        // reset
        mapView.removeAllViews();
        mapOverlays.clear();

        Context ctx = getActivity();

        Drawable drawable = getResources().getDrawable(R.drawable.user_map_pin_red);
        BalloonDefaultItemizedOverlay itemizedoverlay = new BalloonDefaultItemizedOverlay(mapView,
                itemSelectionListener, drawable, getActivity());
        mapOverlays.add(itemizedoverlay);

        itemizedoverlay.addOverlay(overlayItem);

        // The user pin gets a null listener, so tapping it notifies nobody.
        if (userLoc != null) {
            BalloonDefaultItemizedOverlay userOverlay = new BalloonDefaultItemizedOverlay(mapView,
                    null, ctx.getResources().getDrawable(R.drawable.user_map_pin_blue), ctx);
            mapOverlays.add(userOverlay);

            OverlayItem userOverlayItem = new OverlayItem(Utils.getGeoPointFromLocation(userLoc),
                    "Utente", "");

            userOverlay.addOverlay(userOverlayItem);
        }

        // The span comes from the item overlay alone, so the user pin may fall outside the visible
        // area.
        mapView.getController().zoomToSpan(itemizedoverlay.getLatSpanE6(),
                itemizedoverlay.getLonSpanE6());
    }

    /**
     * This is the activity that onCreateView searches for the map and route views.
     */
    @Override
    protected Class<? extends Activity> getInnerMapActivity() {
        return InnerMapActivity.class;
    }

}
