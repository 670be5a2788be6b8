/*
 * Keeps the access and refresh tokens in SharedPreferenceUtil, checks whether each is still usable
 * by reading the expiry claim of the stored JWT, and renews both tokens through the refresh-token
 * endpoint. Callers are expected to check tokenCanUse first. If only the access token is stale,
 * they call getNewAccessToken, which sends the stored refresh token and overwrites both stored
 * tokens on success. A token counts as usable only while more than five minutes remain before its
 * expiry.
 */
package com.galdarix.ylh.marketing.college.utils;

import android.text.TextUtils;

import com.auth0.android.jwt.JWT;
import com.galdarix.ylh.marketing.college.api.CollegeApiService;
import com.galdarix.ylh.marketing.college.bean.QueryTokenResponse;
import com.galdarix.ylh.marketing.college.bean.RefreshTokenRequest;
import com.galdarix.ylh.marketing.college.listeners.OnNewAccessTokenListener;
import com.renrerio.marketingcollege.base.http.BaseResponseHttpCallBack;
import com.renrerio.marketingcollege.base.http.NoTokenRetrofitManager;
import com.renrerio.marketingcollege.base.http.bean.ErrorInfo;
import com.renrerio.marketingcollege.utils.SharedPreferenceUtil;

import java.util.Date;

public class CollegeTokenUtil {

    /**
     * Both keys share one SharedPreferenceUtil store, and both getters fall back to "" when
     * nothing is stored, so an empty string means the token is absent.
     */
    private static final String ACCESS_TOKEN_KEY = "access_token_key";
    private static final String REFRESH_TOKEN_KEY = "refresh_token_key";

    /**
     * 单位毫秒，当剩余有效期小于该值时 将刷新token
     */
    private static final long TOKEN_VALID_TOME = 5 * 60 * 1000L;

    public static String getRefreshToken() {
        return (String) SharedPreferenceUtil.getData(REFRESH_TOKEN_KEY, "");
    }

    public static void setRefreshToken(String refreshToken) {
        SharedPreferenceUtil.putData(REFRESH_TOKEN_KEY, refreshToken);
    }

    public static String getAccessToken() {
        return (String) SharedPreferenceUtil.getData(ACCESS_TOKEN_KEY, "");
    }

    public static void setAccessToken(String accessToken) {
        SharedPreferenceUtil.putData(ACCESS_TOKEN_KEY, accessToken);
    }

    /**
     * Returns true only when the stored access token is non-empty, carries an exp claim, and
     * expires more than TOKEN_VALID_TOME (300000 ms) from now. For example, a token expiring in 4
     * minutes gives 240000 > 300000, which is false, so it is treated as needing a refresh even
     * though it has not expired yet.
     */
    public static boolean accessTokenCanUse() {
        String token = (String) SharedPreferenceUtil.getData(ACCESS_TOKEN_KEY, "");
        if (TextUtils.isEmpty(token)) {
            return false;
        }
        JWT jwt = new JWT(token);
        Date exp = jwt.getExpiresAt();
        if (exp == null) {
            return false;
        }
        return exp.getTime() - System.currentTimeMillis() > TOKEN_VALID_TOME;
    }

    /**
     * Applies the same empty, missing-exp and five-minute margin rules as accessTokenCanUse, but
     * to the refresh token.
     */
    public static boolean refreshTokenCanUse() {
        String token = (String) SharedPreferenceUtil.getData(REFRESH_TOKEN_KEY, "");
        if (TextUtils.isEmpty(token)) {
            return false;
        }
        JWT jwt = new JWT(token);
        Date exp = jwt.getExpiresAt();
        if (exp == null) {
            return false;
        }
        return exp.getTime() - System.currentTimeMillis() > TOKEN_VALID_TOME;
    }

    /**
     * 判断token是否可用
     * <p>
     * 1.有效期剩余5分钟，则更新token
     * 2.如果刷新token5分钟内不可用，则返回false，应该跳到登录操作，并清空本地的token
     *
     * @return 返回true，则可以正常访问接口
     */
    public static boolean tokenCanUse() {
        // The refresh token is checked first. If it fails, the access token is never parsed and
        // the result is false; otherwise the result is the access token's check alone.
        if (!refreshTokenCanUse()) {
            return false;
        }
        return accessTokenCanUse();
    }

    /**
     * Reads the stored refresh token at call time and posts it through a client built by
     * NoTokenRetrofitManager. The result arrives asynchronously through the listener, which must
     * be non-null because both callbacks dereference it. On failure the stored tokens are left
     * unchanged and only the error message is passed on.
     */
    public static void getNewAccessToken(OnNewAccessTokenListener listener) {
        CollegeApiService collegeApiService = NoTokenRetrofitManager.build(CollegeApiService.class);
        RefreshTokenRequest request = new RefreshTokenRequest();
        request.setRefreshToken(getRefreshToken());
        collegeApiService.refreshAccessToken("https://study.example/jsh-study-service-marketing/api/page/meeting/refresh-token", request).enqueue(new BaseResponseHttpCallBack<QueryTokenResponse>() {
            @Override
            public void onFail(ErrorInfo errorInfo) {
                listener.onFailure(errorInfo.getErrorMessage());
            }

            @Override
            public void onSuccess(QueryTokenResponse queryTokenResponse) {
                // Both tokens are stored before listener.onSuccess runs, so code in the listener
                // that calls getAccessToken already sees the new value.
                setAccessToken(queryTokenResponse.getAccess_token());
                setRefreshToken(queryTokenResponse.getRefresh_token());
                listener.onSuccess();
            }
        });
    }

}
