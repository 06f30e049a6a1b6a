/*
 * Tells the host fragment which activity to embed by delegating to getInnerMapActivity, which each
 * map fragment supplies.
 */
package it.matrix.comunediroma.ui.mapfragment.core;

import android.app.Activity;

public abstract class MapFragment extends ActivityHostFragment {

	@Override
	protected Class<? extends Activity> getActivityClass() {
		return getInnerMapActivity();
	}

	/**
	 * Must return a mapActivity.
	 */
	protected abstract Class<? extends Activity> getInnerMapActivity();
}
