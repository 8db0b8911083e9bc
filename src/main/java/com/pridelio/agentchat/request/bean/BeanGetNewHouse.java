/*
 * Searches new houses by an adcode string, with user_type held as an int.
 */
package com.pridelio.agentchat.request.bean;

public class BeanGetNewHouse extends BaseBeanRequest {

    public String adcode;

    public int user_type;

    @Override
    public String getUrl() {
        return "https://app.backend.example/Linker/NewHouse/searchNewHouse";
    }
}
