/*
 * Submits name, id_number and id_image with user_type to the edit-real-name endpoint.
 */
package com.pridelio.agentchat.request.bean;

public class BeanSetRealname extends BaseBeanRequest {

    public String id_image;
    public String id_number;
    public String name;

    public String user_type;
    @Override
    public String getUrl() {
        return "https://app.backend.example/Linker/Person/editRealName/";
    }

}
