/*
 * Nests an already serialized JSON string as the single bizContent field, so the body is JSON
 * whose one value is itself a JSON string.
 */
package com.valmeza.ocr.lib.constants;

import com.alibaba.fastjson.JSONObject;

/**
 * ESAND 服务的请求报文，业务参数以 JSON 字符串放在 bizContent 中
 */
public class EsandCloudOcrRequest {
    private final String bizContent;

    public EsandCloudOcrRequest(String bizContent) {
        this.bizContent = bizContent;
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        json.put("bizContent", bizContent);
        return json.toJSONString();
    }
}
