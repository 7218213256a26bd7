package com.zeus.core.impl.base.net;

import com.zeus.core.impl.base.IService;

import java.util.Map;

/**
 * The service registered under net_request_service that sends HttpRequests' calls; params are the
 * request headers.
 */
public interface INetRequestService extends IService {

    void getRequest(String url, Map params, RequestCallback callback);

    /**
     * postData is the whole body as one string. The params map is not added to it.
     */
    void postRequest(String url, String postData, Map params, RequestCallback callback);

    void loadImage(String url, LoadImageListener listener);
}
