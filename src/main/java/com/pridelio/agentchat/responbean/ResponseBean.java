/*
 * Only info has a getter; status and data are read as public fields.
 */
package com.pridelio.agentchat.responbean;

/**
 * 通用返回：status 成功与否，info 提示或错误码，data 为原样的JSON文本
 */
public class ResponseBean {

    public boolean status;
    public String info;
    public String data;

    public String getInfo() {
        return info;
    }
}
