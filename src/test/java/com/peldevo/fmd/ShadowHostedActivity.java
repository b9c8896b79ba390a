/*
 * Registered through AppTest's @Config; it makes getParent fall back to the Activity's own mParent
 * field, so an activity embedded by LocalActivityManager can find the host that launched it.
 */
package com.peldevo.fmd;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part: Robolectric's activity shadow answers getParent() from its own field, which a
 * LocalActivityManager launch never sets; the parent that launch attached is the real one.
 */
@Implements(Activity.class)
public class ShadowHostedActivity extends ShadowActivity {

	/**
	 * Robolectric fills this with the activity this shadow belongs to.
	 */
	@RealObject
	private Activity real;

	@Implementation
	@Override
	protected Activity getParent() {
		Activity parent = super.getParent();
		// The shadow's own value wins when it has one.
		return parent != null ? parent : (Activity) ReflectionHelpers.getField(real, "mParent");
	}
}
