/*
 * The no-argument constructor and setters let a JSON library build and fill it, and its getters
 * feed JSON.toJSONString. The two-argument constructor leaves image null, which is how the error
 * paths in OCRResultActivity and HTTPUtil build it.
 */
package com.valmeza.ocr.lib.constants;

/**
 * 识别结果：code 为 "0000" 表示成功，msg 为识别出的内容或错误信息，image 为图片的 Base64
 */
public class OcrResult {
    private String code;
    private String msg;
    private String image;

    public OcrResult() {
    }

    public OcrResult(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public OcrResult(String code, String msg, String image) {
        this.code = code;
        this.msg = msg;
        this.image = image;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
