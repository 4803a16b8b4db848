package com.valmeza.ocr.lib.callback;

public interface HttpCallback {
    /**
     * @param status HTTP 状态码，连接失败时为 -1
     * @param body   响应内容
     */
    void onCompeleted(int status, String body);
}
