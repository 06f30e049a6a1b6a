package it.matrix.comunediroma.ui.mapfragment.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;

/**
 * Fragment displaying another Activity. The Activity to display is specified by sub-classes
 * through {@link #getActivityClass()}.
 * 
 */
public abstract class ActivityHostFragment extends LocalActivityManagerFragment {

	protected abstract Class<? extends Activity> getActivityClass();

	// hardcoded id
	private static final String ACTIVITY_TAG = "hosted";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View _return = null;

		// Start the child activity
		Intent intent = new Intent(getActivity(), this.getActivityClass());
		// One fixed tag means one hosted activity per fragment. getHostedActivity finds it by the
		// same tag.
		Window window = getLocalActivityManager().startActivity(ACTIVITY_TAG,
				intent);

		if (window != null) {
			_return = window.getDecorView();
		}

		if (_return != null) {
			// setting DecorView.parent = null

			// but to remove decorView from the first activity, you need its parent first, than
			// remove itself from parent.
			// if view isn't placed in layout hierarchy, calling getParent() will return null.
			ViewParent parent = _return.getParent();
			// A view that still has a parent cannot be added to another one, and adding it throws
			// IllegalStateException. So the view is detached from any earlier parent first.
			if (parent != null) {
				((ViewGroup) parent).removeView(_return);
			}

			_return.setVisibility(View.VISIBLE);
			// Lets the hosted views take focus on touch, after their children have had the chance.
			_return.setFocusableInTouchMode(true);

			if (_return instanceof ViewGroup) {
				((ViewGroup) _return)
						.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
			}
		}

		// This is null when the manager gave back no window.
		return _return;
	}

	public Activity getHostedActivity() {
		return getLocalActivityManager().getActivity(ACTIVITY_TAG);
	}

}
