/*
 * Mutable bean with a getter and setter per field, so a JSON library can fill it by name;
 * bizContent stays a raw string to be parsed a second time.
 */
package com.valmeza.ocr.lib.constants;

/**
 * ESAND 服务的响应报文：code 为 "0000" 时 bizContent 是 OcrResult 的 JSON
 */
public class EsandCloudOcrResponse {
    private String code;
    private String bizContent;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getBizContent() {
        return bizContent;
    }

    public void setBizContent(String bizContent) {
        this.bizContent = bizContent;
    }
}
