/*
 * Holds a parsed agent-list reply: a success flag, an info message and a list of agents, each with
 * an id, name and mobile number. Both the outer bean and DataBean use private fields with public
 * getters and setters, which a setter-based JSON parser such as fastjson needs to fill both
 * levels.
 */
package com.pridelio.agentchat.request.bean;

import java.io.Serializable;
import java.util.List;

/**
 * getBrokers response (fastjson): the agents that a second-hand listing can be shared with.
 */
public class Addagentbean {

    private boolean status;
    private String info;
    private List<DataBean> data;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One agent; travels back to HouseSourceUnionActivity as the "addagent" extra.
     */
    public static class DataBean implements Serializable {

        /**
         * Implementing Serializable lets a DataBean go into an Intent as an extra; its three
         * String fields are all serializable.
         */
        private String id;
        private String name;
        private String mobile;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        /**
         * Quotes each value, so an agent with a null mobile prints as mobile='null'.
         */
        @Override
        public String toString() {
            return "DataBean{" +
                    "id='" + id + '\'' +
                    ", name='" + name + '\'' +
                    ", mobile='" + mobile + '\'' +
                    '}';
        }
    }
}
