/*
 * Shows a horizontal row of category radio buttons above a paged vertical list of RSS items, while
 * subclasses supply the item parser, session, category URL, adapter and layout. When the activity
 * is created, a ThreadCategory parses the category XML and reports to NewsHandler, which sets
 * parsingOk and builds the buttons through setupCategory. setupCategory then posts SUCCESS to
 * handlerNews, whose setupNews either shows the parser's feed or starts loadNews, and loadNews in
 * turn reports back to handlerNews. Both handlers dismiss the shared dialog pd, so every load
 * creates pd before its thread starts. Selecting an item stores the list, title and position in
 * the session and notifies the listener.
 */
package it.matrix.comunediroma.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import it.matrix.comunediroma.MainActivity;
import it.matrix.comunediroma.R;
import it.matrix.comunediroma.flow.FlowManager;
import it.matrix.comunediroma.reader.CategoryRSS;
import it.matrix.comunediroma.reader.RSSFeed;
import it.matrix.comunediroma.reader.RSSItem;
import it.matrix.comunediroma.reader.parser.GeneralParser;
import it.matrix.comunediroma.reader.parser.NewsRSSXmlParser;
import it.matrix.comunediroma.reader.parser.ParserException;
import it.matrix.comunediroma.session.ItemSession;
import it.matrix.comunediroma.thread.ThreadCategory;
import it.matrix.comunediroma.utility.Logger;
import it.matrix.comunediroma.utility.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Description:
 * Il fragment per la gestione della parte a lista. 
 * Supporta tutti i casi in cui ci sia necessario avere un carosello orizzontale di voci e una lista verticale
 *
 */
public abstract class ItemListFragment extends Fragment implements FlowManager.UIPage  {

	/**
	 * tag per la gestione del LOG
	 */
	protected String LOG_TAG = getClass().getSimpleName();
	
	/**
	 * Listener invocato quando si esegue la selezione di un item della lista
	 */
	public interface ItemSelectionListener {
		void onItemSelection(List<RSSItem> list, String categoryName, int position);
	}
	/**
	 * Parser utilizzato per il carosello orizzontale
	 */
	protected NewsRSSXmlParser parserCategory = null;
	
	/**
	 * Parser utilizzato per la lista verticale
	 */
	protected GeneralParser parserNewsRss = null;
	
	/**
	 * Set through setListener; while it is null, notifyAction only logs an error.
	 */
	protected FlowManager.UIActionListener itemSelectionListener;
	
	/**
	 * Receives ThreadCategory results; only a SUCCESS message whose data holds a "Category" key
	 * marks the categories as parsed.
	 */
	protected Handler newsHandler = new NewsHandler();
	
	/**
	 * True once the category XML is parsed; onResume and setupLayout rebuild the buttons only when
	 * it is set, and both category-load paths reset it before starting their thread.
	 */
	protected boolean parsingOk = false;
	
	protected MainActivity mainActivity;
	
	/**
	 * Each load replaces this dialog, and both handlers dismiss whichever instance is current when
	 * their message arrives.
	 */
	protected ProgressDialog pd = null;
	
	protected String urlFirstCategorySelected = null;
	
	protected String titleFirstCategorySelected = null;
	
	protected String urlCategorySelected = null;
	
	protected String titleCategorySelected = null;
	
	protected boolean firstCategory;
	
	protected int scrollingLen = 0;
	
	/**
	 * Exclusive end of the shown prefix of listItem, raised by PAGE_SIZE per "more" click and
	 * clamped to the list size; with 25 items and a PAGE_SIZE of 10 it goes 10, 20, 25, and the
	 * footer goes away at 25.
	 */
	protected int endItem = Utils.PAGE_SIZE;
	
	protected int startItem = 0;
	
	/**
	 * Static, so one list is shared by every instance of every subclass; it holds the full feed
	 * while listItemView holds the shown part.
	 */
	public static ArrayList<RSSItem> listItem;
	
	/**
	 * Backing list of the adapter; managePagination refills it in place so notifyDataSetChanged
	 * sees the change, and loadNews swaps in a new list before setupNews builds a new adapter.
	 */
	protected ArrayList<RSSItem> listItemView = new ArrayList<RSSItem>();
	
	protected RSSFeed feedNewsTicker = null;
	
	protected RSSFeed feedNews = null;
	
	protected BaseAdapter adapter;
	
	protected View fragmentView;
	
	protected HorizontalScrollView horizontalScroll;
	
	protected int lastScrollPosition = 0;
	
	/**
	 * The button that centeringRadioButton scrolls to.
	 */
	protected RadioButton lastRadioSelected = null;
	
	protected View footerView;
	
	protected ListView list;
	
	protected Button more;
	
	protected ImageView noData;
	
	protected ViewGroup noDataView;

	protected Button btnReload;
	
	/**
	 * Handler che riceve l'esito del caricamento della lista verticale
	 */
	protected Handler handlerNews = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Logger.verbose(LOG_TAG, "PD dismissata (error): " + pd);
			// Dismissed before branching so the spinner closes on success and on error alike.
			pd.dismiss();
			if (msg.arg1 == Utils.SUCCESS) {
				if (isVisible()) {
					setupNews();
					showNoData(false);
				}
			} else {
				Context ctx = getActivity();
				if (ctx != null && isVisible())
					Utils.showToastShort(ctx, ctx.getString(R.string.error_laoding_items));
				showNoData(true);
			}
		}
	};
	
	@Override
	public void onAttach(Activity activity) {
		Logger.verbose(LOG_TAG, "onAttach()");
		super.onAttach(activity);
		mainActivity = (MainActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.verbose(LOG_TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		// Parsers live as long as the fragment, not its view, so parsed categories survive
		// onDestroyView and can be redrawn in onResume.
		parserCategory = new NewsRSSXmlParser(getActivity()); 
		parserNewsRss = getItemParser();
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.verbose(LOG_TAG, "onCreateView()");
        super.onCreateView(inflater, container, savedInstanceState);
        
        // Inflated without a parent; setupNews and managePagination attach it to the list only
        // while more items remain.
        footerView = inflater.inflate(R.layout.layout_footerview, null, false);
        fragmentView = inflater.inflate(getFragmentLayoutURL(), container, false);
		horizontalScroll = (HorizontalScrollView) fragmentView.findViewById(R.id.horizontalScrollViewCategory);
		list = (ListView) fragmentView.findViewById(R.id.listRssItem);
		more = (Button)footerView.findViewById(R.id.moreButton);
		more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				managePagination(true);				
			}
		});
		
		
		
		noData = (ImageView) fragmentView.findViewById(R.id.imageViewNoData);
		noDataView =  (ViewGroup) fragmentView.findViewById(R.id.no_data_viewgroup);
		btnReload = (Button) fragmentView.findViewById(R.id.reload);
		btnReload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Repeats the category load of onActivityCreated, for use from the no-data view.
				parsingOk = false;
				pd = ProgressDialog.show(mainActivity, "", "Caricamento ...", true);
		        Logger.verbose(LOG_TAG, "PD CREATA: " + pd);
				ThreadCategory thrCategory = new ThreadCategory(newsHandler, 
						parserCategory,
						getCategoryXMLURL());
				thrCategory.start();
			}
		});
		
		return fragmentView;
    }
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Logger.verbose(LOG_TAG, "onActivityCreated()");
		super.onActivityCreated(savedInstanceState);
		// Categories load only when online and no item has been selected yet. manageItemSelection
		// sets the category name and onDestroy clears it. Offline, the no-data view offers reload.
		if (mainActivity.isOnline() && getSession().getCategoryName() == null) {
			parsingOk = false;
			pd = ProgressDialog.show(mainActivity, "", "Caricamento ...", true);
	        Logger.verbose(LOG_TAG, "PD CREATA: " + pd);
			ThreadCategory thrCategory = new ThreadCategory(newsHandler, 
					parserCategory,
					getCategoryXMLURL());
			thrCategory.start();
		} else if (getSession().getCategoryName() == null) {
			showNoData(true);
		}
	}
	
	
    @Override
    public void onPause() {
        super.onPause();
        lastScrollPosition = horizontalScroll.getScrollX();
    }

    @Override
    public void onResume() {
        super.onResume();
		Logger.verbose(LOG_TAG, "onResume()");
		// Rebuilding the buttons also posts SUCCESS to handlerNews, which redraws the list from
		// the parser's current feed.
		if (parsingOk)
			setupCategory();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	Logger.verbose(LOG_TAG, "onConfigurationChanged()");
    	super.onConfigurationChanged(newConfig);
    	setupLayout();
    }
    
    @Override
    public void onDestroyView() {
    	Logger.verbose(LOG_TAG, "onDestroyView()");
    	super.onDestroyView();
    	// The fragment can outlive its view, so view references are dropped and the dialog is
    	// dismissed along with the window it belongs to.
    	footerView = null;
    	fragmentView = null;
    	list = null;
    	more = null;
    	noData = null;
    	if (pd != null)
    		pd.dismiss();
    }
    
    @Override
    public void onDestroy() {
    	Logger.verbose(LOG_TAG, "onDestroy()");
    	// Clearing the session, including its category name, lets the next instance load
    	// categories again in onActivityCreated.
    	getSession().clear();
    	super.onDestroy();
    }
    
    @Override
    public void onDetach() {
    	Logger.verbose(LOG_TAG, "onDetach()");
    	super.onDetach();
    	mainActivity = null;
    }
	
	public void setupLayout() {
		Logger.verbose(LOG_TAG, "setupLayout");
		if (parsingOk)
			setupCategory();
	}


	
	protected  void setupCategory() {
		Logger.verbose(LOG_TAG, "setupCategory");
		// Each call rebuilds every button from scratch; removeAllViews keeps resumes and
		// configuration changes from adding duplicates.
		ArrayList<CategoryRSS> categoryList = parserCategory.getCategoryList();
		RadioGroup group = (RadioGroup) fragmentView.findViewById(R.id.radioGroupCategory);
		group.removeAllViews();
		final Iterator<CategoryRSS> iterator = categoryList.iterator();
		// The checked button is the one named like the session's last viewed category, or the
		// first category when none is stored; with A, B, C and nothing stored A is checked, and
		// with B stored B is checked.
		String lastCategory = getSession().getLastCategoryViewed();
		Logger.verbose(LOG_TAG, "setupCategory - lastCategory = " + lastCategory);
		firstCategory = false;
		while (iterator.hasNext()) {
			final CategoryRSS category = iterator.next();
			if (!firstCategory) {
				if (lastCategory == null)
					lastCategory = category.getName();
				// At this point these still hold the selection from the previous build, or null on
				// the first one.
				urlFirstCategorySelected = urlCategorySelected;
				titleFirstCategorySelected = titleCategorySelected;
				firstCategory = true;
			}
			
			RadioButton rb  = new RadioButton(mainActivity);
			rb.setButtonDrawable(R.drawable.radiobutton);
			rb.setBackgroundResource(R.drawable.radio_squared);
			rb.setTextColor(getResources().getColor(R.color.radio_text_color));
			rb.setText(category.getName());
			// The tag carries the feed URL that the click listener reads back.
			rb.setTag(category.getUrl());
			rb.setPadding(5, 0, 5, 0);
			RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
			lp.setMargins(10, 0, 10, 0);
			rb.setLayoutParams(lp);
			rb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RadioButton radio = (RadioButton) v;
					// A click records the category, loads its items, stores it as last viewed and
					// scrolls its button fully into view.
					urlCategorySelected = (String) v.getTag();
					titleCategorySelected = (String) radio.getText();
					loadNews(titleCategorySelected);
					getSession().setLastCategoryViewed(titleCategorySelected);
					lastRadioSelected = radio;
					setHorizontalScrollPosition(radio);
				}
			});
			group.addView(rb);
			// A match also sets urlCategorySelected, which loadNews reads when setupNews finds no
			// parsed feed yet.
			if (lastCategory != null && lastCategory.equals(category.getName())) {
				Logger.verbose(LOG_TAG, "selected - " + category);
	            rb.setChecked(true);
	            // The button to centre on is this one; the earlier one was removed above.
	            lastRadioSelected = rb;
	            urlCategorySelected = category.getUrl();
	            titleCategorySelected = category.getName();
	            getSession().setLastCategoryViewed(titleCategorySelected);
			}	
		}
		// Sends control to handlerNews and then setupNews; that handler dismisses pd first, so pd
		// has to exist by the time this runs.
		Message msg = handlerNews.obtainMessage();
		msg.arg1 = Utils.SUCCESS;
		handlerNews.sendMessage(msg);
		
		// Centring is posted to the scroll view so it runs after layout has given the buttons
		// their positions.
		centeringRadioButton();
	}
	
	private void centeringRadioButton() {
		if (lastRadioSelected != null) {
			horizontalScroll.post(new Runnable() {
			    @Override
			    public void run() {
			       // Button centre minus half the scroll width: a button spanning 300 to 400 in a
			       // 200-wide scroll gives 350 - 100 = 250.
			       int offsetX = (lastRadioSelected.getLeft() + lastRadioSelected.getRight()) / 2 - horizontalScroll.getWidth() / 2;
			       horizontalScroll.scrollTo(offsetX, 0);
			    }
		   });
		}
	}
	
	
	
	/**
	 * Scrolls only when the button is cut off: past the right edge it scrolls by the overflow plus
	 * a margin, and before the left edge it scrolls to the button's left.
	 */
	protected void setHorizontalScrollPosition(RadioButton radio) {
		int radioWidth = radio.getWidth();
		int hzLenght = horizontalScroll.getWidth();
		int actualScroll = horizontalScroll.getScrollX();
		int[] location = new int[2];
		radio.getLocationOnScreen(location);
		int inizioButton = location[0];
		// The button's screen x plus its width is compared with the scroll width; starting at 420
		// with width 100 in a 480-wide scroll, diff is 40.
		if ((inizioButton + radioWidth) > hzLenght) {
			int fineButton = inizioButton + radioWidth;
			int diff = fineButton - hzLenght;
			int moreScroll = 10;
			// The 10-unit margin is scaled by densityDpi / DENSITY_DEFAULT (160) using integer
			// division, so 320 dpi gives 20 px and 240 dpi gives 10 px.
			int moreScrollInPx = moreScroll * (mainActivity.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
			horizontalScroll.scrollTo(actualScroll + diff + moreScrollInPx, 0);
		} else if (inizioButton < 0) {
			horizontalScroll.scrollTo(radio.getLeft(), 0);
		}
	}
	
	protected void loadNews(final String news) {
		Logger.verbose(LOG_TAG, "loadNews - news = " + news);
		// Paging restarts at the first page for each load; when offline nothing is fetched and no
		// dialog is shown.
		listItemView = new ArrayList<RSSItem>();
		startItem = 0;
		endItem = Utils.PAGE_SIZE;
        if (mainActivity.isOnline()) {
		
			pd = ProgressDialog.show(mainActivity, "", "Caricamento " + news + " ...", true);
			
			// passo staccato alla UI
			Thread threadLoadNews = new Thread(new Runnable() {
				@Override
				public void run() {
					Logger.verbose(LOG_TAG, "loadNews - urlCategorySelected = " + urlCategorySelected);
					try {
						// urlCategorySelected is read when the thread runs, not when loadNews is
						// called.
						parserNewsRss.parsingFeed(urlCategorySelected);
						notifyMessage(Utils.SUCCESS, "");
					} catch (ParserException e) {
						Logger.error(LOG_TAG, "Errore nel parsine della lista", e);
						notifyMessage(Utils.ERROR, e.getMessage());
					}
				}
				
				// Notifica l'esito al thread della UI
				private void notifyMessage(int esito, String message) {
					Message msg = handlerNews.obtainMessage();
					msg.arg1 = esito;
					Bundle bundle = new Bundle();
					// String concatenation turns a null exception message into the text "null".
					bundle.putString("NewsRss", "" + message);
					msg.setData(bundle);
					handlerNews.sendMessage(msg);
				}
				
			});
			threadLoadNews.start();
        }
	}
	
	protected void showNoData(boolean visible) {
		if (visible)
			noDataView.setVisibility(View.VISIBLE);
		else
			noDataView.setVisibility(View.GONE);
			
	}
	
	protected void setupNews() {
		// Makes sure the footer is there before the feed is shown; an empty feed or the last page
		// removes it again.
		if (list.getFooterViewsCount() == 0) {
			list.addFooterView(footerView);
		}
		Logger.verbose(LOG_TAG, "setupNews");
		feedNews = parserNewsRss.getRssFeed();
		if (feedNews == null) {
			loadNews(titleCategorySelected);
		} else {
			Logger.verbose(LOG_TAG, "feedNews != null");
			listItem = feedNews.getList();
			Logger.verbose(LOG_TAG, "listItem = " + listItem);
			// An empty feed gets an adapter over the empty list, no footer and the placeholder
			// image.
			if (listItem.size() == 0) {
				adapter = getItemAdapter(getActivity(), listItem);
				list.setAdapter(adapter);
				list.removeFooterView(footerView);
				noData.setBackgroundResource(R.drawable.nodata_placeholder);
			}
			else {
				noData.setBackgroundDrawable(null);
				// Adapter che gestisce la lista
				adapter = getItemAdapter(mainActivity, listItemView);
				list.setAdapter(adapter);
				managePagination(false);
				
				
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						// Clicked positions index the full list, which is valid because the shown
						// list is a prefix of it.
						listItem = feedNews.getList();
						manageItemSelection(listItem, feedNews.getTitle(), position);
					}
				});
			}
		}
	}
	
	private void managePagination(final boolean updatePage) {
		if (updatePage)
			endItem = endItem + Utils.PAGE_SIZE;
		// Clamping keeps subList within bounds when the last page is shorter than PAGE_SIZE.
		if (endItem >= listItem.size()) {
			endItem = listItem.size();					
		}		
		listItemView.clear();
		listItemView.addAll(listItem.subList(0, endItem));			
		if (endItem < listItem.size()) {
			if (list.getFooterViewsCount() == 0) {
				list.addFooterView(footerView);
			}
		} else {
			if (list.getFooterViewsCount() != 0) {
				list.removeFooterView(footerView);
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	
	public void refresh() {
		loadNews(titleCategorySelected);
	}
	
	@Override
	public void setListener(FlowManager.UIActionListener listener) {
		itemSelectionListener = listener;
	}
	
	/**
	 * Stores the list, feed title and position in the session before notifying; the stored name
	 * also makes onActivityCreated skip reloading categories.
	 */
	protected void manageItemSelection(List<RSSItem> itemList, String categoryName, int position) {
		getSession().setListNews(itemList);
		getSession().setCategoryName(categoryName);
		getSession().setPosition(position);
		notifyAction(FlowManager.SELECT_ITEM_ACTION);
	}
	
	protected void notifyAction(String action) {
		if (itemSelectionListener != null) {
			itemSelectionListener.notifyUIAction(action);
		} else {
			Logger.error(LOG_TAG, "Nessun listener impostato");
		}
	}


	

	/**
	 * Receives the category-load outcome; on error it shows a toast only while visible, but always
	 * shows the no-data view.
	 */
	protected class NewsHandler extends Handler {
	
		@Override
		public void handleMessage(Message msg) {
			Logger.verbose(LOG_TAG, "PD dismissata: " + pd);
			pd.dismiss();
			// caso esito senza errori
			if (msg.arg1 == Utils.SUCCESS) {
				if (msg.getData().containsKey("Category")) {
					parsingOk = true;
					if (isVisible()) {
						setupLayout();
						showNoData(false);
					}
				}
				
			} else {
				Context ctx = getActivity();
				if (ctx != null && isVisible())
					Utils.showToastShort(ctx, ctx.getString(R.string.error_laoding_categories));
				showNoData(true);
			}
		}

		
	}
	
	/**
	 * Called from onCreate, before any view exists.
	 */
	protected abstract GeneralParser getItemParser();
	
	protected abstract ItemSession getSession();
	protected abstract String getCategoryXMLURL();
	
	/**
	 * Called with the empty full list for an empty feed, and with the paged list otherwise.
	 */
	protected abstract BaseAdapter getItemAdapter(Context context, List<RSSItem> list);
	
	protected abstract int getFragmentLayoutURL();
}
