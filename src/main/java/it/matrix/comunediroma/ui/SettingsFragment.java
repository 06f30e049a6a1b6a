/*
 * A settings page that forwards action names to the single FlowManager.UIActionListener set on it.
 */
package it.matrix.comunediroma.ui;

import android.support.v4.app.Fragment;

import it.matrix.comunediroma.flow.FlowManager;
import it.matrix.comunediroma.utility.Logger;

public class SettingsFragment extends Fragment implements FlowManager.UIPage {
	private final String LOG_TAG = getClass().getSimpleName();
	
	protected FlowManager.UIActionListener itemSelectionListener;
	
	@Override
	public void setListener(FlowManager.UIActionListener listener) {
		itemSelectionListener = listener;
	}

	/**
	 * With no listener set, the action is dropped and an error is logged.
	 */
	protected void notifyAction(String action) {
		if(itemSelectionListener != null) {
			itemSelectionListener.notifyUIAction(action);
		} else {
			Logger.error(LOG_TAG, "Nessun listener impostato");
		}
	}
}
