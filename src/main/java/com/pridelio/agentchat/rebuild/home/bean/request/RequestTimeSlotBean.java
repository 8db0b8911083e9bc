/*
 * Request bean carrying an adcode and a long date, aimed at ApiUrls.takeTimeUrl.
 */
package com.pridelio.agentchat.rebuild.home.bean.request;

import com.pridelio.agentchat.app.ApiUrls;
import com.pridelio.agentchat.request.bean.BaseBeanRequest;

public class RequestTimeSlotBean extends BaseBeanRequest {
    public String adcode;
    public long date;

    @Override
    public String getUrl() {
        return ApiUrls.takeTimeUrl;
    }
}
