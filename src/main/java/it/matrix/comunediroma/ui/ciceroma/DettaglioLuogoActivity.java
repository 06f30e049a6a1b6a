/*
 * Full-screen activity that shows one image, whose URL arrives in the "image.url" intent extra,
 * inside a WebView with built-in zoom controls on a black background. It centres the image by
 * building a small HTML table in place and loading it as inline data, so no page is fetched except
 * the image itself.
 */
package it.matrix.comunediroma.ui.ciceroma;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;

import it.matrix.comunediroma.R;

public class DettaglioLuogoActivity extends Activity {
	private WebView mWebView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dettaglio_luogo_zoom);

		mWebView = (WebView) findViewById(R.id.myweb);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.setBackgroundColor(Color.BLACK);
		// If the extra is missing, string concatenation puts the text "null" into the img src.
		String image_url = getIntent().getStringExtra("image.url");
		String html_open = "<html>";
		String body = "<body>";
		String img = "<table style=\"height:100%25;  width:100%25;   margin: 0;   padding: 0;   border: 0;\">"+ 
				"   <tr>         <td style=\" vertical-align: middle;   text-align: center;\"><img src=\""+
				image_url+" "+ 
				"\" /></td>"+ 
				"      </tr>"+ 
				"   </table>";
		String body_close = "</body>";
		String html_close = "</html>";


		String data_html = html_open + body + img + body_close + html_close;
		// The markup is loaded as inline text/html; only the image src refers to the network.
		mWebView.loadData(data_html, "text/html", null);
	}

}
