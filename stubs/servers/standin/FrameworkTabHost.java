/*
 * Part of the host stand-in: lets TabHost and its TabSpec run as the framework's own classes.
 * Robolectric's legacy TabHost shadow adds tab indicators to the TabHost itself instead of its
 * TabWidget, which no device does; ContainFragmentTab reads its labels from the TabWidget.
 */
package standin;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class FrameworkTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
