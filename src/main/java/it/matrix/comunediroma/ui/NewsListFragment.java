/*
 * Supplies the base ItemListFragment with the news category URL, layout, adapter, parser and
 * session, and adds a scrolling headline ticker. When online, onActivityCreated starts a
 * ThreadNewsTicker whose result reaches TickerHandler, which rebuilds the ticker rows and starts
 * their animation; onResume does the same once parsingOk is set. Tapping a ticker row passes the
 * ticker list, its title and the row's index to manageItemSelection.
 */
package it.matrix.comunediroma.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.matrix.comunediroma.R;
import it.matrix.comunediroma.adapter.EfficientBaseAdapter;
import it.matrix.comunediroma.reader.RSSFeed;
import it.matrix.comunediroma.reader.RSSItem;
import it.matrix.comunediroma.reader.parser.GeneralParser;
import it.matrix.comunediroma.reader.parser.NewsRSSXmlParser;
import it.matrix.comunediroma.session.ItemSession;
import it.matrix.comunediroma.session.NewsSession;
import it.matrix.comunediroma.thread.ThreadNewsTicker;
import it.matrix.comunediroma.utility.Logger;

import java.util.Iterator;
import java.util.List;

public class NewsListFragment extends ItemListFragment {
	private EfficientBaseAdapter adapter;
	
	//PARSE RELATED
	private NewsRSSXmlParser parserNewsTicker = null;
	/**
	 * Last parsed ticker feed; it may be null, which setupNewsTicker checks.
	 */
	private RSSFeed feedNewsTicker = null;
	
	//Handler Ticker RELATED 
	private TickerHandler tickerHandler = new TickerHandler();
	
	@Override
	public void onAttach(Activity activity) {
		Logger.verbose(LOG_TAG, "onAttach()");
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.verbose(LOG_TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		
		parserNewsTicker = new NewsRSSXmlParser(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Offline, no ticker thread starts and the row stays empty.
		if(mainActivity.isOnline()) {
			//------------------------Threading-------------------------//
			//NewsTicker - Outer class
			ThreadNewsTicker thrNewsTicker = new ThreadNewsTicker(tickerHandler, parserNewsTicker, getString(R.string.urlNewsTicker));
			thrNewsTicker.start();
			//------------------------Threading-------------------------//
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	
		//Categoria già parsata
		if(parsingOk){
			manageNewsTicker();	
		}
	}
	
	private void manageNewsTicker(){
		// Ticker results can arrive at any time, so the rebuild is skipped when detached or before
		// the view exists.
		if (mainActivity != null && fragmentView != null) {
			setupNewsTicker();
			startAnimationNewsTicker();
		}
	}
	
	private void setupNewsTicker(){
		Logger.verbose(LOG_TAG, "setupNewsTicker");
		int positionTicker = 0;
		//Prelevo la lista news
		feedNewsTicker = parserNewsTicker.getFeedTicker();
		//Prelevo la view su cui montare le news
		if (fragmentView != null) {
			ViewGroup layoutNewsTicker = (ViewGroup)(fragmentView.findViewById(R.id.linearLayoutNewsTicker));
			// Built again from the start on every resume and every ticker load.
			layoutNewsTicker.removeAllViews();
			scrollingLen = 0;

			RSSItem newsTicker;
			// A missing feed or list leaves the row empty and scrollingLen at 0.
			if(feedNewsTicker != null && feedNewsTicker.getList() != null) {
				Iterator<RSSItem> iteratorTicker = feedNewsTicker.getList().iterator();
				while (iteratorTicker.hasNext()){
				    final TextView tv = new TextView(mainActivity);
				    tv.setTextAppearance(mainActivity, R.style.GoldenText);
				    newsTicker = iteratorTicker.next();
				    tv.setText(newsTicker.getPubdate() + " " + newsTicker.getTitle() + " - ");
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
		}
	}
	
	private void startAnimationNewsTicker() {
		LinearLayout linearLayoutNewsTicker = (LinearLayout)(fragmentView.findViewById(R.id.linearLayoutNewsTicker));
		int screenWidth = mainActivity.getWindow().getWindowManager().getDefaultDisplay().getWidth();
		Logger.verbose("scrollingLen: ", "" + scrollingLen);
		// Moves from the right screen edge to scrollingLen pixels past the left, at 10 ms per
		// pixel of scrollingLen, repeating forever.
		Animation anim = new TranslateAnimation(screenWidth, -scrollingLen, 0, 0);
		anim.setDuration(scrollingLen *10);
	    anim.setRepeatCount(Animation.INFINITE);
	    anim.setInterpolator(new LinearInterpolator());
	    linearLayoutNewsTicker.startAnimation(anim);
	}
	
	/**
	 * Text bounds width plus view width, which is 0 for a TextView not laid out yet.
	 */
	private int calculateScrollingLen(TextView text) {
		TextPaint tp = text.getPaint ( ); 
		Rect rect = new Rect ();
		String strTxt = text.getText().toString();       
		tp.getTextBounds(strTxt, 0, strTxt.length(), rect); 
		return rect.width()+text.getWidth();
	}
	
	@Override
	public void refresh(){
		loadNews(titleCategorySelected);
	}
	
	@Override
	protected String getCategoryXMLURL() {
		return getString(R.string.urlNewsCategory);
	}
	
	@Override
	protected int getFragmentLayoutURL() {
		return R.layout.news_fragment_main_layout;
	}
	
	@Override
	protected BaseAdapter getItemAdapter(Context ctx, List<RSSItem> listItem) {
		return new EfficientBaseAdapter(ctx, listItem);
	}
	
	@Override
	protected GeneralParser getItemParser() {
		// A new parser is built on every call.
		return new NewsRSSXmlParser(getActivity());
	}
	
	@Override
	protected ItemSession getSession() {
		return NewsSession.getInstance();
	}
	
	protected class TickerHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			
			// Messages without this key are ignored.
			if(bundle.containsKey("NewsTicker")) {
				manageNewsTicker();
			}
		}
	}
}
