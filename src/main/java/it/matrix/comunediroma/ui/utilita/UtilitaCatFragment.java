/*
 * Category screen of the utility section: loads the category feed with UtilitaXmlParser as soon as
 * the activity exists and shows it through UtilitaCategorieAdapter. On a tap it stores the chosen
 * category in UtilitaSession before asking the flow to select an item. It adds no footer, no
 * post-processing and no extra layout work to the base flow.
 */
package it.matrix.comunediroma.ui.utilita;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import it.matrix.comunediroma.R;
import it.matrix.comunediroma.adapter.UtilitaCategorieAdapter;
import it.matrix.comunediroma.flow.FlowManager;
import it.matrix.comunediroma.reader.UtilitaItem;
import it.matrix.comunediroma.reader.parser.UtilitaXmlParser;
import it.matrix.comunediroma.session.UtilitaSession;
import it.matrix.comunediroma.utility.Logger;

import java.util.List;

public class UtilitaCatFragment extends UtilitaBaseFragment {
	

	@Override
	protected UtilitaXmlParser getItemParser() {
		return new UtilitaXmlParser(getActivity());
	}

	@Override
	protected BaseAdapter getItemAdapter(Context context, List<UtilitaItem> itemList) {
		return new UtilitaCategorieAdapter(context, itemList);				
	}

	@Override
	protected String getDataXmlUrl() {
		return getString(R.string.urlCategorieUtilita);
	}
	

	@Override
	public void onActivityCreated (Bundle pSavedInstanceState) {
		// Loading starts here rather than in onResume, so coming back to the screen through
		// onResume does not reload it.
		Logger.debug(TAG, "onActivityCreated");
		super.onActivityCreated(pSavedInstanceState);
		startThread();							
	}
	
	@Override
	protected int getLayoutXmlId() {
		return R.layout.utilita_main_layout;
	}
	

	@Override
	public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
		// super must run first: it inflates the layout and assigns listView, which the click
		// listener is then attached to.
		super.onCreateView(pInflater, pContainer, pSavedInstanceState);		
		listView.setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(
							AdapterView<?> pAdapter, View pView, int pPosition,
							long pId) {
						// With no footer, the tapped position maps straight onto dataList.
						UtilitaItem categoryItem = dataList.get(pPosition);	
						
						// The detail list URL appends the category id as a query parameter: a
						// getUrl of A and a getId of 7 give A?id=7.
						manageItemSelection(categoryItem.getName(), categoryItem.getUrl()+"?id="+categoryItem.getId());					            
						
						
					}
				}				
		);
		
		return fragmentView;
	}

	@Override
	protected Runnable getDataProcessRunnable() { return null;}
	
	

	

	@Override
	protected Handler getDataHandler() {
		return new UtilitaDataHandler();
	}


	@Override
	protected void setupLayout() {}
	
	public void onResume() {
		super.onResume();
	}



	protected void manageItemSelection(String name, String url){		
		
		Logger.debug(this.getClass().getName(), "salvo in sessione i parametri categoria--> "+name+" "+url);
		
		// The session carries the choice to the next screen: the name, the list URL, a flag
		// requesting a fresh list load, and the selection reset to the first item.
		UtilitaSession.getInstance().setCategoryName(name);
		UtilitaSession.getInstance().setCategoryDetailListUrl(url);
		UtilitaSession.getInstance().setLoadItemList(true);
		UtilitaSession.getInstance().setSelectedItemIndex(0);		
		notifyAction(FlowManager.SELECT_ITEM_ACTION);
	}


	@Override
	protected View getListFooterView() {
		return null;
	
	}
	

}
