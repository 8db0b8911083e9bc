/*
 * Subclasses supply getUrl; ParamsEncoder.encode walks up to this class, so a non-null token and
 * secret_key are sent along with each subclass's fields.
 */
package com.pridelio.agentchat.request.bean;

/**
 * 所有POST请求Bean的基类：子类给出接口地址，字段即请求参数
 */
public abstract class BaseBeanRequest {

    public String token;
    public String secret_key;

    public abstract String getUrl();

    public void setToken(String token) {
        this.token = token;
    }

    public void setSecret_key(String secret_key) {
        this.secret_key = secret_key;
    }
}
