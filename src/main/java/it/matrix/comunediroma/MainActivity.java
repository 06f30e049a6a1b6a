/*
 * Builds the app's main screen: a TabHost whose five visible tabs and many hidden pages are each
 * one fragment keyed by a FlowManager page name. onCreate registers every page with both
 * TabManager, which swaps fragments in one container, and FlowManager, which navigates between
 * pages and gets every back press first. TabManager and FlowManager hold references to each other,
 * so the FlowManager link must be in place before any tab change runs. The activity also owns the
 * shared up and down buttons that detail pages show, dim and listen to.
 */
package it.matrix.comunediroma;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;

import it.matrix.comunediroma.flow.FlowManager;
import it.matrix.comunediroma.geolocalization.PositionManager;
import it.matrix.comunediroma.twitter.TwIntegrationManager;
import it.matrix.comunediroma.ui.EventiDetailFragment;
import it.matrix.comunediroma.ui.EventiListFragment;
import it.matrix.comunediroma.ui.NewsDetailFragment;
import it.matrix.comunediroma.ui.NewsListFragment;
import it.matrix.comunediroma.ui.ciceroma.CiceromaCategorieFragment;
import it.matrix.comunediroma.ui.ciceroma.CiceromaPercorsiFragment;
import it.matrix.comunediroma.ui.ciceroma.CiceromaTappeFragment;
import it.matrix.comunediroma.ui.ciceroma.DettaglioLuogoFragment;
import it.matrix.comunediroma.ui.mapfragment.MapFragmentMultiPinCiceroma;
import it.matrix.comunediroma.ui.mapfragment.MapFragmentMultiPinMobilita;
import it.matrix.comunediroma.ui.mapfragment.MapFragmentMultiPinUtilita;
import it.matrix.comunediroma.ui.mapfragment.MapFragmentSinglePin;
import it.matrix.comunediroma.ui.mobilita.MobilitaBikesharingFragment;
import it.matrix.comunediroma.ui.mobilita.MobilitaCategorieFragment;
import it.matrix.comunediroma.ui.mobilita.MobilitaPercorrenzaFragment;
import it.matrix.comunediroma.ui.mobilita.MobilitaPercorrenzaTratteFragment;
import it.matrix.comunediroma.ui.mobilita.MobilitaZtlFragment;
import it.matrix.comunediroma.ui.mobilita.MobilitaZtlGiornoFragment;
import it.matrix.comunediroma.ui.utilita.UtilitaCatFragment;
import it.matrix.comunediroma.ui.utilita.UtilitaDettaglioFragment;
import it.matrix.comunediroma.ui.utilita.UtilitaListFragment;
import it.matrix.comunediroma.utility.Logger;

import java.util.HashMap;

/**
 * The start: a TabHost with the five sections. Every page, shown as a tab or hidden, is one
 * fragment registered under the page name that FlowManager's rules use.
 */
public class MainActivity extends FragmentActivity {
	private String LOG_TAG = this.getClass().getSimpleName();

	/**
	 * Where the shown item sits in its list; showDetailsButtons uses it to dim the up button, the
	 * down button or both.
	 */
	public enum DETAIL_POSITION { SINGLE_ELEMENT, FIRST_POSITION, LAST_POSITION }

	private TabHost tabHost;
	private TabManager tabManager;
	private FlowManager flowManager;

	private View detailsButtonsContainer;
	private Button btnDetailsUp;
	private Button btnDetailsDown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.verbose(LOG_TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Paired with close() in onDestroy, so the position manager lives exactly as long as this
		// activity.
		PositionManager.getInstance().init(this);
		TwIntegrationManager.getInstance().setActivity(this);

		detailsButtonsContainer = findViewById(R.id.details_buttons_container);
		btnDetailsUp = (Button) findViewById(R.id.btn_details_up);
		btnDetailsDown = (Button) findViewById(R.id.btn_details_down);

		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// setup() is required before tabs can be added to a TabHost found with findViewById.
		tabHost.setup();
		tabManager = new TabManager(this, tabHost, R.id.fragmentContainer);
		flowManager = new FlowManager(tabManager);
		// The two managers refer to each other, and this link must exist before onTabChanged,
		// which calls flowManager.clearBackStack.
		tabManager.flowManager = flowManager;

		addPage(FlowManager.NEWS_LIST_PAGE, R.string.tab_news, new NewsListFragment());
		addPage(FlowManager.EVENTI_LIST_PAGE, R.string.tab_eventi, new EventiListFragment());
		addPage(FlowManager.UTILITA_CATEGORIE_PAGE, R.string.tab_utilita, new UtilitaCatFragment());
		addPage(FlowManager.CICEROMA_PAGE, R.string.tab_ciceroma, new CiceromaCategorieFragment());
		addPage(FlowManager.MOBILITA_PAGE, R.string.tab_mobilita, new MobilitaCategorieFragment());

		// Each page gets one fragment instance for the activity's life; TabManager detaches and
		// reattaches it rather than creating a new one.
		addPage(FlowManager.NEWS_DETAILS_PAGE, 0, new NewsDetailFragment());
		addPage(FlowManager.EVENTI_DETAILS_PAGE, 0, new EventiDetailFragment());
		addPage(FlowManager.MAP_PAGE, 0, new MapFragmentSinglePin());
		addPage(FlowManager.UTILITA_LIST_PAGE, 0, new UtilitaListFragment());
		addPage(FlowManager.UTILITA_DETAIL_PAGE, 0, new UtilitaDettaglioFragment());
		addPage(FlowManager.MAP_UTILITA_MULTI_PIN_PAGE, 0, new MapFragmentMultiPinUtilita());
		addPage(FlowManager.CICEROMA_PERCORSI_PAGE, 0, new CiceromaPercorsiFragment());
		addPage(FlowManager.CICEROMA_TAPPE_PAGE, 0, new CiceromaTappeFragment());
		addPage(FlowManager.CICEROMA_LUOGO_PAGE, 0, new DettaglioLuogoFragment());
		addPage(FlowManager.MAP_CICEROMA_MULTI_PIN_PAGE, 0, new MapFragmentMultiPinCiceroma());
		addPage(FlowManager.MOBILITA_BIKE_PAGE, 0, new MobilitaBikesharingFragment());
		addPage(FlowManager.MOBILITA_ZTL_PAGE, 0, new MobilitaZtlFragment());
		addPage(FlowManager.MOBILITA_ZTL_GIORNO_PAGE, 0, new MobilitaZtlGiornoFragment());
		addPage(FlowManager.MOBILITA_PERCORSI_PAGE, 0, new MobilitaPercorrenzaFragment());
		addPage(FlowManager.MOBILITA_PERCORSI_TRATTE_PAGE, 0, new MobilitaPercorrenzaTratteFragment());
		addPage(FlowManager.MAP_MOBILITA_MULTI_PIN_PAGE, 0, new MapFragmentMultiPinMobilita());

		// The listener goes on only after every page is registered; the explicit call then shows
		// the current tab's fragment, starting from an empty back stack.
		tabHost.setOnTabChangedListener(tabManager);
		tabManager.onTabChanged(tabHost.getCurrentTabTag());
	}

	/**
	 * A label makes the page a tab; 0 keeps it hidden, reached only through FlowManager.
	 */
	private void addPage(String pageName, int labelId, Fragment page) {
		if (labelId != 0) {
			// The page name doubles as the tab tag, so TabManager and FlowManager look a page up
			// with the same string.
			tabManager.addTab(tabHost.newTabSpec(pageName).setIndicator(getString(labelId)), page);
		} else {
			tabManager.addHiddenPage(pageName, page);
		}
		// Fragments that do not implement UIPage are registered with TabManager alone.
		if (page instanceof FlowManager.UIPage) {
			flowManager.addPage(pageName, (FlowManager.UIPage) page);
		}
	}

	@Override
	protected void onDestroy() {
		Logger.verbose(LOG_TAG, "onDestroy()");
		PositionManager.getInstance().close();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Only when back() returns false does the default handling run, which for this activity
		// normally finishes it.
		if (!flowManager.back()) {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_it_settings) {
			startActivity(new Intent(this, SettingsActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when no network is active, so that case reads as offline
		// instead of throwing.
		return netInfo != null && netInfo.isConnected();
	}

	// ---------- up and down buttons of the detail pages

	/**
	 * null leaves both buttons enabled; the first and the last position dim the button that
	 * would leave the list.
	 */
	public void showDetailsButtons(DETAIL_POSITION position) {
		// Both buttons are re-enabled before any is dimmed, so no state from an earlier call
		// carries over. Example: FIRST_POSITION ends with up disabled and down enabled;
		// SINGLE_ELEMENT disables both.
		detailsButtonsContainer.setVisibility(View.VISIBLE);
		enableDetailsButtons(R.id.btn_details_up);
		enableDetailsButtons(R.id.btn_details_down);
		if (position == DETAIL_POSITION.SINGLE_ELEMENT || position == DETAIL_POSITION.FIRST_POSITION) {
			disableDetailsButtons(R.id.btn_details_up);
		}
		if (position == DETAIL_POSITION.SINGLE_ELEMENT || position == DETAIL_POSITION.LAST_POSITION) {
			disableDetailsButtons(R.id.btn_details_down);
		}
	}

	public void hideDetailsButtons() {
		// GONE rather than INVISIBLE, so the container takes no layout space on pages without
		// detail navigation.
		detailsButtonsContainer.setVisibility(View.GONE);
	}

	public void enableDetailsButtons(int id) {
		Button button = (Button) findViewById(id);
		button.setEnabled(true);
		// The id picks the drawable: the up id gets the up image and any other id the bottom one,
		// so only the two detail button ids get a matching look.
		button.setBackgroundResource(id == R.id.btn_details_up ? R.drawable.button_up : R.drawable.button_bottom);
	}

	public void disableDetailsButtons(int id) {
		Button button = (Button) findViewById(id);
		button.setEnabled(false);
		button.setBackgroundResource(id == R.id.btn_details_up ? R.drawable.button_up_spento
				: R.drawable.button_bottom_spento);
	}

	/**
	 * One listener serves both buttons and must tell them apart itself, for example by the clicked
	 * view's id; each call replaces the listener on both.
	 */
	public void setListenerOnDetails(View.OnClickListener listener) {
		btnDetailsUp.setOnClickListener(listener);
		btnDetailsDown.setOnClickListener(listener);
	}

	/**
	 * Shows one page's fragment at a time in the fragment container. A tab chosen by the user
	 * clears FlowManager's back stack; FlowManager switches pages without clearing it.
	 */
	public static class TabManager implements TabHost.OnTabChangeListener {
		private final FragmentActivity activity;
		private final TabHost tabHost;
		private final int containerId;
		private FlowManager flowManager;
		/**
		 * Page whose fragment is in the container now; null until the first change.
		 */
		private TabInfo lastTab;

		/**
		 * Page name to page, for tabs and hidden pages alike; a repeated name replaces the earlier
		 * entry.
		 */
		public final HashMap<String, TabInfo> mTabs = new HashMap<String, TabInfo>();

		public static final class TabInfo {
			private final String tag;
			private final Fragment fragment;
			private final boolean visible;

			TabInfo(String tag, Fragment fragment, boolean visible) {
				this.tag = tag;
				this.fragment = fragment;
				this.visible = visible;
			}

			/** True for a page shown as a tab, false for a hidden page. */
			public boolean isVisible() {
				return visible;
			}
		}

		public TabManager(FragmentActivity activity, TabHost tabHost, int containerId) {
			this.activity = activity;
			this.tabHost = tabHost;
			this.containerId = containerId;
		}

		public void addTab(TabHost.TabSpec tabSpec, Fragment fragment) {
			// The tabs' own content stays empty: pages go to the fragment container.
			final Context context = activity;
			tabSpec.setContent(new TabHost.TabContentFactory() {
				@Override
				public View createTabContent(String tag) {
					View v = new View(context);
					v.setMinimumWidth(0);
					v.setMinimumHeight(0);
					return v;
				}
			});
			mTabs.put(tabSpec.getTag(), new TabInfo(tabSpec.getTag(), fragment, true));
			tabHost.addTab(tabSpec);
		}

		public void addHiddenPage(String pageName, Fragment fragment) {
			mTabs.put(pageName, new TabInfo(pageName, fragment, false));
		}

		/** Returns false when the tab is already the current one. */
		public boolean selectTab(String tag) {
			// When the tag differs, TabHost notifies its listener, so onTabChanged runs and the
			// back stack is cleared.
			if (tag.equals(tabHost.getCurrentTabTag())) {
				return false;
			}
			tabHost.setCurrentTabByTag(tag);
			return true;
		}

		@Override
		public void onTabChanged(String tabId) {
			// Clears even when the page stays the same, since the early return comes after this
			// call.
			flowManager.clearBackStack();
			onTabChangedWithoutClearBackStack(tabId);
		}

		public void onTabChangedWithoutClearBackStack(String tabId) {
			// tabId must be a key of mTabs; the same page as lastTab ends the call with no
			// transaction.
			TabInfo newTab = mTabs.get(tabId);
			if (lastTab == newTab) {
				return;
			}
			FragmentManager fm = activity.getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			if (lastTab != null) {
				// Detach destroys the old page's view but keeps the fragment and its state in the
				// FragmentManager, so coming back to it is an attach, not a new add.
				ft.detach(lastTab.fragment);
			}
			// A page shown before is detached and gets attached again; one never shown is added
			// under its page name as tag.
			if (newTab.fragment.isDetached()) {
				ft.attach(newTab.fragment);
			} else if (!newTab.fragment.isAdded()) {
				ft.add(containerId, newTab.fragment, newTab.tag);
			}
			lastTab = newTab;
			ft.commit();
			// Runs the commit at once, so the new page's view exists when the caller continues.
			fm.executePendingTransactions();
		}
	}
}
