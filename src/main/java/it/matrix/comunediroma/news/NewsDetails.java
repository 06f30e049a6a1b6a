/*
 * Shows one news item in a WebView and lets the user step to the previous or next item with up and
 * down buttons. The items come from the list shared through NewsFragment.listItem, and the start
 * position comes from the launching intent. onCreate reads both, enables or disables each button
 * by comparing the position with the first and last index, and then calls loadNews. onClick moves
 * the position by one and flips the buttons' state at the edges, while loadNews builds an HTML
 * page from the item and the category label. A configuration change reloads the item at the
 * current position.
 */
package it.matrix.comunediroma.news;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import it.matrix.comunediroma.R;
import it.matrix.comunediroma.reader.RSSItem;
import it.matrix.comunediroma.ui.NewsFragment;
import it.matrix.comunediroma.utility.Logger;

import java.util.List;

public class NewsDetails extends Activity implements View.OnClickListener
{

    /**
     * Full width, content height and pinned to the bottom, so the WebView's zoom controls, added
     * to the content frame with these params, sit along the bottom of the screen.
     */
    private static final FrameLayout.LayoutParams ZOOM_PARAMS =
            new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);
    private WebView webview;
    private List<RSSItem> listNews;
    private String urlImage;
    private Button switchUp;
    private Button switchDown;
    /**
     * positionFirst is always 0 and positionLast is size minus 1; position is the index into
     * listNews of the item being shown.
     */
    private int positionFirst;
    private int positionLast;
    private int position;
    /**
     * Replaced in onCreate by the keyFeed extra and shown in upper case as a heading on every
     * page.
     */
    private String categoryText = "";

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        Logger.verbose("NewsDetails", "onConfigurationChange");
        // Rebuilds the page for the same position, so the item shown stays the same across the
        // change.
        loadNews(position);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_details);

        // The list is read from a static field and not from the intent, so it must already be
        // filled when this activity starts, and its order sets what up and down step through.
        listNews = NewsFragment.listItem;

        switchUp = (Button) findViewById(R.id.buttonSwitchUp);
        switchUp.setOnClickListener(this);
        switchDown = (Button) findViewById(R.id.buttonSwichDown);
        switchDown.setOnClickListener(this);

        webview = (WebView) findViewById(R.id.webViewDescription);
        //aggiunta zoom controller
        FrameLayout mContentView = (FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content);
        // The zoom controls are taken from the WebView and placed in the window's content frame.
        View zoom = webview.getZoomControls();
        mContentView.addView(zoom, ZOOM_PARAMS);
        zoom.setVisibility(View.VISIBLE);

        // The extras carry keyFeed for the category heading and Position for the index to open.
        Bundle bundle = this.getIntent().getExtras();
        categoryText = bundle.getString("keyFeed");
        position = bundle.getInt("Position");

        positionFirst = 0;
        positionLast = listNews.size() - 1;

        // Example: with one item, first and last are both 0, so both buttons are disabled; at 0 of
        // five items only up is disabled, and at 4 of five only down is disabled.
        if (position == positionFirst && position == positionLast)
        {
            switchUp.setEnabled(false);
            switchUp.setBackgroundResource(R.drawable.button_up_spento);
            switchDown.setEnabled(false);
            switchDown.setBackgroundResource(R.drawable.button_bottom_spento);
        }
        else if (position == positionFirst)
        {
            switchUp.setEnabled(false);
            switchUp.setBackgroundResource(R.drawable.button_up_spento);
        }
        else if (position == positionLast)
        {
            switchDown.setEnabled(false);
            switchDown.setBackgroundResource(R.drawable.button_bottom_spento);
        }

        // Carico la news selezionata
        loadNews(position);
    }

    public void loadNews(final int pos)
    {

        // The page body holds, in order, the large image, the category heading, the title heading
        // and then the description. The image URL, category and title pass through htmlEncode,
        // while the description is inserted unchanged, as HTML.
        urlImage = listNews.get(pos).getImageLarge();

        final String html_open = "<html><body>";

        final String imgHtml = "<img src=\"" + htmlEncode(urlImage) + " \" />";

        final String categoryHtml = "<h3 style=\" color:#990033\">" + htmlEncode(categoryText.toUpperCase()) + "</h3>";

        final String titleHtml = "<h2>" + htmlEncode(listNews.get(pos).getTitle()) + "</h2>";

        final String dataDescription = listNews.get(pos).getDescription();

        final String html_close = "</body></html>";

        final String dataToWebView = html_open + imgHtml + categoryHtml + titleHtml + dataDescription + html_close;
        webview.loadDataWithBaseURL(null, dataToWebView, "text/html", "UTF-8", null);

    }

    /**
     * String.valueOf turns null into the text null before encoding, so a missing field is shown as
     * that word instead of throwing.
     */
    private static String htmlEncode(String text)
    {
        return TextUtils.htmlEncode(String.valueOf(text));
    }

    @Override
    public void onClick(View view)
    {

        // Up moves to the previous item. Reaching index 0 disables up. Reaching positionLast minus
        // 1 means the last item was just left, so down is enabled again. Example: with three items
        // at index 2, up goes to 1, which equals 2 minus 1, so down comes back on.
        if (view.equals(switchUp))
        {

            if (position > positionFirst)
            {
                position = position - 1;
                loadNews(position);
                if (position == positionFirst)
                {
                    switchUp.setEnabled(false);
                    switchUp.setBackgroundResource(R.drawable.button_up_spento);
                }
                if (position == positionLast - 1)
                {
                    switchDown.setEnabled(true);
                    switchDown.setBackgroundResource(R.drawable.button_bottom);
                }
            }

        }
        else
        {
            if (view.equals(switchDown))
            {
                // Down moves to the next item. Arriving at index 1 means the first item was just
                // left, so up is enabled again. Arriving at the last index disables down.
                if (position < listNews.size())
                {
                    position = position + 1;
                    loadNews(position);
                    if (position == positionFirst + 1)
                    {
                        switchUp.setEnabled(true);
                        switchUp.setBackgroundResource(R.drawable.button_up);
                    }
                    if (position == positionLast)
                    {
                        switchDown.setEnabled(false);
                        switchDown.setBackgroundResource(R.drawable.button_bottom_spento);
                    }
                }
            }

        }

    }

}
