/*
 * Gives one shared access point to the logged-in user's stored fields. Most values go through
 * PreferenceUtils under fixed string keys, while the two user-center entries go through SpUtils.
 * clearAll removes the token, IM identifier and signature, both flags, agent id, identity and
 * user-center entries, but leaves LOGIN_PHONE and USER_TYPE in place. The instance keeps the
 * context from the first getInstance call.
 */
package com.pridelio.agentchat.tools;

import android.content.Context;

public class UserPrefs {

    /**
     * The volatile field and double-checked locking let other threads see a fully built instance
     * without locking on every call.
     */
    private static volatile UserPrefs instance = null;

    private Context context;

    private UserPrefs(Context context) {
        this.context = context;
    }

    /**
     * Only the first call's context is stored; the argument of every later call is ignored.
     */
    public static UserPrefs getInstance(Context c) {
        if (instance == null) {
            synchronized (UserPrefs.class) {
                if (instance == null) {
                    instance = new UserPrefs(c);
                }
            }
        }
        return instance;
    }


    /**
     * 清除所有个人信息
     */
    public void clearAll() {
        clearToken();
        clearIdentifier();
        clearIsMobile();
        clearIsZhongyuan();
        clearUserSign();
        clearAgentId();
        clearIdentity();
        clearUserCenterInfoState();
        clearUserCenterJson();
    }

    /**
     * 保存token
     * @param token
     */
    public void saveToken(String token) {
        PreferenceUtils.saveString("TOKEN", token);
    }

    /**
     * 获取 token
     *
     * @return token
     */
    public String getToken() {
        return PreferenceUtils.getString("TOKEN");
    }

    public void clearToken() {
        PreferenceUtils.removeKey("TOKEN");
    }

    public void saveLoginPhone(String account) {
        PreferenceUtils.saveString("LOGIN_PHONE", account);
    }

    /**
     * 保存腾讯登录签名
     *
     * @param userSign
     */
    public void saveUserSign(String userSign) {
        PreferenceUtils.saveString("user_sign", userSign);
    }

    public String getUserSign() {
        return PreferenceUtils.getString("user_sign");
    }

    public void clearUserSign() {
        PreferenceUtils.removeKey("user_sign");
    }

    /**
     * 保存腾讯登录账号
     *
     * @param identifier
     */
    public void saveIdentifier(String identifier) {
        PreferenceUtils.saveString("identifier", identifier);
    }

    public String getIdentifier() {
        return PreferenceUtils.getString("identifier");
    }

    public void clearIdentifier() {
        PreferenceUtils.removeKey("identifier");
    }

    public void saveIsMobile(boolean ismobile) {

        PreferenceUtils.saveBoolean("ISMOBILE", ismobile);
    }

    public boolean isMobile() {
        return PreferenceUtils.getBoolean("ISMOBILE");
    }

    public void clearIsMobile() {
        PreferenceUtils.removeKey("ISMOBILE");
    }

    public void saveIsZhongyuan(boolean is) {
        // The same key string is used to save, read and clear this flag, so a change to one of the
        // three must be made in all of them.
        PreferenceUtils.saveBoolean("is_zhognyuan", is);
    }

    public boolean isZhongyuan() {
        // Unlike the other getters, this one reads through getBooleanThenRemove with a default of
        // false.
        return PreferenceUtils.getBooleanThenRemove("is_zhognyuan", false);
    }

    public void clearIsZhongyuan() {
        PreferenceUtils.removeKey("is_zhognyuan");
    }

    public void saveIdentity(String identity) {
        PreferenceUtils.saveString("identity", identity);
    }

    public void clearIdentity() {
        PreferenceUtils.removeKey("identity");
    }

    public String getIdentity() {
        return PreferenceUtils.getString("identity");
    }

    public void saveAgentId(String agentId) {
        PreferenceUtils.saveString("agentId", agentId);
    }

    public void clearAgentId() {
        PreferenceUtils.removeKey("agentId");
    }
    public String getAgentId() {
        return PreferenceUtils.getString("agentId");
    }
    public void  saveUserCenterJson(String encString){
        SpUtils.putString("USER_CENTER_JSON",encString);
    }
    /**
     * The user-center entries live in SpUtils, so removing PreferenceUtils keys leaves them
     * untouched; clearAll calls both removers for that reason.
     */
    public  void clearUserCenterJson(){     SpUtils.removeString("USER_CENTER_JSON");
    }
    public void saveUserCenterInfoState(String encString){
        SpUtils.putString("USER_CENTER_INFO_STATE", encString);
    }
    public String getUserCenterInfoState(){
        return SpUtils.getString("USER_CENTER_INFO_STATE");
    }
    public    void clearUserCenterInfoState(){
        SpUtils.removeString("USER_CENTER_INFO_STATE");
    }

    /** 用户类型："1" 手机号登录，"2" 工号登录 */
    public void saveUserType(String userType) {
        PreferenceUtils.saveString("USER_TYPE", userType);
    }

    /**
     * The result comes from the ISMOBILE flag, not from the USER_TYPE key saved above: true gives
     * "1", anything else "2".
     */
    public String getUserType() {
        return isMobile() ? "1" : "2";
    }
}
