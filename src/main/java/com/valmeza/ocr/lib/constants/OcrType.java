/*
 * checkOcrType accepts exactly these four values; any other int, 0 included, gives false.
 */
package com.valmeza.ocr.lib.constants;

public class OcrType {
    public static final int ID_CARD_FRONT = 1;
    public static final int ID_CARD_BACK = 2;
    public static final int BANK_CARD = 3;
    // 只取图片，不需要 token，也不经过服务端识别
    public static final int IMAGE_ONLY = 666;

    public static boolean checkOcrType(int ocrType) {
        return ocrType == ID_CARD_FRONT || ocrType == ID_CARD_BACK || ocrType == BANK_CARD || ocrType == IMAGE_ONLY;
    }
}
