/*
 * String codes for failures, kept apart from the success code "0000" that OcrResult carries.
 */
package com.valmeza.ocr.lib.constants;

public enum OCRErrorCode {
    // 参数错误、取消或本地异常
    EXCEPTION("1001"),
    // 服务端返回的识别失败
    SERVER_ERROR("1002");

    private final String value;

    OCRErrorCode(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
