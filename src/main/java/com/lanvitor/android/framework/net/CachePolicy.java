package com.lanvitor.android.framework.net;

/**
     * 在什么情况从缓存读取数据
     *
     */
public enum CachePolicy {

    /** 无论什么时候都不从缓存读取 */
    POLICY_NOCACHE,
    /**从缓存读，不请求网络，如果没有则什么也不返回*/
    POLICY_CACHE_ONLY,
    /**从缓存读取，同时在后台请求网络并更新缓存*/
    POLICY_CACHE_AndRefresh,
    /**只有在网络异常的时候返回缓存数据*/
    POLICY_ON_NET_ERROR,
    /**
     * 每次都从缓存读，缓存读取晚才读网络并更新缓存，第一次请求单独处理
     * 这个逻辑需要好好理解，
     * 1）根据不同情况调到Callback,Callback可能会被调到两次也可能一次，请注意
     */
    POLICY_BEFORE_AND_AFTER_NET
}
