/*
 * Abstract detail page that shows one RSSItem from a session's list in a WebView, with paging and
 * sharing. Subclasses supply the session and the layout. onResume reads the list, category and
 * position from the session, and loadNews renders an item. Up/down buttons and horizontal flings
 * call prevPage and nextPage, which move the position, rerender the page, write the position back
 * to the session and toggle MainActivity's buttons. The sharing buttons use the URL, title, image
 * and description that loadNews captured for the item on screen.
 */
package it.matrix.comunediroma.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import it.matrix.comunediroma.MainActivity;
import it.matrix.comunediroma.R;
import it.matrix.comunediroma.facebook.FbIntegrationManager;
import it.matrix.comunediroma.reader.RSSItem;
import it.matrix.comunediroma.session.ItemSession;
import it.matrix.comunediroma.twitter.TwIntegrationManager;
import it.matrix.comunediroma.utility.Logger;

import java.util.List;

public abstract class GeneralDetailFragment extends Fragment implements View.OnClickListener
{
	private static final String ROMA_CAPITALE_MAIL_SUBJECT = "Roma Capitale - ";
	protected static final RelativeLayout.LayoutParams ZOOM_PARAMS =
			new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);

	/**
	 * The minimum accumulated horizontal scroll, in pixels, that a fling needs before it changes
	 * the page.
	 */
	private final int SCROLL_TOLERANCE = 60;
	/**
	 * The minimum fling speed in pixels per second, which is the unit GestureDetector reports.
	 */
	private final int FLYING_TOLERANCE = 500;

	protected String LOG_TAG = this.getClass().getSimpleName();
	protected String urlImage;
	protected String categoryText = "";
	protected String urlMsgToShare = "";
	protected MainActivity mainActivity;
	protected List<RSSItem> listNews;

	protected Button switchUp;
	protected Button switchDown;

	protected ImageButton twSharingButton;
	protected ImageButton fbSharingButton;
	protected ImageButton emailSharingButton;
	protected LinearLayout sharingButtonsContainer;

	/**
	 * Captured by loadNews for the item on screen and read by onClick and sendMailIntent.
	 */
	private String urlImageToShare;
	private String titoloToShare;
	private String mailToShare;

	GestureDetector gestureDetector;
	/**
	 * Set in onResume: positionFirst is always 0 and positionLast is the list size minus one.
	 */
	protected int position, positionFirst, positionLast;
	private int res_btn_detail_up = R.id.btn_details_up;
	private int res_btn_detail_down = R.id.btn_details_down;

	protected ViewGroup fragmentView;

	protected WebView webview;

	protected abstract ItemSession getSession();

	protected abstract int getFragmentLayoutURL();


	@Override
	public void onAttach(Activity activity) {
		Logger.verbose(LOG_TAG, "onAttach()");
		super.onAttach(activity);
		// The host must be MainActivity; any other activity makes this cast throw
		// ClassCastException.
		this.mainActivity = (MainActivity)activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.verbose(LOG_TAG, "onCreate()");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.verbose(LOG_TAG, "onCreateView()");
		super.onCreate(savedInstanceState);
		this.fragmentView = (ViewGroup)inflater.inflate(getFragmentLayoutURL(), null, false);
		// horizontal swipes on the web view move to the next or previous item
		gestureDetector = new GestureDetector(new GestureDetector.OnGestureListener() {
			// Running sum of onScroll's distanceX, which is positive while the finger moves left;
			// it is reset after every fling.
			int scroll = 0;
			@Override
			public boolean onSingleTapUp(MotionEvent event) {
				return false;
			}
			@Override
			public void onShowPress(MotionEvent event) {
			}
			@Override
			public boolean onScroll(MotionEvent startEvent, MotionEvent endEvent, float scrollX,
					float scrollY) {
				scroll+=scrollX;
				return false;
			}

			@Override
			public void onLongPress(MotionEvent event) {
			}

			@Override
			public boolean onFling(MotionEvent startEvent, MotionEvent endEvent, float velocityX,
					float velocityY) {
				Logger.debug(LOG_TAG, "onFling - velocityX = " + velocityX);
				// Example: a leftward drag of 80 px that ends in a fling at -900 px/s passes both
				// tolerances and shows the next item; the mirrored gesture shows the previous one.
				if(scroll>SCROLL_TOLERANCE  && velocityX<-FLYING_TOLERANCE){
					nextPage();
				}else if(scroll<-SCROLL_TOLERANCE && velocityX>FLYING_TOLERANCE){
					prevPage();
				}
				scroll = 0;
				return false;
			}

			@Override
			public boolean onDown(MotionEvent event) {
				return false;
			}
		});

		switchUp = (Button)this.fragmentView.findViewById(R.id.buttonSwitchUp);
		switchUp.setOnClickListener(this);
		switchDown = (Button)this.fragmentView.findViewById(R.id.buttonSwichDown);
		switchDown.setOnClickListener(this);
		
		twSharingButton = (ImageButton)this.fragmentView.findViewById(R.id.tw_sharing_button_id);
		twSharingButton.setOnClickListener(this);

		fbSharingButton = (ImageButton)this.fragmentView.findViewById(R.id.fb_sharing_button_id);
		fbSharingButton.setOnClickListener(this);

		emailSharingButton = (ImageButton)this.fragmentView.findViewById(R.id.mail_sharing_button_id);
		emailSharingButton.setOnClickListener(this);
		
		sharingButtonsContainer = (LinearLayout)this.fragmentView.findViewById(R.id.sharingButtonsContainer); 
		
		this.webview = (WebView)this.fragmentView.findViewById(R.id.webViewDescription);
		
		webview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the touch to the WebView for its own scrolling and
				// zooming, while the detector only observes it.
				gestureDetector.onTouchEvent(event);
				return false;
			}
		});

		FrameLayout zoomControlContainer = (FrameLayout)this.fragmentView.findViewById(R.id.zoomControlContainer);
		View zoom = webview.getZoomControls();
		// The WebView's zoom controls are moved into the layout's container with the shared
		// full-width params and kept visible.
		zoomControlContainer.addView(zoom,ZOOM_PARAMS);
		zoom.setVisibility(View.VISIBLE);
		return this.fragmentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		MainActivity.DETAIL_POSITION pos = null;
		// Everything is reread from the session on each resume, so the page follows the list and
		// position the session holds at that moment.
		listNews = getSession().getListNews();
		categoryText = getSession().getCategoryName();
		position = getSession().getPosition();
		positionFirst = 0;
		positionLast = listNews.size()-1;
		// With three items, position 0 gives FIRST_POSITION and position 2 gives LAST_POSITION; a
		// position strictly between the ends leaves pos null.
		if( position ==	positionFirst	&& position == positionLast) {
			pos = MainActivity.DETAIL_POSITION.SINGLE_ELEMENT;
		}
		else if( position ==	positionFirst ) {
			pos = MainActivity.DETAIL_POSITION.FIRST_POSITION;
		} else if( position ==	positionLast ) {
			pos = MainActivity.DETAIL_POSITION.LAST_POSITION;
		}
		mainActivity.showDetailsButtons( pos );
		mainActivity.setListenerOnDetails(this);
		// Passes false because the position was just read from the session.
		loadNews(position, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Logger.verbose(LOG_TAG, "onActivityCreated()");
		super.onActivityCreated(savedInstanceState);
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Logger.verbose(LOG_TAG, "onConfigurationChanged()");
		super.onConfigurationChanged(newConfig);
		Logger.verbose(LOG_TAG, "onConfigurationChange");
		// Rerenders the current item and also stores its position in the session.
		loadNews(position, true);
	}


	@Override
	public void onStop() {
		Logger.verbose(LOG_TAG, "onStop()");
		mainActivity.hideDetailsButtons();
		super.onStop();
	}


	@Override
	public void onPause() {
		Logger.verbose(LOG_TAG, "onPause()");
		super.onPause();
	}


	@Override
	public void onDestroy() {
		Logger.verbose(LOG_TAG, "onDestroy()");
		super.onDestroy();
	}


	@Override
	public void onDetach() {
		super.onDetach();
		Logger.verbose(LOG_TAG, "onDetach()");
		// Cleared so the fragment holds no reference to the activity after detaching.
		this.mainActivity = null;
	}


	/**
	 * updateSession true writes pos to the session, which paging and configuration changes need;
	 * onResume passes false.
	 */
	public void loadNews(int pos, boolean updateSession) {
		if( updateSession ) {
			getSession().setPosition(pos);
		}
		
		RSSItem item = listNews.get(pos);
		urlImage = item.getImageLarge();
		urlMsgToShare = item.getUrl();
		urlImageToShare = item.getImageLarge();
		titoloToShare =  item.getTitle();
		mailToShare = item.getDescription();
		
		Logger.debug(this.getClass().getName(), "urlMsgToShare--->"+urlMsgToShare);
		
		// Facebook and Twitter both share the item URL, so without a URL both buttons are hidden;
		// email stays available.
		if(urlMsgToShare == null || "".equals(urlMsgToShare)){
			fbSharingButton.setVisibility(View.GONE);
			twSharingButton.setVisibility(View.GONE);
		}else{
			fbSharingButton.setVisibility(View.VISIBLE);
			twSharingButton.setVisibility(View.VISIBLE);
		}	

		// getHTMLToRender reads urlImage, so the fields above must be set before this call.
		String dataToWebView = getHTMLToRender(listNews.get(pos));

		// Scrolls to the top so that a new item does not open at the previous item's scroll
		// offset.
		webview.scrollTo(0, 0);
		webview.loadDataWithBaseURL(null, dataToWebView , "text/html", "UTF-8", null);
	}

	protected String getHTMLToRender(RSSItem item) {
		String html_open = "<html><body>";
		// The image and category come from fields set by loadNews and onResume, not from item; the
		// description is appended unencoded.
		String imgHtml = "<img src=" + "\"" + encodeText(urlImage) + " \" />";
		String categoryHtml = "<h3 style=\" color:#990033\">" + encodeText(categoryText.toUpperCase()) + "</h3>"; 
		String titleHtml = "<h2>" + encodeText(item.getTitle()) + "</h2>";
		String dataDescription = item.getDescription();
		String html_close = "</body></html>";

		String dataToWebView = html_open + imgHtml + categoryHtml + 
				titleHtml + dataDescription + html_close;
		return dataToWebView;
	}

	protected static String encodeText(String text) {
		// A null text becomes the literal word "null" in the page; any other text has &, <, > and
		// quotes escaped.
		return text == null ? "null" : TextUtils.htmlEncode(text);
	}

	private void prevPage() {
		if( position > positionFirst )
		{
			position--;
			loadNews(position, true);
			if( position == positionFirst )
			{
				mainActivity.disableDetailsButtons( res_btn_detail_up );
			}
			// Example with five items (positionLast 4): stepping back from 4 to 3 re-enables down,
			// and reaching 0 disables up.
			if( position == positionLast - 1)
			{
				mainActivity.enableDetailsButtons( res_btn_detail_down );
			}

		}
	}

	private void nextPage() {
		// This bound equals positionLast from onResume. Reaching index 1 re-enables up, and
		// reaching the last index disables down.
		if( position < listNews.size() - 1 )
		{
			position++;
			loadNews(position, true);
			if( position == positionFirst +1 )
			{
				mainActivity.enableDetailsButtons( res_btn_detail_up );
			}
			if( position == positionLast )
			{
				mainActivity.disableDetailsButtons( res_btn_detail_down );
			}
		}
	}

	@Override
	public void onClick(View view) {

		switch(view.getId()){
		case R.id.fb_sharing_button_id:
			// Facebook sharing is attempted only when MainActivity reports being online; the
			// Twitter and email actions have no such check.
			if(mainActivity.isOnline()){
				FbIntegrationManager fBmanager = FbIntegrationManager.getInstance();
				fBmanager.setContext(getActivity());
				fBmanager.openFacebookDialog(urlMsgToShare, urlImageToShare, titoloToShare);
			}
			break;
		case R.id.tw_sharing_button_id:
			TwIntegrationManager.getInstance().createAndOpenTwitterDialog(urlMsgToShare);
			break;
		case R.id.mail_sharing_button_id:
			sendMailIntent();
			break;
		case R.id.btn_details_up:
			prevPage();
			break;
		case R.id.btn_details_down:
			nextPage();
			break;
		default:
			break;
		}
	}

	
	private void sendMailIntent(){
		// The mailto URI carries no address, so the user fills one in. The subject is the prefix
		// plus the title, and the body is the description converted from HTML to plain text.
		String recepientEmail = "";
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse("mailto:" + recepientEmail));
		intent.putExtra(Intent.EXTRA_SUBJECT, ROMA_CAPITALE_MAIL_SUBJECT + titoloToShare);
		intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(mailToShare).toString());
		// The chooser lets the user pick which mail app handles ACTION_SENDTO.
		startActivity(Intent.createChooser(intent, "Manda email"));
	}
	
 
}
