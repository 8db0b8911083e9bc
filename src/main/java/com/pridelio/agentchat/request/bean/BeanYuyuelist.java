/*
 * Asks for one page of the booking list; page and pageSize read 0 unless set, and user_type is a
 * String.
 */
package com.pridelio.agentchat.request.bean;

public class BeanYuyuelist extends BaseBeanRequest {

    public int page;
    public int pageSize	;
    public String user_type;


    @Override
    public String getUrl() {
        return "https://app.backend.example/Linker/SignUp/bookList";
    }
}
