/*
 * Response model for the shared-agent list, filled by Gson from the status, info and data fields;
 * it has getters only. toString prints all three fields, and prints data through List.toString,
 * which calls each Data's toString, so one log line shows the whole response.
 */
package com.pridelio.agentchat.rebuild.housesource.bean;

import java.util.List;

/**
 * getShareList response: the agents a second-hand listing is shared with. When status is false,
 * info carries the message shown in place of the list.
 */
public class HouseSecondUnionBean {

    private boolean status;
    private String info;
    private List<Data> data;

    /**
     * Named getStatus rather than isStatus, unlike the other response beans here, so callers must
     * use this name.
     */
    public boolean getStatus() {
        return status;
    }

    public String getInfo() {
        return info;
    }

    public List<Data> getData() {
        return data;
    }

    @Override
    public String toString() {
        return "HouseSecondUnionBean{" +
                "status=" + status +
                ", info='" + info + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * One shared agent; id is the row id that shareDel takes.
     */
    public static class Data {

        private String id;
        private String agent_name;
        private String agent_phone;

        public String getId() {
            return id;
        }

        public String getAgent_name() {
            return agent_name;
        }

        public String getAgent_phone() {
            return agent_phone;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "id='" + id + '\'' +
                    ", agent_name='" + agent_name + '\'' +
                    ", agent_phone='" + agent_phone + '\'' +
                    '}';
        }
    }
}
