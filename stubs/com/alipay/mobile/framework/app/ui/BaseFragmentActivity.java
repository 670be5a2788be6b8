/*
 * Stand-in for the mPaaS framework's base activity (host framework, not served): a plain
 * FragmentActivity; the bundle resources it shows were added to the app's resources by
 * LauncherApplicationAgent.
 */
package com.alipay.mobile.framework.app.ui;

import android.support.v4.app.FragmentActivity;

public class BaseFragmentActivity extends FragmentActivity {
}
