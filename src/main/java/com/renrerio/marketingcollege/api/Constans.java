/*
 * Holds the endpoint paths of the marketing study service, each built from one shared service
 * prefix.
 */
package com.renrerio.marketingcollege.api;

import com.renrerio.marketingcollege.MarketCollage;

public class Constans {
    /**
     * Computed once when the class is first loaded, from the MarketCollage singleton's suffix, so
     * a suffix that changes afterwards is never reflected in any of these constants.
     */
    public static final String JSH_STUDY_SERVICE_MARKETING_JOB = "jsh-study-service-marketing"+MarketCollage.getInstance().getServiceSuffix();
    //保存观看进度
    public static final String SAVE_STUDY_PROGRESS = JSH_STUDY_SERVICE_MARKETING_JOB + "/api/marketing/page/college/management/save-study-progress";
    public static final String GET_ACCOUNT_INFO  = JSH_STUDY_SERVICE_MARKETING_JOB + "/api/marketing/page/college/management/get-account-info";

    public static final String GET_MUDU_CHANNEL = JSH_STUDY_SERVICE_MARKETING_JOB + "/api/marketing/page/mudu/get-mudu-channel";

    public static final String GET_VIDEO_UPLOAD_TOKEN = JSH_STUDY_SERVICE_MARKETING_JOB + "/api/marketing/page/college/management/get-sts-token";

    public static final String TRAN_CODE_JOB = JSH_STUDY_SERVICE_MARKETING_JOB + "/api/marketing/page/college/management/trans-code-job";
}
