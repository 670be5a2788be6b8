/*
 * View contract for the splash screen, declaring nothing beyond IView.
 */
package com.galdarix.ylh.marketing.college.ui.splash;

import com.renrerio.marketingcollege.base.IView;

public interface SplashView extends IView {

}
