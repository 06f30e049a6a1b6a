/*
 * Creates a LocalActivityManager when the fragment is created and forwards resume, pause, stop,
 * destroy and state saving to it, so the activities it hosts follow the fragment. Subclasses reach
 * it through getLocalActivityManager, which returns null before onCreate has run.
 */
package it.matrix.comunediroma.ui.mapfragment.core;

import android.app.LocalActivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Fragment owning a LocalActivityManager, so that sub-classes can host activities. The
 * fragment's lifecycle is passed on to the manager and so to the hosted activities.
 */
public class LocalActivityManagerFragment extends Fragment {

	private static final String KEY_STATE_BUNDLE = "localActivityManagerState";

	private LocalActivityManager mLocalActivityManager;

	protected LocalActivityManager getLocalActivityManager() {
		return mLocalActivityManager;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The hosted activities' state saved in onSaveInstanceState, null on a first start.
		Bundle state = null;
		if (savedInstanceState != null) {
			state = savedInstanceState.getBundle(KEY_STATE_BUNDLE);
		}

		// The second argument puts the manager in single mode, with one hosted activity current at
		// a time.
		mLocalActivityManager = new LocalActivityManager(getActivity(), true);
		mLocalActivityManager.dispatchCreate(state);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBundle(KEY_STATE_BUNDLE,
				mLocalActivityManager.saveInstanceState());
	}

	@Override
	public void onResume() {
		super.onResume();
		mLocalActivityManager.dispatchResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// isFinishing tells the hosted activities whether this pause ends the host for good.
		mLocalActivityManager.dispatchPause(getActivity().isFinishing());
	}

	@Override
	public void onStop() {
		super.onStop();
		mLocalActivityManager.dispatchStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The same finishing flag lets the hosted activities tell a final destroy from a temporary
		// one.
		mLocalActivityManager.dispatchDestroy(getActivity().isFinishing());
	}

}
