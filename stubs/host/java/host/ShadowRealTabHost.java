/*
 * The host's part of TabHost: Robolectric's own shadows keep the tabs to themselves and leave the
 * TabWidget empty; these implement nothing, so the real TabHost and TabSpec run, as on a device.
 */
package host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class ShadowRealTabSpec {
	}
}
