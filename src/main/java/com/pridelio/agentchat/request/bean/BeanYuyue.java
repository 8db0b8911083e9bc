/*
 * Books house hid for a customer, with referral_ss, time, recommend and user_type held as an int.
 */
package com.pridelio.agentchat.request.bean;

public class BeanYuyue extends BaseBeanRequest {

    public int hid;
    public String customer	;
    public int user_type;

    public String referral_ss;
    public String time;

    public String recommend;




    @Override
    public String getUrl() {
        return "https://app.backend.example/Linker/SignUp/book";
    }
}
