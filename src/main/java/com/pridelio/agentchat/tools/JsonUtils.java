package com.pridelio.agentchat.tools;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class JsonUtils {

    /**
     * 将 JSON String 转换为 JavaBean
     * @param jsonString
     * @param cls
     * @param <T>
     * @return
     * @throws Exception
     */
    public static <T> T parseObject(String jsonString, Class<T> cls) throws Exception {
        // Malformed JSON throws fastjson's JSONException, which is unchecked and is also covered
        // by the declared Exception.
        return JSON.parseObject(jsonString, cls);
    }

    /**
     * 将 JSON String 转成 JavaBean 集合
     * @param jsonString
     * @param cls
     * @param <T>
     * @return
     * @throws Exception
     */
    public static <T> List<T> parseArray(String jsonString, Class<T> cls) throws Exception {
        return JSON.parseArray(jsonString, cls);
    }

}
