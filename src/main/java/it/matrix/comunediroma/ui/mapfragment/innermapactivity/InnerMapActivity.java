/*
 * Map activity embedded in a fragment. onCreate inflates whatever getLayoutId returns, so a
 * subclass changes only that method to use another map layout. isRouteDisplayed reports that no
 * route is shown.
 */
package it.matrix.comunediroma.ui.mapfragment.innermapactivity;

import android.os.Bundle;

import com.google.android.maps.MapActivity;

import it.matrix.comunediroma.R;

public class InnerMapActivity extends MapActivity {

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(getLayoutId());
    }

    protected int getLayoutId() {
        return R.layout.my_map_activity;
    }

    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }

}
