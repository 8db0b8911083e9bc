/*
 * Carries identity, job_number, picture, present_number, user_name and user_type, all as strings,
 * for the submit-appeal endpoint that getUrl returns.
 */
package com.pridelio.agentchat.request.bean;

/**
 * @描述：自定义请求BeanShensu
 */
public class BeanShensu extends BaseBeanRequest {

    public String identity;
    public String job_number	;
    public String picture	;
    public String present_number	;
    public String user_name	;
    public String user_type	;


    @Override
    public String getUrl() {
        return "https://app.backend.example/Linker/Broker/submitAppeal";
    }
}
