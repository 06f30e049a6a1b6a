/*
 * Shows a news section: a row of category radio buttons, a paged list of the selected category's
 * feed items, and a scrolling ticker of headlines. onActivityCreated starts category and ticker
 * parses on background threads that report to NewsHandler. The category result builds the radio
 * buttons, and the selected button drives loadNews, whose worker thread parses the feed and posts
 * to handlerNews; that handler runs setupNews, which fills the list one page at a time through
 * updateListItems. Views are touched only while mainActivity is non-null. Tapping a list or ticker
 * item stores the selection in NewsSession and passes it to every registered
 * ItemSelectionListener.
 */
package it.matrix.comunediroma.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import it.matrix.comunediroma.MainActivity;
import it.matrix.comunediroma.R;
import it.matrix.comunediroma.adapter.EfficientBaseAdapter;
import it.matrix.comunediroma.reader.CategoryRSS;
import it.matrix.comunediroma.reader.RSSFeed;
import it.matrix.comunediroma.reader.RSSItem;
import it.matrix.comunediroma.reader.parser.NewsRSSXmlParser;
import it.matrix.comunediroma.reader.parser.ParserException;
import it.matrix.comunediroma.session.NewsSession;
import it.matrix.comunediroma.thread.ThreadCategory;
import it.matrix.comunediroma.thread.ThreadNewsTicker;
import it.matrix.comunediroma.utility.Logger;
import it.matrix.comunediroma.utility.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NewsFragment extends Fragment
{
	private String LOG_TAG = "NewsFragment";
	
	/**
	 * Root view inflated in onCreateView; setupCategory, setupNews and the ticker methods find
	 * their child views through it, so they need onCreateView to have run.
	 */
	private View fragmentView;

	private ListView list;
	private ImageView noData;
	
	/**
	 * Footer holding the "more" button; updateListItems and setupNews keep it on the list only
	 * while feed items remain beyond the shown ones.
	 */
	private View footerView;
	private Button more;
	
	private EfficientBaseAdapter adapter;
 	
	private MainActivity mainActivity;
	
	/**
	 * One dialog shared by the category load and loadNews; it is shown before each background load
	 * and dismissed by the handler that receives the result.
	 */
	private ProgressDialog pd;
	
	/**
	 * Total pixel width of the ticker rows, summed in setupNewsTicker; startAnimationNewsTicker
	 * uses it for both the travel distance and the duration.
	 */
	private int scrollingLen;
	
	/**
	 * Half-open window [startItem, endItem) of listItem to append on the next "more" click; both
	 * grow by one per appended item, so the window keeps its size. loadNews resets it to [0,
	 * PAGE_SIZE).
	 */
	private int endItem;
	private int startItem;
	
	//PARSE RELATED
	private NewsRSSXmlParser parserNewsTicker = null;
	private NewsRSSXmlParser parserCategory = null;
	private NewsRSSXmlParser parserNewsRss = null;
	
	//Dialog RELATED 
	private Handler newsHandler = new NewsHandler();
	/**
	 * Set once the category feed has been parsed; onResume and setupLayout rebuild the views only
	 * after that.
	 */
	private boolean parsingOk = false;
	private boolean firstCategory;
	
	
	//To SAVE STATE
	private String urlFirstCategorySelected;
	private String titleFirstCategorySelected;
	/**
	 * The selected category: loadNews's thread parses this URL, and refresh reloads by this name.
	 */
	private String urlCategorySelected;
	private String titleCategorySelected;
	/**
	 * Items handed to the adapter, filled from the start of listItem, so a list position is also
	 * the item's index in the full feed.
	 */
	private ArrayList<RSSItem> listItemView;
	private RSSFeed feedNewsTicker;
	private RSSFeed feedNews;
	
	/**
	 * Listeners told of each item selection; every access synchronizes on this list.
	 */
	private List<ItemSelectionListener> itemSelectionListeners;
	
	/**
	 * Full item list of the feed last shown; being static, it is shared by every instance of this
	 * class.
	 */
	public static ArrayList<RSSItem> listItem;
	
	//Constructor
	public NewsFragment(){
		urlFirstCategorySelected = null;
		titleFirstCategorySelected = null;
		urlCategorySelected = null;
		titleCategorySelected = null;
		firstCategory = false;
		scrollingLen=0;
		endItem = Utils.PAGE_SIZE;
		startItem=0;
		listItemView = new ArrayList<RSSItem>();
		feedNewsTicker = null;
		feedNews = null;
		itemSelectionListeners = new ArrayList<ItemSelectionListener>(2);
	}
	
	@Override
	public void onAttach(Activity activity) {
		Logger.verbose(LOG_TAG, "onAttach()");
		super.onAttach(activity);
		// The cast requires the host to be a MainActivity; the handlers test this reference to
		// know whether the fragment is still attached.
		mainActivity = (MainActivity)activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.verbose(LOG_TAG, "onCreate()");
		super.onCreate(savedInstanceState);

		// Each load has its own parser, so setupCategory, setupNews and setupNewsTicker each read
		// back a separate result.
		parserCategory = new NewsRSSXmlParser(getActivity());
		parserNewsRss = new NewsRSSXmlParser(getActivity());
		parserNewsTicker = new NewsRSSXmlParser(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.verbose(LOG_TAG, "onCreateView()");
		super.onCreateView(inflater, container, savedInstanceState);
		
		footerView = inflater.inflate(R.layout.layout_footerview, null, false);
		
		fragmentView = inflater.inflate(R.layout.news_fragment_main_layout, container, false);
		
		list = (ListView)fragmentView.findViewById(R.id.listRssItem);
		
		more=(Button)footerView.findViewById(R.id.moreButton);
    	more.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Appends the next window of the full list that setupNews stored in listItem.
				updateListItems(listItem,startItem,endItem);
			}
		});
		noData = (ImageView)fragmentView.findViewById(R.id.imageViewNoData);
		return fragmentView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Logger.verbose(LOG_TAG, "onActivityCreated()");
		super.onActivityCreated(savedInstanceState);
		
		// Loads only when online and NewsSession holds no category name; manageItemSelection
		// stores one, so after a selection this load is skipped.
		if(mainActivity.isOnline() && (NewsSession.getInstance().getCategoryName() == null)) {
			parsingOk=false;
			
			pd = ProgressDialog.show(mainActivity, "", "Caricamento CATEGORYYY...", true);
			
			Logger.verbose(LOG_TAG, getString(R.string.urlNewsCategory));
			// Both threads post to newsHandler, which tells their results apart by the key in the
			// message data.
			ThreadCategory thrCategory = new ThreadCategory(newsHandler,parserCategory,getString(R.string.urlNewsCategory));
			thrCategory.start();
			
			//------------------------Threading-------------------------//
			//NewsTicker - Outer class
			ThreadNewsTicker thrNewsTicker = new ThreadNewsTicker(newsHandler,parserNewsTicker,getString(R.string.urlNewsTicker));
			thrNewsTicker.start();
			//------------------------Threading-------------------------//
		}
	}
	
	@Override
	public void onResume() {
		Logger.verbose(LOG_TAG, "onResume()");
		super.onResume();
	
		//Categoria già parsata
		if(parsingOk){
			// On return, setupCategory reselects the last viewed category and itself posts to
			// handlerNews; the ticker is then rebuilt and restarted.
			setupCategory();
			
			manageNewsTicker();	
			
			handlerNews.sendEmptyMessage(0);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Logger.verbose(LOG_TAG, "onConfigurationChanged()");
		super.onConfigurationChanged(newConfig);
		
		setupLayout();
	}

	@Override
	public void onDestroy() {
		Logger.verbose(LOG_TAG, "onDestroy()");
		NewsSession.getInstance().clear();
		super.onDestroy();
	}
	
	@Override
	public void onDetach() {
		Logger.verbose(LOG_TAG, "onDetach()");
		super.onDetach();
		// The handlers may still get results from running threads; with this null they skip
		// building views.
		mainActivity = null;
	}
	
	public void setupLayout() {
		Logger.verbose(LOG_TAG, "setupLayout");
		if (parsingOk) {
				
			setupCategory();
		}
	}
	
	/**
	 * Rebuilds the radio group and checks the category whose name equals the last viewed one, or
	 * the first category when none was viewed; that button's URL and name become the selection,
	 * and the closing post to handlerNews shows its feed. Example: categories A, B, C with B last
	 * viewed check B and select B's URL; with none viewed, lastCategory becomes A on the first
	 * pass.
	 */
	private void setupCategory(){
		Logger.verbose(LOG_TAG, "setupCategory");
		ArrayList<CategoryRSS> categoryList = parserCategory.getCategoryList();
		
		RadioGroup group = (RadioGroup)(fragmentView.findViewById(R.id.radioGroupCategory));
		// Removing the old buttons keeps repeated calls from onResume and onConfigurationChanged
		// from stacking duplicates.
		group.removeAllViews();
		
		Iterator<CategoryRSS> iterator = categoryList.iterator();
		
		String lastCategory = NewsSession.getInstance().getLastCategoryViewed(); // TODO USARE ID Categoria
		Logger.verbose(LOG_TAG, "setupCategory - lastCategory = " + lastCategory);
		firstCategory = false;
		
		while (iterator.hasNext()) {
			final CategoryRSS category = iterator.next();
			if (!firstCategory) {
				if (lastCategory==null) 
					lastCategory = category.getName(); 
				
				// Keeps the selection held before this pass as the "first" one.
				urlFirstCategorySelected = urlCategorySelected;
				titleFirstCategorySelected = titleCategorySelected;
				
				firstCategory = true;
			}
			
			final RadioButton rb = new RadioButton(mainActivity);
			rb.setButtonDrawable(R.drawable.radiobutton);
			rb.setBackgroundResource(R.drawable.radio);
			rb.setTextColor(getResources().getColor(R.color.radio_text_color));
			rb.setText(category.getName());
			rb.setTag(category.getUrl());
			rb.setPadding(20, 0, 20, 0);
			rb.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					RadioButton radio = (RadioButton) v;
					urlCategorySelected = (String)v.getTag();
					titleCategorySelected = (String)radio.getText();
					loadNews(titleCategorySelected);
					NewsSession.getInstance().setLastCategoryViewed(titleCategorySelected);// TODO USARE ID Categoria
				}
			});
			group.addView(rb);
			
			// Matching is by name; if several categories share it, the last match's URL and name
			// end up selected.
			if(lastCategory != null && lastCategory.equals(category.getName())) { //TODO forse ID invece di getName()
				Logger.verbose(LOG_TAG, "selected - " + category);
				rb.setChecked(true);
				urlCategorySelected = category.getUrl();
				titleCategorySelected = category.getName();
				NewsSession.getInstance().setLastCategoryViewed(titleCategorySelected); //TODO USARE ID categoria.
			}
		}
		
		handlerNews.sendEmptyMessage(0);
	}
	
	
	/**
	 * Rows must be built first, because the animation distance comes from the scrollingLen summed
	 * while building them.
	 */
	private void manageNewsTicker(){
		setupNewsTicker();
		startAnimationNewsTicker();
	}
	
	private void setupNewsTicker(){
		Logger.verbose(LOG_TAG, "setupNewsTicker");
		
		// Index of each row in the ticker feed, stored as a string tag and parsed back on click.
		int positionTicker = 0;
		//Prelevo les lista news
		feedNewsTicker = parserNewsTicker.getFeedTicker();
		
		//Prelevo la view su cui montare le news
		
		ViewGroup layoutNewsTicker = (ViewGroup)(fragmentView.findViewById(R.id.linearLayoutNewsTicker));
		// Built again from the start on every resume.
		layoutNewsTicker.removeAllViews();
		// Reset so the length counts only the rows added in this pass.
		scrollingLen = 0;
		RSSItem newsTicker;
		
		
		Iterator<RSSItem> iteratorTicker = feedNewsTicker.getList().iterator();
		
		while (iteratorTicker.hasNext()){

		    final TextView tv = new TextView(mainActivity);
		    tv.setTextAppearance(mainActivity, R.style.WhiteText);
		    
		    newsTicker = iteratorTicker.next();
		    
		    tv.setText(newsTicker.getPubdate() + " " + newsTicker.getTitle().toUpperCase() + " - ");
		    tv.setTag(positionTicker+"");
		    positionTicker++;
		    // Each row adds its measured width plus 20 pixels of spacing.
		    scrollingLen += calculateScrollingLen(tv) + 20;
		    tv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					manageItemSelection(feedNewsTicker.getList(), feedNewsTicker.getTitle(), Integer.parseInt((String) v.getTag()));
				}
			});
		    layoutNewsTicker.addView(tv);    
		}
	}
	
	/**
	 * Resets the shown list and page window before the thread runs, so setupNews appends the first
	 * page of the new feed; offline, only the reset happens.
	 */
	private void loadNews(String news) {
		Logger.verbose(LOG_TAG, "loadNews - news = " + news);
		listItemView = new ArrayList<RSSItem>();
		startItem=0;
		endItem = Utils.PAGE_SIZE;
		if(mainActivity.isOnline()) {
			pd = ProgressDialog.show(mainActivity, "", "Caricamento NEWWSSS " + news + " ...", true);
			Thread threadLoadNews = new Thread(new Runnable() {
	            public void run() {
	            	Logger.verbose(LOG_TAG, "loadNews - urlCategorySelected = " + urlCategorySelected);
	            	// The feed is parsed here; a failure leaves an empty one, so setupNews does not
	            	// load again. handlerNews then dismisses pd and calls setupNews.
	            	try {
	            		parserNewsRss.parsingFeed(urlCategorySelected);
	            	} catch (ParserException e) {
	            		Logger.error(LOG_TAG, "Errore nel parsing della lista", e);
	            		parserNewsRss.setRssFeed(new RSSFeed());
	            	}
	            	handlerNews.sendEmptyMessage(0);
	            }
	        });
			threadLoadNews.start();
		}
	}
	
	//Questa funzione monta le notizie sulla view
	private void setupNews(){
		if(list.getFooterViewsCount() == 0) {
			list.addFooterView(footerView);
		}
		Logger.verbose(LOG_TAG, "setupNews");
		//Prelevo le news
		feedNews = parserNewsRss.getRssFeed();
		
		// A null feed means nothing was loaded yet, so loadNews reads it and posts back here.
		if(feedNews == null) {
			loadNews(titleCategorySelected);
		} else {
			Logger.verbose(LOG_TAG, "feedNews != null");
			listItem = feedNews.getList();
			Logger.verbose(LOG_TAG, "listItem = " + listItem);
			if(listItem.size() == 0) {
				// An empty feed gets an adapter over the empty list and no footer, since there is
				// nothing to page.
				adapter = new EfficientBaseAdapter(mainActivity, listItem);
				list.setAdapter(adapter);
				list.removeFooterView(footerView);
				noData.setBackgroundResource(R.drawable.nodata_placeholder);
			} else {
				// Clears a no-data image left by an earlier empty feed.
				noData.setBackgroundDrawable(null);
				adapter = new EfficientBaseAdapter(mainActivity, listItemView);
				list.setAdapter(adapter);
				// A rebuild on resume keeps the pages already shown; only a new load appends the first.
				if(listItemView.isEmpty())
					updateListItems(listItem,startItem,endItem);
				
				list.setOnItemClickListener(new ListView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						listItem = feedNews.getList();
						manageItemSelection(listItem,feedNews.getTitle(),position);
					}
				});
			}
		}
	}
	
	/**
	 * Appends listItemNews[start, end) to the shown list, clamping end to the list size; the
	 * footer stays only while items lie past end. Example with 25 items: window 0..10 keeps the
	 * footer, appends items 0–9 and moves the window to 10..20; later, window 20..30 clamps end to
	 * 25, appends five items and removes the footer.
	 */
	public void updateListItems(ArrayList<RSSItem>  listItemNews,int start, int end ){
		
		if(end < listItemNews.size() ) {
			if(list.getFooterViewsCount() == 0) {
				list.addFooterView(footerView);
			}
		}
		else{
			end = listItemNews.size();
			if(list.getFooterViewsCount() != 0){
				list.removeFooterView(footerView);
			}
				
		}
		
		List<RSSItem> l=listItemNews.subList(start,end);
		Iterator<RSSItem> iter = l.iterator();
		
		while (iter.hasNext()){
			listItemView.add(iter.next());
			startItem++;
			endItem++;
		}
		adapter.notifyDataSetChanged();	
	}
	
	/**
	 * Slides the ticker row from the right screen edge to scrollingLen pixels past the left,
	 * forever at a constant rate; at 10 ms per pixel, scrollingLen 1000 on a 480-pixel screen
	 * gives 1480 pixels in 10 seconds.
	 */
	private void startAnimationNewsTicker(){
		LinearLayout linearLayoutNewsTicker = (LinearLayout)(fragmentView.findViewById(R.id.linearLayoutNewsTicker));
		int screenWidth = mainActivity.getWindow().getWindowManager().getDefaultDisplay().getWidth();
		Logger.verbose("scrollingLen: ", "" + scrollingLen);
		Animation anim = new TranslateAnimation(screenWidth, -scrollingLen, 0, 0);
		anim.setDuration(scrollingLen *10);
	    anim.setRepeatCount(Animation.INFINITE);
	    anim.setInterpolator(new LinearInterpolator());
	    linearLayoutNewsTicker.startAnimation(anim);
	}
	
	/**
	 * Text bounds width plus view width; a TextView just created in setupNewsTicker is not laid
	 * out yet, so its getWidth() is 0 and only the text counts.
	 */
	private int calculateScrollingLen(TextView text){
		TextPaint tp = text.getPaint ( ); 
		Rect rect = new Rect ();
		String strTxt = text.getText().toString();       
		tp.getTextBounds(strTxt, 0, strTxt.length(), rect); 
		return rect.width()+text.getWidth();
	}
    
    public interface ItemSelectionListener {
		void onItemSelection(List<RSSItem> itemList, String categoryName, int position);
	}
	
	/**
	 * Receives the category and ticker thread results; parsingOk is set before the attach check,
	 * so onResume can build the views later.
	 */
	private class NewsHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			
			// Views are built only while attached; onResume builds them on return.
			if(bundle.containsKey("Category")){
				pd.dismiss();
				parsingOk=true;
				if (mainActivity != null)
					setupLayout();
			}
			else if(bundle.containsKey("NewsTicker") && mainActivity != null) {
				manageNewsTicker();
			}
		}
	}
	
	/**
	 * Gets every feed-ready post from loadNews's thread, setupCategory and onResume; each
	 * dismisses the dialog and, while attached, runs setupNews.
	 */
	private Handler handlerNews = new Handler() {
		public void handleMessage(Message message) {
			pd.dismiss();
			if (mainActivity != null)
				setupNews();
		}
	};
	
	/**
	 * Reloads by name; the load itself parses urlCategorySelected.
	 */
	public void refresh(){
		loadNews(titleCategorySelected);
	}
	
	/**
	 * Adding a listener that is already registered has no effect.
	 */
	public void addListener(ItemSelectionListener listener) {
		synchronized(itemSelectionListeners) {
			if(!itemSelectionListeners.contains(listener)) {
				itemSelectionListeners.add(listener);
			}
		}
	}

	public void removeListener(ItemSelectionListener listener) {
		synchronized(itemSelectionListeners) {
			if(itemSelectionListeners.contains(listener)) {
				itemSelectionListeners.remove(listener);
			}
		}
	}
	
	/**
	 * The selection is stored in NewsSession before listeners run; the stored name also makes
	 * onActivityCreated skip its loads afterwards.
	 */
	private void manageItemSelection(List<RSSItem> itemList, String categoryName, int position) {
		NewsSession.getInstance().setListNews(itemList);
		NewsSession.getInstance().setCategoryName(categoryName);
		NewsSession.getInstance().setPosition(position);
		
		notifyItemSelection(itemList, categoryName, position);
	}
	
	/**
	 * Listeners run while the list's lock is held, so add and remove calls from other threads wait
	 * until notification ends.
	 */
	private void notifyItemSelection(List<RSSItem> itemList, String categoryName, int position) {
		synchronized(itemSelectionListeners) {
			for (ItemSelectionListener listener : itemSelectionListeners) {
				listener.onItemSelection(itemList, categoryName, position);
			}
		}
	}
}
