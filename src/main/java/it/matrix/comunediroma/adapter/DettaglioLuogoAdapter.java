/*
 * Shows one thumbnail per Immagine, loading its small-image URL into a recycled ImageView through
 * AQuery. getItem returns null and getItemId returns 0, so only the position identifies an entry
 * to callers. The ViewHolder kept in the row tag means the image view lookup runs only when a row
 * is first inflated.
 */
package it.matrix.comunediroma.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.androidquery.AQuery;

import it.matrix.comunediroma.R;
import it.matrix.comunediroma.reader.DettaglioLuogoItem.Immagine;

import java.util.List;

public class DettaglioLuogoAdapter extends BaseAdapter {

	private Context mContext;
	private List<Immagine> mListaImmagini;
	private LayoutInflater mInflater;

	public DettaglioLuogoAdapter(Context ctx, List<Immagine> listaImmagini) {
		mContext = ctx;
		mListaImmagini = listaImmagini;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mListaImmagini.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent) {

		Immagine immagine = mListaImmagini.get(position);

		// Built for every call, bound to the adapter's context, and used only for this row's image
		// load.
		AQuery aq = new AQuery(mContext);

		ViewHolder holder;

		if (convertview == null) {
			holder = new ViewHolder();
			convertview = mInflater.inflate(R.layout.dettaglio_luogo_image,
					null);
			holder.image = (ImageView) convertview
					.findViewById(R.id.image_dettaglio_luogo);
			convertview.setTag(holder);
		} else {
			holder = (ViewHolder) convertview.getTag();
		}

		// Only the small variant is loaded here, taken from getImgSmall.
		aq.id(holder.image).image(immagine.getImgSmall());

		return convertview;
	}

	private static class ViewHolder {
		ImageView image;
	}
}
