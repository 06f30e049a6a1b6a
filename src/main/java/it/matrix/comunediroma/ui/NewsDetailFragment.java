package it.matrix.comunediroma.ui;

import it.matrix.comunediroma.R;
import it.matrix.comunediroma.session.ItemSession;
import it.matrix.comunediroma.session.NewsSession;

/**
 * Description: Il Fragment per la gestione del dettaglio
 * di una notizia
 *
 */
public class NewsDetailFragment extends GeneralDetailFragment {
	
	/**
	 * The detail view reads the news session shared with the news list.
	 */
	@Override
	protected ItemSession getSession() {
		return NewsSession.getInstance();
	}
	
	@Override
	protected int getFragmentLayoutURL() {
		return R.layout.news_details;
	}
}
