/*
 * Carries content, image, mobile, name and user_type, all strings, for the fixed feedback endpoint
 * that getUrl returns.
 */
package com.pridelio.agentchat.request.bean;

public class BeanFankui extends BaseBeanRequest {

    public String content	;
    public String image	;
    public String mobile	;
    public String name	;
    public String user_type;


    @Override
    public String getUrl() {
        return "https://app.backend.example/Linker/Feedback/addFeedback";
    }


}
