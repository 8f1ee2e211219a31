package finance.tracker;

import android.app.Activity;
import android.app.TabActivity;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test-side shadows that let Robolectric host the app as Android does; registered in
 * robolectric.properties. Robolectric's own shadows of TabActivity, TabHost and TabSpec fake
 * those classes, so no tab's activity would start: the empty shadows below let the real classes
 * run. The others mend two gaps of the host itself, not of the app.
 */
public class HostShadows {

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ActivityWithParent {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** A tab's activity is started by the real LocalActivityManager, which sets only mParent. */
	@Implements(Activity.class)
	public static class ActivityWithParent extends ShadowActivity {
		@RealObject
		private Activity realActivity;

		@Implementation
		@Override
		protected Activity getParent() {
			Activity parent = super.getParent();
			return parent != null ? parent : (Activity) ReflectionHelpers.getField(realActivity, "mParent");
		}
	}

	/** On API 35 the activity launch asks this with Robolectric's null system context. */
	@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
