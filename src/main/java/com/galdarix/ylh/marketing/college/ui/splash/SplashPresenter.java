/*
 * Presenter for the splash screen, adding nothing to its base class.
 */
package com.galdarix.ylh.marketing.college.ui.splash;

import com.renrerio.marketingcollege.base.IPresenter;

public class SplashPresenter extends IPresenter<SplashView> {

}
