/*
 * Fills a map card with a location. setLocation shows a live MapView and the navigate button,
 * setAddress shows the address button, and setMarkerName names a pin. Once the map is ready,
 * onMapReady centres a map with gestures off on the point. Taps on the map view, the map itself,
 * the navigate button or the address open the maps app with a matching intent. Location, address
 * and name are fields read later by the click handlers and onMapReady, so they need to be set
 * before those fire.
 */
package com.lorsalix.android.queeryme.fragments.core;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.permissions.PermissionsManager;

public class MapCard implements View.OnClickListener, OnMapReadyCallback,
        PermissionsManager.PermissionListener {
    /**
     * Both stay 0 until setLocation runs, so an intent built before that points at 0,0.
     */
    private double lat, lon;
    private String name = null, address;
    private Fragment frag;
    private MapView mapView;
    private Button addressView, navButton;

    public MapCard(Fragment f, View itemView) {
        frag = f;

        LinearLayout layout = itemView.findViewById(R.id.map_card);
        // The card itself takes no clicks; the map view, address and navigate buttons each get
        // this object as their listener.
        layout.setClickable(false);

        mapView = itemView.findViewById(R.id.map_map);
        if (mapView != null) {
            mapView.setOnClickListener(this);
            mapView.setVisibility(View.GONE);
        }

        addressView = itemView.findViewById(R.id.map_address);
        if (addressView != null) {
            addressView.setVisibility(View.GONE);
            addressView.setOnClickListener(this);
        }
        navButton = itemView.findViewById(R.id.map_navigate);
        if(navButton != null) {
            navButton.setOnClickListener(this);
            navButton.setVisibility(View.GONE);
        }
    }

    public void onClick(View v) {
        // Open Google Maps with street view, navigation or an address search,
        // depending on which view was clicked.
        if (v == mapView) {
            // The street view URI uses the raw doubles: lat 40.5 and lon -3.7 give
            // "google.streetview:cbll=40.5,-3.7".
            Uri gmmIntentUri = Uri.parse("google.streetview:cbll=" + lat + "," + lon);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            frag.startActivity(mapIntent);
        } else if(v == navButton) {
            Uri gmmIntentUri = Uri.parse("google.navigation:q="+lat+","+lon);

            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            frag.startActivity(mapIntent);
        } else if(v == addressView) {
            // The search uses the address button's text, URI-encoded, with 0,0 in the geo URI so
            // that the query decides the place.
            Uri gmmIntentUri = Uri.parse("geo:0,0?q="+ Uri.encode(addressView.getText().toString()));
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            frag.startActivity(mapIntent);
        }


    }

    /**
     * Requires the map view and nav button to exist, unlike the null-tolerant constructor. The
     * MapView lifecycle is driven by hand here: onCreate, then the async request, then onResume;
     * onPause and onDestroy follow when the map leaves the window with its page.
     */
    public void setLocation(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;

        mapView.setVisibility(View.VISIBLE);
        // MapView needs onCreate before getMapAsync; passing null restores no saved map state.
        mapView.onCreate(null);
        mapView.getMapAsync(this);

        navButton.setVisibility(View.VISIBLE);

        mapView.onResume();
        mapView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                mapView.onPause();
                mapView.onDestroy();
                // Removing the listener after the teardown keeps a later reattach and detach from
                // running onPause and onDestroy on the same listener again.
                mapView.removeOnAttachStateChangeListener(this);
            }
        });
    }

    public void setAddress(String address) {
        this.address = address;
        if(addressView != null) {
            // Unlike the other setters, an address that fails the check hides the button again.
            if(!Utils.isValidString(address)) {
                addressView.setVisibility(View.GONE);
            } else {
                addressView.setVisibility(View.VISIBLE);
                addressView.setText(address);
            }
        }
    }

    /**
     * The marker is added in onMapReady, so this must run before the map is ready; a name that
     * fails the check keeps the earlier one.
     */
    public void setMarkerName(String name) {
        if(Utils.isValidString(name)) {
            this.name = name;
        }
    }

    public void hideMap() {
        if (mapView != null) {
            mapView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        if( map != null ) {
            map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    // This uses the stored address field, not the button text, after the geo
                    // point.
                    Uri gmmIntentUri = Uri.parse("geo:"+lat+","+lon+"?q="+Uri.encode(address));
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    mapIntent.setPackage("com.google.android.apps.maps");
                    frag.startActivity(mapIntent);
                }
            });

            map.getUiSettings().setMyLocationButtonEnabled(false);

            // The result does not change the map, because both permission callbacks below do
            // nothing.
            PermissionsManager.getSingleton(frag.getActivity()).requestPermission(
                    Manifest.permission.ACCESS_FINE_LOCATION, this);

            map.setBuildingsEnabled(true);
            MapsInitializer.initialize(frag.getActivity());
            // Zoom 15 centres the camera on the point at street scale.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat,lon), 15f));

            if(name != null) {
                map.addMarker(new MarkerOptions()
                    .position(new LatLng(lat, lon))
                    .title(name));
            }

            // With every gesture off the map is a fixed preview, and taps still reach the map
            // click listener set above.
            map.getUiSettings().setAllGesturesEnabled(false);
        }
    }

    /**
     * Handles a granted permission.
     *
     * @param perm the permission granted
     */
    @Override
    public void permissionGranted(String perm) {
        // Do nothing.
    }

    /**
     * Handles a denied permission.
     *
     * @param perm the permission denied
     */
    @Override
    public void permissionDenied(String perm) {
        // do nothing.
    }
}
