/*
 * The mobility menu, with three tiles for bike sharing, ZTL and routes. Each tile click sends its
 * own action string to the flow listener, which decides which screen opens next.
 */
package it.matrix.comunediroma.ui.mobilita;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.matrix.comunediroma.MainActivity;
import it.matrix.comunediroma.R;
import it.matrix.comunediroma.flow.FlowManager;
import it.matrix.comunediroma.session.MobilitaSession;
import it.matrix.comunediroma.utility.Logger;

public class MobilitaCategorieFragment extends Fragment implements FlowManager.UIPage, View.OnClickListener {
	private static final String TAG = "MobilitaCategorieFragment";
	
	private MainActivity mainActivity;
	private View fragmentView;
	private View bikeSharingView, ztlView, percorsiView;
	
	private FlowManager.UIActionListener itemSelectionListener;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The host must be a MainActivity, or this cast throws ClassCastException.
		mainActivity = (MainActivity)activity;
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.debug(TAG, "onCreateView()");
		super.onCreateView(inflater, container, savedInstanceState);
		
		fragmentView = inflater.inflate(R.layout.mobilita_main, container, false);
		
		bikeSharingView = fragmentView.findViewById(R.id.mobilitaCatBike);
		// All three tiles share this fragment as their click listener, and onClick tells them
		// apart by view id.
		bikeSharingView.setOnClickListener(this);
		
		ztlView = fragmentView.findViewById(R.id.mobilitaCatZtl);
		ztlView.setOnClickListener(this);
		
		percorsiView = fragmentView.findViewById(R.id.mobilitaCatPercorsi);
		percorsiView.setOnClickListener(this);
		
		return fragmentView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		fragmentView = null;
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.mobilitaCatBike: 
			notifyAction(FlowManager.SELECT_MOBILITA_BIKE);
			break;
			
		case R.id.mobilitaCatZtl: 
			// The session's stored day is set to 0 before notifying, so it already holds 0 when
			// the ZTL action is handled.
			MobilitaSession.getInstance().setLastDaySelected(0);
			notifyAction(FlowManager.SELECT_MOBILITA_ZTL);
			break;
			
		case R.id.mobilitaCatPercorsi: 
			notifyAction(FlowManager.SELECT_MOBILITA_PERCORSI);
			break;
			
		// Clicks from any other view are ignored.
		default: break;
			
		}
		
	}

	@Override
	public void setListener(FlowManager.UIActionListener listener) {
		this.itemSelectionListener = listener;
		
	}
	
	/**
	 * Without a listener the action is lost; it is only logged.
	 */
	protected void notifyAction(String action){
		
		if(itemSelectionListener != null){
			itemSelectionListener.notifyUIAction(action);
		}
		else{
			Logger.error(TAG, "Nessun listener impostato");
		}
	}
}
