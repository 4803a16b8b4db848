/*
 * Stand-in for the OCR cloud services, which can't be had here: a small HTTP server on this
 * machine that answers both of the OCR library's posts and reads the picture's text with Debian's
 * tesseract. Start it with the port as argument (0 takes a free one).
 * - POST /ocr/verification, a form with token and file (the picture in Base64): {"code","msg"}
 * - POST /esand/ocr, {"bizContent": the same fields as JSON}: {"code","bizContent"} around the
 *   same result, or {"code","msg"} when the request lacks the token or the picture
 * Code "0000" carries the text read as msg; "2001" a missing token or picture; "2002" a picture
 * with no text that tesseract can read.
 */
package ocrcloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Map;

public class OcrCloudStandIn {
    public static final String SUCCESS = "0000";
    public static final String BAD_REQUEST = "2001";
    public static final String NOT_RECOGNISED = "2002";

    private final HttpServer server;

    public OcrCloudStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/ocr/verification", exchange -> {
            JSONObject form = new JSONObject();
            for (String pair : read(exchange).split("&")) {
                String[] keyValue = pair.split("=", 2);
                if (keyValue.length == 2) {
                    form.put(URLDecoder.decode(keyValue[0], "UTF-8"), URLDecoder.decode(keyValue[1], "UTF-8"));
                }
            }
            answer(exchange, recognise(form));
        });
        server.createContext("/esand/ocr", exchange -> {
            JSONObject request = JSON.parseObject(read(exchange));
            JSONObject result = recognise(JSON.parseObject(request.getString("bizContent")));
            if (BAD_REQUEST.equals(result.getString("code"))) {
                answer(exchange, result);
            } else {
                JSONObject envelope = new JSONObject();
                envelope.put("code", SUCCESS);
                envelope.put("bizContent", result.toJSONString());
                answer(exchange, envelope);
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        OcrCloudStandIn standIn = new OcrCloudStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("OCR stand-in listening on http://localhost:" + standIn.getPort());
    }

    private static JSONObject recognise(Map<String, Object> params) throws IOException {
        JSONObject result = new JSONObject();
        String token = params == null ? null : (String) params.get("token");
        String picture = params == null ? null : (String) params.get("file");
        if (token == null || token.isEmpty() || picture == null || picture.isEmpty()) {
            result.put("code", BAD_REQUEST);
            result.put("msg", token == null || token.isEmpty() ? "token is missing" : "picture is missing");
            return result;
        }
        String text = tesseract(Base64.getMimeDecoder().decode(picture));
        result.put("code", text.isEmpty() ? NOT_RECOGNISED : SUCCESS);
        result.put("msg", text.isEmpty() ? "no text found in the picture" : text);
        return result;
    }

    private static String tesseract(byte[] picture) throws IOException {
        Path file = Files.createTempFile("ocr", ".img");
        try {
            Files.write(file, picture);
            Process process = new ProcessBuilder("tesseract", file.toString(), "stdout", "-l", "eng")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String text = new String(readAll(process.getInputStream()), StandardCharsets.UTF_8).trim();
            return process.waitFor() == 0 ? text : "";
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        } finally {
            Files.deleteIfExists(file);
        }
    }

    private static String read(HttpExchange exchange) throws IOException {
        return new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void answer(HttpExchange exchange, JSONObject json) throws IOException {
        byte[] body = json.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
