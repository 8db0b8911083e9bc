package com.pridelio.agentchat.rebuild.response;

/**
 * 结果回调
 * @param <T> 结果类型
 */
public interface ResCallback<T>{
    /**
     * The only method, so a lambda can implement this interface.
     */
    public void result(T t);
}
