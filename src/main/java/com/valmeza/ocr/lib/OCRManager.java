/*
 * Runs an OCR flow: it checks the arguments, opens a camera or picture-picking activity to get an
 * image, and, except for the image-only type, sends that image with the token and the host app's
 * name and package id to a recognition service. Results reach the caller only through the
 * OCRCallback passed to processOcr. The serviceType set at construction picks the backend: one
 * posts form parameters with APPCODE to URL through a callback-based HTTPUtil.post, and the other
 * wraps the parameters as JSON in EsandCloudOcrRequest and posts on the network executor. Both
 * paths parse the reply with parseReply and count code "0000" as success.
 */
package com.valmeza.ocr.lib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.valmeza.ocr.lib.activity.OCRCameraActivity;
import com.valmeza.ocr.lib.activity.OCRPickPictureActivity;
import com.valmeza.ocr.lib.callback.HttpCallback;
import com.valmeza.ocr.lib.callback.OCRCallback;
import com.valmeza.ocr.lib.constants.EsandCloudOcrRequest;
import com.valmeza.ocr.lib.constants.EsandCloudOcrResponse;
import com.valmeza.ocr.lib.constants.OCRErrorCode;
import com.valmeza.ocr.lib.constants.OcrResult;
import com.valmeza.ocr.lib.constants.OcrType;
import com.valmeza.ocr.lib.constants.ServiceType;
import com.valmeza.ocr.lib.exception.OCREeception;
import com.valmeza.ocr.lib.utils.AppExecutors;
import com.valmeza.ocr.lib.utils.HTTPUtil;
import com.valmeza.ocr.lib.utils.LogManager;
import com.valmeza.ocr.lib.utils.MyLog;

import java.util.HashMap;

public class OCRManager {

    /**
     * The one-argument constructor stores the application context; the two-argument constructor
     * stores the context exactly as given.
     */
    private Context context;
    //服务类型
    private ServiceType serviceType = ServiceType.ALI_CLOUD;
    /**
     * Turned back into a String for each request and passed to HTTPUtil.post together with URL.
     */
    private final static byte[] APPCODE = "YOUR_APPCODE".getBytes();
    // 服务地址，可由系统属性 ocr.ali.url 指定
    private static String URL = System.getProperty("ocr.ali.url", "http://hiddenapis.market.alicloudapi.com/ocr/verification");

    /**
     * Only this constructor rejects a null context; it keeps the default serviceType and does not
     * call LogManager.init.
     */
    public OCRManager(Context context) throws OCREeception {
        if (context == null) {
            throw new OCREeception("参数异常，context 字段为空");
        }
        this.context = context.getApplicationContext();
        MyLog.init(context);
    }

    public OCRManager(Context context, ServiceType serviceType) {
        this.context = context;
        this.serviceType = serviceType;
        MyLog.init(context);
        LogManager.init(context, true);
    }

    /**
     * 处理ocr
     *
     * @param from         0：使用相机识别， 1：从相册选取
     */
    public void processOcr(final int ocrType, final String token, int from, final OCRCallback ocrCallBack) {
        // Clears the log buffer so each call's log holds only this run.
        MyLog.resetLogBuffer();
        // With no callback there is nobody to report to, so the call only logs and returns.
        if (ocrCallBack == null) {
            MyLog.error("传入的 ocrCallBack 为空");
            return;
        }
        MyLog.info("[processOcr] ocrType: " + ocrType + "  token: " + token);
        // Checks run in order: type, then token, then from; each failure goes to onError and
        // returns before any activity opens.
        if (!OcrType.checkOcrType(ocrType)) {
            MyLog.error("不支持类型，ocrType=" + ocrType);
            ocrCallBack.onError(new OcrResult(OCRErrorCode.EXCEPTION.getValue(), "不支持类型，ocrType=" + ocrType));
            return;
        }
        // 类型 666 不需要 token，且不经过服务端识别
        if (ocrType != OcrType.IMAGE_ONLY) {
            if (token == null || "".equals(token)) {
                ocrCallBack.onError(new OcrResult(OCRErrorCode.EXCEPTION.getValue(), "token is null"));
                return;
            }
        }
        // Runs even for the image-only type, where token may be null or empty.
        LogManager.setBusinessId(token);
        if (from != 1 && from != 0) {
            ocrCallBack.onError(new OcrResult(OCRErrorCode.EXCEPTION.getValue(), "from=" + from + " it must be 0 or 1"));
            return;
        }
        PackageManager packageManager = context.getPackageManager();
        String appName = "";
        String packageId = "";
        try {
            PackageInfo pkgInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            int appLabelId = pkgInfo.applicationInfo.labelRes;
            // 清单中直接写明文字的标签没有资源 id，此时取该文字
            appName = appLabelId != 0 ? context.getResources().getString(appLabelId) : String.valueOf(packageManager.getApplicationLabel(pkgInfo.applicationInfo));
            packageId = pkgInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            MyLog.error(e.getMessage());
        }
        // appName and packageId are reassigned above, so the anonymous callbacks need these final
        // copies to capture them.
        final String finalPackageId = packageId;
        final String finalAppName = appName;
        if (from == 0) {
            // Only the camera path is given ocrType; the picker activity is opened without it.
            OCRCameraActivity.navToCameraActivity(context, ocrType, new OCRCallback() {
                @Override
                public void onSuccess(OcrResult ocrResult) {
                    MyLog.info("扫描图片完成, code: " + ocrResult.getCode());
                    // The image-only type returns the capture result to the caller as it is; every
                    // other type sends it on for recognition.
                    if (ocrType == OcrType.IMAGE_ONLY) {
                        ocrCallBack.onSuccess(ocrResult);
                    } else {
                        processOcrExt(ocrResult, token, finalAppName, finalPackageId, ocrCallBack);
                    }
                }

                @Override
                public void onError(OcrResult ocrResult) {
                    MyLog.error("code: " + ocrResult.getCode() + " /errorMsg: " + ocrResult.getMsg());
                    ocrCallBack.onError(ocrResult);
                }
            });
        } else if (from == 1) {
            OCRPickPictureActivity.navToActivity(context, new OCRCallback() {
                @Override
                public void onSuccess(OcrResult ocrResult) {
                    if (ocrType == OcrType.IMAGE_ONLY) {
                        ocrCallBack.onSuccess(ocrResult);
                    } else {
                        processOcrExt(ocrResult, token, finalAppName, finalPackageId, ocrCallBack);
                    }
                }

                @Override
                public void onError(OcrResult ocrResult) {
                    MyLog.error("code: " + ocrResult.getCode() + "  errorMsg: " + ocrResult.getMsg());
                    ocrCallBack.onError(ocrResult);
                }
            });
        }

    }

    /**
     * 解析服务端应答；空的或不是 JSON 的应答得到 null
     */
    private static <T> T parseReply(String repStr, Class<T> type) {
        // Only JSONException is caught; any other exception from parsing reaches the caller.
        try {
            return JSON.parseObject(repStr, type);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Sends the captured image, carried in the result's image field, to the selected backend and
     * maps the reply onto ocrCallBack.
     */
    private void processOcrExt(OcrResult ocrResult, final String token, final String appName, final String packageId, final OCRCallback ocrCallBack) {
        final String image = ocrResult.getImage();
        HashMap<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("appName", appName);
        params.put("packageId", packageId);
        params.put("file", image);
        if (serviceType == ServiceType.ALI_CLOUD) {
            // The reply arrives through HttpCallback, so this path starts no thread of its own.
            HTTPUtil.post(URL, new String(APPCODE), params, new HttpCallback() {
                @Override
                public void onCompeleted(int status, String repStr) {
                    MyLog.info("status:" + status + " \nrepStr: " + repStr);
                    OcrResult result = parseReply(repStr, OcrResult.class);
                    // 空的或不是 JSON 的应答按服务端错误回调
                    if (result == null) {
                        ocrCallBack.onError(new OcrResult(OCRErrorCode.SERVER_ERROR.getValue(), repStr, image));
                        return;
                    }
                    // Puts the picture back on the parsed result so the caller gets it together
                    // with the recognised fields.
                    result.setImage(image);
                    if ("0000".equals(result.getCode())) {
                        ocrCallBack.onSuccess(result);
                    } else {
                        // The message is serialised as JSON, so a message bad arrives as "bad"
                        // with the quotes included.
                        ocrCallBack.onError(new OcrResult(OCRErrorCode.SERVER_ERROR.getValue(), JSONObject.toJSONString(result.getMsg()), image));
                    }
                }
            });
        } else if (serviceType == ServiceType.ESAND_CLOUD) {
            // The same four parameters become one JSON string that the request carries as its
            // bizContent.
            String bizContent = JSONObject.toJSONString(params);
            final EsandCloudOcrRequest request = new EsandCloudOcrRequest(bizContent);
            // This HTTPUtil.post overload returns the reply directly, so it runs on the network
            // executor, and ocrCallBack is then called on that executor thread.
            AppExecutors.getInstance().networkIO().execute(new Runnable() {
                @Override
                public void run() {
                    String repStr = HTTPUtil.post(request.toJson());
                    EsandCloudOcrResponse response = parseReply(repStr, EsandCloudOcrResponse.class);
                    // 空的或不是 JSON 的应答按服务端错误回调
                    if (response == null) {
                        // Unlike the other backend, these error results carry no image.
                        ocrCallBack.onError(new OcrResult(OCRErrorCode.SERVER_ERROR.getValue(), repStr));
                        return;
                    }
                    MyLog.info("code: " + response.getCode() + " /repStr: " + repStr);
                    // Success needs "0000" twice: in the outer response and again in the result
                    // parsed from its bizContent; every failure reports the whole outer reply.
                    if ("0000".equals(response.getCode())) {
                        String responseBizContent = response.getBizContent();
                        // A null bizContent, or one that is only whitespace, counts as a server
                        // error.
                        if (responseBizContent != null && responseBizContent.trim().length() > 0) {
                            OcrResult result = JSON.parseObject(responseBizContent, OcrResult.class);
                            result.setImage(image);
                            //0000表示调用认证中心识别成功
                            if ("0000".equals(result.getCode())) {
                                ocrCallBack.onSuccess(result);
                            } else {
                                ocrCallBack.onError(new OcrResult(OCRErrorCode.SERVER_ERROR.getValue(), repStr));
                            }
                        } else {
                            ocrCallBack.onError(new OcrResult(OCRErrorCode.SERVER_ERROR.getValue(), repStr));
                        }
                    } else {
                        ocrCallBack.onError(new OcrResult(OCRErrorCode.SERVER_ERROR.getValue(), repStr));
                    }
                }
            });
        }
    }
}
