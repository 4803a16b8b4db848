/*
 * Sends POST requests over HttpURLConnection in two styles. The form post runs on the shared
 * network pool and reports status and body through HttpCallback. The JSON post blocks and returns
 * the body. Both go through send, which writes the body as UTF-8, picks the success or error
 * stream by status and always disconnects. An IOException becomes the JSON of an OcrResult with
 * the EXCEPTION code and the exception text, so callers always get a string body.
 */
package com.valmeza.ocr.lib.utils;

import com.alibaba.fastjson.JSON;
import com.valmeza.ocr.lib.callback.HttpCallback;
import com.valmeza.ocr.lib.constants.OCRErrorCode;
import com.valmeza.ocr.lib.constants.OcrResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class HTTPUtil {
    // ESAND 服务的默认地址；每次提交时可由系统属性 ocr.esand.url 另行指定
    private static final String ESAND_URL = "http://localhost:8080/esand/ocr";

    /**
     * 在后台线程以表单提交 params，状态码和响应内容交给 callback；连接失败时为 -1 和错误的 JSON
     */
    public static void post(final String url, final String appcode, final Map<String, String> params, final HttpCallback callback) {
        // The whole request runs on a pool thread, the callback included, not on the caller's
        // thread.
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                // A one-slot array lets send report the status back. It stays -1 when the failure
                // comes before a response code, but keeps the real code if reading the body fails
                // afterwards.
                int[] status = {-1};
                String body;
                try {
                    StringBuilder form = new StringBuilder();
                    // Keys and values are URL-encoded as UTF-8 and joined in the map's iteration
                    // order: {a="x y", b=null} becomes "a=x+y&b=".
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        if (form.length() > 0) {
                            form.append('&');
                        }
                        String value = entry.getValue() == null ? "" : entry.getValue();
                        form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
                    }
                    body = send(url, "application/x-www-form-urlencoded; charset=UTF-8", "APPCODE " + appcode, form.toString(), status);
                } catch (IOException e) {
                    body = errorJson(e);
                }
                callback.onCompeleted(status[0], body);
            }
        });
    }

    /**
     * 向 ESAND 服务提交 JSON，返回响应内容；连接失败时返回错误的 JSON
     */
    public static String post(String json) {
        try {
            // The property is read on every call, so the address can change at run time. The
            // status slot is discarded, so an error response's body comes back like any other.
            return send(System.getProperty("ocr.esand.url", ESAND_URL), "application/json; charset=UTF-8", null, json, new int[1]);
        } catch (IOException e) {
            return errorJson(e);
        }
    }

    private static String send(String url, String contentType, String authorization, String body, int[] status) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            // A timeout raises an IOException, which the callers turn into the error JSON.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(60000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            if (authorization != null) {
                connection.setRequestProperty("Authorization", authorization);
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            status[0] = connection.getResponseCode();
            // Codes of 400 and up read the error stream, which can be null and then leaves an
            // empty body.
            InputStream in = status[0] < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream input = in) {
                    byte[] buffer = new byte[4096];
                    int read;
                    while ((read = input.read(buffer)) != -1) {
                        response.write(buffer, 0, read);
                    }
                }
            }
            // The body is decoded as UTF-8 whatever charset the server declares.
            return response.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private static String errorJson(IOException e) {
        return JSON.toJSONString(new OcrResult(OCRErrorCode.EXCEPTION.getValue(), e.toString()));
    }
}
