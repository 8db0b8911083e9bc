/*
 * A Volley success listener that can also receive a status code with a message.
 */
package com.pridelio.agentchat.app;

import com.android.volley.Response;

public interface StatusListener<T> extends Response.Listener<T>{
    void onResult(int statusCode,String message);
}
