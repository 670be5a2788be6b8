/*
 * Subclasses the JPush common service without adding or changing any of its behaviour.
 */
package com.galdarix.ylh.marketing.college.service;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {

    public PushService() {
        super();
    }
}
