/*
 * Map screen for a single store. The factory packs the camera options and the store's map into the
 * arguments, and onCreate unpacks them. onResume then asks for the map and adds one marker at the
 * camera target, titled with the store name and address when a store was given. Without options no
 * map request is made, so the empty instance shows no marker.
 */
package agi.app.storelocator;

import android.os.Bundle;

import app.store.StoreLocation;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;

public class StoreLocatorMapFragment extends SupportMapFragment {

    public GoogleMapOptions mapOptions;
    public StoreLocation store;

    public static StoreLocatorMapFragment newEmptyInstance() {
        // No options and no store: onCreate still finds its arguments.
        return newInstance(null, null);
    }

    public static StoreLocatorMapFragment newInstance(GoogleMapOptions options, HashMap store) {
        StoreLocatorMapFragment fragment = new StoreLocatorMapFragment();
        Bundle args = new Bundle();

        args.putParcelable("MapOptions", options);
        // The store map is stored as Serializable, so its values must be serializable for the
        // arguments to be saved.
        args.putSerializable("Store", store);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        HashMap storeMap = (HashMap) args.getSerializable("Store");

        mapOptions = (GoogleMapOptions) args.getParcelable("MapOptions");
        if (storeMap != null) {
            store = StoreLocation.fromMap(storeMap);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mapOptions != null) {
            getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    if (googleMap != null) {
                        // The marker sits at the camera target, which newStoreMapFragment set from
                        // the store's location.
                        CameraPosition position = mapOptions.getCamera();
                        if (position != null) {
                            MarkerOptions markerOptions = new MarkerOptions();

                            markerOptions.position(position.target);

                            // With no store the marker carries no title or snippet.
                            if (store != null) {
                                markerOptions.title(store.storeName);
                                markerOptions.snippet(store.address);
                            }

                            googleMap.addMarker(markerOptions);
                        }
                    }
                }
            });
        }
    }
}
