/*
 * Shows one event in the shared detail screen and adds a map bar with the user's distance to the
 * event. loadNews lets the base class render the page first, then shows the bar only when the
 * event has both coordinates. The map button copies the current event's position into the
 * MapSession singleton before asking the listener set through setListener to open the map.
 * manageItemSelection likewise fills the session before it announces a selection.
 */
package it.matrix.comunediroma.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

import it.matrix.comunediroma.R;
import it.matrix.comunediroma.flow.FlowManager;
import it.matrix.comunediroma.geolocalization.PositionManager;
import it.matrix.comunediroma.reader.EventiItem;
import it.matrix.comunediroma.reader.RSSItem;
import it.matrix.comunediroma.session.EventiSession;
import it.matrix.comunediroma.session.ItemSession;
import it.matrix.comunediroma.ui.mapfragment.overlay.DefaultItemizedOverlay;
import it.matrix.comunediroma.ui.mapfragment.session.MapSession;
import it.matrix.comunediroma.utility.Logger;
import it.matrix.comunediroma.utility.Utils;

import java.util.List;

public class EventiDetailFragment extends GeneralDetailFragment implements FlowManager.UIPage
{
	/**
	 * Made INVISIBLE rather than GONE for events without coordinates, so it keeps its space in the
	 * layout.
	 */
	private View mapBar;
	private TextView distanceView;
	private View   showMapButton;

	/**
	 * Receives every action sent by notifyAction; it stays null until setListener is called.
	 */
	protected FlowManager.UIActionListener itemSelectionListener;

	
	@Override
	protected ItemSession getSession()
	{
		return EventiSession.getInstance();
	}
	
	@Override
	protected int getFragmentLayoutURL()
	{
		return R.layout.eventi_details;
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View fragmentView = super.onCreateView(inflater, container, savedInstanceState);
		
	
		mapBar 		   = fragmentView.findViewById( R.id.mapBar );
		distanceView   = (TextView)mapBar.findViewById( R.id.distanceViewer );
		showMapButton  = fragmentView.findViewById( R.id.shomMapButton );
		
		showMapButton.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The session position is the one loadNews writes back when paging, so this is the
				// event on screen.
				EventiItem itemEvento = (EventiItem)listNews.get(getSession().getPosition());
				if( itemEvento != null ) {
					// GeoPoint's constructor takes integer microdegrees; the same pair both
					// centres the map and places the single marker.
					int lat6 = Utils.getCoordinateValue6( itemEvento.getLat() );
					int lon6 = Utils.getCoordinateValue6( itemEvento.getLon() );
					MapSession mapSession = MapSession.getInstance();
					mapSession.setMapCenterLat6( lat6 );
					mapSession.setMapCenterLon6( lon6 );
					OverlayItem item = new OverlayItem(new GeoPoint( lat6, lon6 ) , itemEvento.getTitle(), itemEvento.getIndirizzo());					
					// The marker is registered with a selection listener that does nothing.
					mapSession.setOverlayItem(item, new DefaultItemizedOverlay.MapItemSelectionListener() {
						@Override
						public void onItemSelection(OverlayItem item)
						{
						}
					});
				}
				// Sent even when no event was found, and only after MapSession has been filled.
				notifyAction(FlowManager.SHOW_MAP_ACTION);
			}
		});
		
		return fragmentView;
	}
	
	@Override
	public void loadNews(int pos, boolean updateSession) {
		// super runs first because it sets the sharing fields and renders the page; this override
		// only adjusts the map bar.
		super.loadNews(pos, updateSession);
		EventiItem itemEvento = (EventiItem)listNews.get(pos);
		// Both coordinate strings are checked before parsing; if either one fails, the whole bar
		// is hidden.
		if( !Utils.isEmptyString( itemEvento.getLat() ) &&
				!Utils.isEmptyString( itemEvento.getLon() ) ) {
			Float distance =  PositionManager.getInstance().getDistanceFromUserPosition(Double.parseDouble(itemEvento.getLat()), Double.parseDouble(itemEvento.getLon()));
			if( distance != null ) {
				distanceView.setText( Utils.renderDistance( distance ) );
			} else {
				// Cleared, so the distance of the previously shown event does not remain.
				distanceView.setText("");
			}
			mapBar.setVisibility(View.VISIBLE);
		}
		else {
			mapBar.setVisibility(View.INVISIBLE);
		}
	}
		
	@Override
	protected String getHTMLToRender(RSSItem item) {
		// Adds "Quando" and "Dove" headings, each only when its field is non-empty, and three line
		// breaks after the description; the description is inserted unencoded, so its markup is
		// rendered.
		EventiItem eventoItem = (EventiItem)item;
		String html_open = "<html><body>";
		String imgHtml = "<img src=" + "\"" + encodeText(urlImage) + " \" />";
		String categoryHtml = "<h3 style=\" color:#990033\">" + encodeText(categoryText.toUpperCase()) + "</h3>"; 
		String titleHtml = "<h2>" + encodeText(item.getTitle()) + "</h2>";
		String quando = ""; 
		if(!Utils.isEmptyString(eventoItem.getDataEvento())){
			quando =  "<h3>Quando:  " + encodeText(Utils.formatDate(eventoItem.getDataEvento().trim())) + "</h3>";
		}
		
		String dove = "";
		if(!Utils.isEmptyString(eventoItem.getIndirizzo())){
			dove =  "<h3>Dove: " + encodeText(eventoItem.getIndirizzo().trim()) + "</h3>";
		}
		
		String space = "</br></br></br>";
		String dataDescription = item.getDescription();
		String html_close = "</body></html>";
		String dataToWebView = html_open + imgHtml + categoryHtml + 
				titleHtml + quando + dove + dataDescription + space + html_close;
		return dataToWebView;
	}
	
	@Override
	public void setListener(FlowManager.UIActionListener listener) {
		this.itemSelectionListener = listener;
	}
	
	protected void manageItemSelection( List<RSSItem> itemList, String categoryName , int position)
	{
		// All three session values are stored before the action is sent, so the handler of
		// SELECT_ITEM_ACTION finds them ready.
		getSession().setListNews( itemList );
		getSession().setCategoryName( categoryName );
		getSession().setPosition( position );
		notifyAction(FlowManager.SELECT_ITEM_ACTION);
	}
	
	protected void notifyAction(String action) {
		if (itemSelectionListener != null) {
			itemSelectionListener.notifyUIAction(action);
		} else {
			// Without a listener the action is only logged and is otherwise dropped.
			Logger.error(LOG_TAG, "Nessun listener impostato");
		}
	}
	
	
}
