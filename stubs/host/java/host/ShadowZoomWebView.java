/*
 * The host's part of WebView.getZoomControls(), for which Robolectric returns null where a device
 * returns the zoom buttons' view.
 */
package host;

import android.view.View;
import android.webkit.WebView;
import android.widget.ZoomControls;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class ShadowZoomWebView extends ShadowWebView {
	private ZoomControls zoomControls;

	@Implementation
	protected View getZoomControls() {
		if (zoomControls == null) {
			zoomControls = new ZoomControls(RuntimeEnvironment.getApplication());
		}
		return zoomControls;
	}
}
