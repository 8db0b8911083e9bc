/*
 * Holds adcode, type and user_type as ints for the record-table endpoint that getUrl returns.
 */
package com.pridelio.agentchat.request.bean;

/**
 * @描述：自定义请求BeanIntentionlist
 */
public class BeanIntentionlist extends BaseBeanRequest {

    public int adcode;
    public int type;

    public int user_type;

    @Override
    public String getUrl() {
        return "https://app.backend.example/Linker/Person/getRecordTable";
    }

}
