/*
 * Drives navigation between tabbed pages from a fixed table of rules. Each page registered with
 * addPage gets a listener that reports its actions. manageAction looks up the page and action pair
 * in flowRules, optionally pushes the source page on backStack, and switches the tab manager to
 * the target. back pops that stack to return, and selectPage changes tabs through calls that keep
 * the stack.
 */
package it.matrix.comunediroma.flow;

import it.matrix.comunediroma.MainActivity;
import it.matrix.comunediroma.utility.Logger;

import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.Stack;

public class FlowManager {
	public static final String CICEROMA_LUOGO_PAGE = "CiceromaLuogo";
	public static final String CICEROMA_PAGE = "Ciceroma";
	public static final String CICEROMA_PERCORSI_PAGE = "CiceromaPercorsi";
	public static final String CICEROMA_TAPPE_PAGE = "CiceromaTappe";
	
	public static final String MOBILITA_BIKE_PAGE = "MobilitaBikeSharing";
	public static final String MOBILITA_PAGE = "Mobilita";
	public static final String MOBILITA_PERCORSI_PAGE = "MobilitaPercorsi";
	public static final String MOBILITA_PERCORSI_TRATTE_PAGE = "MobilitaPercorsiTratte";
	public static final String MOBILITA_ZTL_GIORNO_PAGE = "MobilitaGiornoZtl";
	public static final String MOBILITA_ZTL_PAGE = "MobilitaZtl";
	
	public static final String SELECT_MOBILITA_BIKE = "SelectMobilitaBike";
	public static final String SELECT_MOBILITA_PERCORSI = "SelectMobilitaPercorsi";
	public static final String SELECT_MOBILITA_ZTL = "SelectMobilitaZtl";
	
	public static String NEWS_LIST_PAGE = "NewsList";
	public static String NEWS_DETAILS_PAGE = "NewsDetails";
	public static String EVENTI_LIST_PAGE = "EventiList";
	public static String EVENTI_DETAILS_PAGE = "EventiDetails",
			UTILITA_CATEGORIE_PAGE = "UtilitaCategorie", UTILITA_LIST_PAGE = "UtilitaList",
			UTILITA_DETAIL_PAGE = "UtilitaDetail";
	
	public static String MAP_PAGE = "Map";
	public static String MAP_UTILITA_MULTI_PIN_PAGE = "MapUtilitaMultiPin";
	public static String MAP_MOBILITA_MULTI_PIN_PAGE = "MapMobilitaMultiPin";
	public static String MAP_CICEROMA_MULTI_PIN_PAGE = "MapCiceromaMultiPin";
	
	public static String SELECT_ITEM_ACTION = "Select";
	public static String SHOW_MAP_ACTION = "ShowMap";
	public static String SHOW_ELENCO_ACTION = "ShowElenco";
	
	private String LOG_TAG = this.getClass().getSimpleName();
	/**
	 * Names of pages to return to, pushed by manageAction and popped by back. Only the source page
	 * of a transition is ever pushed, never its target.
	 */
	private Stack<String> backStack;
	/**
	 * Keyed by page and action. Lookups use freshly built keys, so they depend on
	 * UIPageInteraction's value equality.
	 */
	private HashMap<UIPageInteraction, UIPageTransaction> flowRules;
	private MainActivity.TabManager tabManager;
	
	public FlowManager(MainActivity.TabManager tabManager) {
		this.tabManager = tabManager;
		
		backStack = new Stack<String>();
		initFlow();
	}
	
	/**
	 * Pairs marked false switch pages without pushing, so toggling between a list and its map does
	 * not grow the stack. For example, Select on UtilitaCategorie pushes UtilitaCategorie and
	 * shows UtilitaList. ShowMap and then ShowElenco move to the map and back with no pushes, and
	 * back then pops UtilitaCategorie. The capacity 2 is only a starting size. A repeated pair
	 * would replace the earlier rule.
	 */
	private void initFlow() {
		flowRules = new HashMap<FlowManager.UIPageInteraction,
				FlowManager.UIPageTransaction>(2);
		
		flowRules.put(new UIPageInteraction(NEWS_LIST_PAGE, SELECT_ITEM_ACTION),
				new UIPageTransaction(NEWS_DETAILS_PAGE));
		flowRules.put(new UIPageInteraction(EVENTI_LIST_PAGE, SELECT_ITEM_ACTION),
				new UIPageTransaction(EVENTI_DETAILS_PAGE));
		flowRules.put(new UIPageInteraction(EVENTI_DETAILS_PAGE, SHOW_MAP_ACTION),
				new UIPageTransaction(MAP_PAGE));
		
		flowRules.put(new UIPageInteraction(UTILITA_CATEGORIE_PAGE, SELECT_ITEM_ACTION),
				new UIPageTransaction(UTILITA_LIST_PAGE));
		flowRules.put(new UIPageInteraction(UTILITA_LIST_PAGE, SELECT_ITEM_ACTION),
				new UIPageTransaction(UTILITA_DETAIL_PAGE));
		
		flowRules.put(new UIPageInteraction(UTILITA_LIST_PAGE, SHOW_MAP_ACTION),
				new UIPageTransaction(MAP_UTILITA_MULTI_PIN_PAGE, false));
		flowRules.put(new UIPageInteraction(MAP_UTILITA_MULTI_PIN_PAGE, SELECT_ITEM_ACTION),
				new UIPageTransaction(UTILITA_DETAIL_PAGE));
		flowRules.put(new UIPageInteraction(MAP_UTILITA_MULTI_PIN_PAGE, SHOW_ELENCO_ACTION),
				new UIPageTransaction(UTILITA_LIST_PAGE, false));
		flowRules.put(new UIPageInteraction(UTILITA_DETAIL_PAGE, SHOW_MAP_ACTION),
				new UIPageTransaction(MAP_PAGE));
		
		flowRules.put(new UIPageInteraction(CICEROMA_PAGE, SELECT_ITEM_ACTION),
				new UIPageTransaction(CICEROMA_PERCORSI_PAGE));
		
		flowRules.put(new UIPageInteraction(CICEROMA_PERCORSI_PAGE, SELECT_ITEM_ACTION),
				new UIPageTransaction(CICEROMA_TAPPE_PAGE));
		
		flowRules.put(new UIPageInteraction(CICEROMA_TAPPE_PAGE, SELECT_ITEM_ACTION),
				new UIPageTransaction(CICEROMA_LUOGO_PAGE));
		
		flowRules.put(new UIPageInteraction(CICEROMA_LUOGO_PAGE, SHOW_MAP_ACTION),
				new UIPageTransaction(MAP_PAGE));
		
		flowRules.put(new UIPageInteraction(MOBILITA_PAGE, SELECT_MOBILITA_BIKE),
				new UIPageTransaction(MOBILITA_BIKE_PAGE));
	
		flowRules.put(new UIPageInteraction(MOBILITA_PAGE, SELECT_MOBILITA_ZTL),
				new UIPageTransaction(MOBILITA_ZTL_PAGE));
	
		flowRules.put(new UIPageInteraction(MOBILITA_PAGE, SELECT_MOBILITA_PERCORSI),
				new UIPageTransaction(MOBILITA_PERCORSI_PAGE));
	
		flowRules.put(new UIPageInteraction(MOBILITA_PERCORSI_PAGE, SELECT_ITEM_ACTION),
				new UIPageTransaction(MOBILITA_PERCORSI_TRATTE_PAGE));
	
		flowRules.put(new UIPageInteraction(MOBILITA_BIKE_PAGE, SHOW_MAP_ACTION),
				new UIPageTransaction(MAP_MOBILITA_MULTI_PIN_PAGE, false));
	
		flowRules.put(new UIPageInteraction(MAP_MOBILITA_MULTI_PIN_PAGE, SHOW_ELENCO_ACTION),
				new UIPageTransaction(MOBILITA_BIKE_PAGE, false));
		
		flowRules.put(new UIPageInteraction(CICEROMA_TAPPE_PAGE, SHOW_MAP_ACTION),
				new UIPageTransaction(MAP_CICEROMA_MULTI_PIN_PAGE, false));
	
		flowRules.put(new UIPageInteraction(MAP_CICEROMA_MULTI_PIN_PAGE, SHOW_ELENCO_ACTION),
				new UIPageTransaction(CICEROMA_TAPPE_PAGE, false));
		flowRules.put(new UIPageInteraction(MAP_CICEROMA_MULTI_PIN_PAGE, SELECT_ITEM_ACTION),
				new UIPageTransaction(CICEROMA_LUOGO_PAGE));
		
		flowRules.put(new UIPageInteraction(MOBILITA_ZTL_PAGE, SELECT_ITEM_ACTION), new
				UIPageTransaction(MOBILITA_ZTL_GIORNO_PAGE));
	}
	
	/**
	 * Implemented by the listener that addPage installs. A page calls it with one of the action
	 * names to request a transition.
	 */
	public static interface UIActionListener {
		void notifyUIAction(String action);
	}
	
	/**
	 * Pages expose only this hook, so any navigation they cause goes through the listener set
	 * here.
	 */
	public static interface UIPage {
		void setListener(UIActionListener listener);
	}
	
	/**
	 * Lookup key for a rule. hashCode and equals compare the owning FlowManager, the action and
	 * the page name by value and are null-safe, so two keys built from equal strings match.
	 */
	private class UIPageInteraction {
		private String pageName;
		private String action;
		
		public UIPageInteraction(String pageName, String action) {
			this.pageName = pageName;
			this.action = action;
		}

		@Override
		public String toString() {
			return "UIPageInteraction ["
					+ "[" + super.toString() + "]pageName=" + pageName + ", action="
					+ action + "]";
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// Including the owning FlowManager means a key built by another manager instance never
			// matches rules in this one.
			result = prime * result + getOuterType().hashCode();
			result = prime * result
					+ ((action == null) ? 0 : action.hashCode());
			result = prime * result
					+ ((pageName != null) ? pageName.hashCode() : 0);
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			
			if (getClass() != obj.getClass())
				return false;
			
			UIPageInteraction other = (UIPageInteraction) obj;
			if (!getOuterType().equals(other.getOuterType()))
				return false;
			
			if (action == null) {
				if (other.action != null)
					return false;
			} else if (!action.equals(other.action))
				return false;
			
			if (pageName == null) {
				if (other.pageName != null)
					return false;
			} else if (!pageName.equals(other.pageName))
				return false;
			
			return true;
		}

		private FlowManager getOuterType() {
			return FlowManager.this;
		}
	}
	
	/**
	 * Target of a rule: the page to show, and whether the source page is pushed so that back can
	 * return to it.
	 */
	private class UIPageTransaction {
		String pageName;
		boolean addPageToBackStack;
		
		public UIPageTransaction(String pageName, boolean addPageToBackStack) {
			this.pageName = pageName;
			this.addPageToBackStack = addPageToBackStack;
		}
		
		/**
		 * By default a rule pushes the source page.
		 */
		public UIPageTransaction(String pageName) {
			this(pageName, true);
		}

		@Override
		public String toString() {
			return "UIPageTransaction ["
					+ "[" + super.toString() + "]pageName=" + pageName
					+ ", addPageToBackStack="
					+ addPageToBackStack + "]";
		}
	}
	
	/**
	 * An unknown page and action pair, or a rule with no target, does nothing. Pages can therefore
	 * report actions the table does not handle. Example: Select on NewsList pushes NewsList and
	 * shows NewsDetails.
	 */
	private void manageAction(String page, String action) {
		Logger.verbose(LOG_TAG, "manageAction() - page = " + page + ", action = " + action);
		
		UIPageTransaction pageToGo = flowRules.get(new UIPageInteraction(page, action));
		Logger.verbose(LOG_TAG, "manageAction() - pageToGo = " + pageToGo);
		if (pageToGo != null && pageToGo.pageName != null) {
			if (pageToGo.addPageToBackStack)
				backStack.add(page);			
			
			selectPage(pageToGo.pageName);
		}
	}

	/**
	 * The listener captures pageName, so actions are resolved against the name given here rather
	 * than against the page object.
	 */
	public void addPage(final String pageName, UIPage page) {
		Logger.verbose(LOG_TAG, "addPage() - pageName = " + pageName + ", page = " + page);
		
		page.setListener(new UIActionListener() {
			
			@Override
			public void notifyUIAction(String action) {
				manageAction(pageName, action);
			}
		});
	}
	
	/**
	 * Returns true when a page was popped and shown, and false when the stack is empty, leaving
	 * the caller to handle back itself.
	 */
	public boolean back() {
		boolean result = false;
		
		try {
			Logger.verbose(LOG_TAG, "back() - backStack = " + backStack);
			
			// Stack.pop throws EmptyStackException on an empty stack, which the catch turns into a
			// false result.
			String prevPage = backStack.pop();
			
			Logger.verbose(LOG_TAG, "back() - prevPage = " + prevPage);
			Logger.verbose(LOG_TAG, "back() - backStack = " + backStack);
			
			selectPage(prevPage);
			
			result = true;
		} catch (EmptyStackException e) {
			// empty stack
		}
		
		return result;
	}
	
	/**
	 * Drops every return point. back then returns false until manageAction pushes again.
	 */
	public void clearBackStack() {
		backStack.clear();
	}

	/**
	 * Hidden tabs are switched directly through onTabChangedWithoutClearBackStack. Visible tabs go
	 * through selectTab first, and the same direct call follows when it returns false.
	 */
	private void selectPage(String pageName) {
		MainActivity.TabManager.TabInfo tabInfo = tabManager.mTabs.get(pageName);
		
		if (!tabInfo.isVisible()) {
			tabManager.onTabChangedWithoutClearBackStack(pageName);
		} else {
			if (!tabManager.selectTab(pageName)) {
				// the tab is already selected, call directly (tabChanged is not called)
				tabManager.onTabChangedWithoutClearBackStack(pageName);
			}
		}
	}
	
	
}
