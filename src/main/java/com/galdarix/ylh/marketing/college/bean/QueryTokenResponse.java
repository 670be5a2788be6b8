/*
 * Token pair returned inside BaseResponseBean by refreshAccessToken. All twelve fields are
 * Strings, including expires_in. The snake_case names mean that, if a name-based JSON mapper fills
 * this class, the wire keys must match them exactly. Renaming a field would then leave it null.
 */
package com.galdarix.ylh.marketing.college.bean;

public class QueryTokenResponse {

    /**
     * The access and refresh tokens are separate strings. This class does not check that either
     * one is present, so a reply missing one gives null for it.
     */
    private String access_token;
    private String account_id;
    private String account_name;
    private String account_source;
    private String client_id;
    /**
     * expires_in is text, so it must be parsed before any arithmetic. For example,
     * Integer.parseInt("7200") gives 7200, and a non-numeric value throws NumberFormatException.
     */
    private String expires_in;
    private String jti;
    private String refresh_token;
    private String scope;
    private String source_id;
    private String token_type;
    private String user_id;

    public String getAccess_token() {
        return access_token;
    }

    public String getAccount_id() {
        return account_id;
    }

    public String getAccount_name() {
        return account_name;
    }

    public String getAccount_source() {
        return account_source;
    }

    public String getClient_id() {
        return client_id;
    }

    public String getExpires_in() {
        return expires_in;
    }

    public String getJti() {
        return jti;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public String getScope() {
        return scope;
    }

    public String getSource_id() {
        return source_id;
    }

    public String getToken_type() {
        return token_type;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    public void setAccount_name(String account_name) {
        this.account_name = account_name;
    }

    public void setAccount_source(String account_source) {
        this.account_source = account_source;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public void setExpires_in(String expires_in) {
        this.expires_in = expires_in;
    }

    public void setJti(String jti) {
        this.jti = jti;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setSource_id(String source_id) {
        this.source_id = source_id;
    }

    public void setToken_type(String token_type) {
        this.token_type = token_type;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

}
