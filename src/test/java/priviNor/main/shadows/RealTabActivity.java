package priviNor.main.shadows;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

/** Lets the real TabActivity run, so that its tabs start their activities. */
@Implements(TabActivity.class)
public class RealTabActivity extends ShadowActivityGroup {
}
