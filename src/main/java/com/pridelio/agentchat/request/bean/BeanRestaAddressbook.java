/*
 * Asks for one page of an address book, filtered by group_id and identifier_id.
 */
package com.pridelio.agentchat.request.bean;

public class BeanRestaAddressbook extends BaseBeanRequest {

    public int group_id;
    public String identifier_id;
    public int pageIndex;
    /**
     * Starts at 10 per page, while pageIndex starts at 0 unless it is set.
     */
    public int pageSize = 10;
    public int user_type;

    /**
     * Unset fields print as 0, apart from identifier_id, which prints as identifier_id='null'.
     */
    @Override
    public String toString() {
        return "BeanRestaAddressbook{" +
                "group_id=" + group_id +
                ", identifier_id='" + identifier_id + '\'' +
                ", pageIndex=" + pageIndex +
                ", pageSize=" + pageSize +
                ", user_type=" + user_type +
                '}';
    }

    @Override
    public String getUrl() {
        return "https://app.backend.example/Linker/Address/getAddressBook";
    }
}
