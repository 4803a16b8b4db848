/*
 * OCRResultActivity calls at most one of these per request, each time with an OcrResult.
 */
package com.valmeza.ocr.lib.callback;

import com.valmeza.ocr.lib.constants.OcrResult;

public interface OCRCallback {
    void onSuccess(OcrResult ocrResult);

    void onError(OcrResult ocrResult);
}
