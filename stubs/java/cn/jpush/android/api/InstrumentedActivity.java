/*
 * Stand-in for the JPush push client SDK (cn.jpush.android.api) for this project, written from the
 * app's calls. The real SDK is not available here.
 */
package cn.jpush.android.api;

import android.app.Activity;

/**
 * Base activity offered by the push SDK; here a plain Activity.
 */
public class InstrumentedActivity extends Activity {
}
