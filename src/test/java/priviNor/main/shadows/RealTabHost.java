package priviNor.main.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Lets the real TabHost run in place of Robolectric's fake one (see robolectric.properties). */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
