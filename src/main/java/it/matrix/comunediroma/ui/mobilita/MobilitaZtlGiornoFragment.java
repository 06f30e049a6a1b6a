/*
 * Inflates the single-day ZTL layout and keeps its list view and day-name text view. Within this
 * class nothing fills either view, and listZtl is never assigned.
 */
package it.matrix.comunediroma.ui.mobilita;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import it.matrix.comunediroma.R;
import it.matrix.comunediroma.reader.ZtlItem;

import java.util.List;

public class MobilitaZtlGiornoFragment extends Fragment {
	private ListView listView;
	private List<ZtlItem> listZtl;
	private ViewGroup mLayout;
	private TextView tvNomeGiorno;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so the root's XML layout parameters are not resolved
		// against the container.
		mLayout = (ViewGroup) inflater.inflate(R.layout.mobilita_ztl_giorno_fragment, null);
		listView = (ListView) mLayout.findViewById(R.id.dataListViewId);
		tvNomeGiorno = (TextView) mLayout.findViewById(R.id.txt_ztl_giorno_giorno);
		return mLayout;
	}

}
