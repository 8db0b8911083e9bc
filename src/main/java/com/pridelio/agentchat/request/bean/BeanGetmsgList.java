/*
 * Asks for a paged message list filtered by type and adcode, with every field held as an int.
 */
package com.pridelio.agentchat.request.bean;

/**
 * @描述：自定义请求BeanGetmsgList
 */
public class BeanGetmsgList extends BaseBeanRequest {

    public int adcode;
    public int page;
    public int pageSize;
    public int type;
    public  int user_type;

    @Override
    public String getUrl() {
        return "https://app.backend.example/Linker/broker/getMsgList";
    }


    @Override
    public String toString() {
        return  "BeanGetmsgList{" + getUrl()+ "?"+
                "user_type=" + user_type +
                "& type=" + type +
                "& adcode=" + adcode +
                "& page=" + page +
                "& pageSize=" + pageSize +
                "}";
    }
}
