/*
 * Starts a local HTTP server that records the query, the two authorization headers and the decoded
 * form body of each request, recomputes the sign from the body and replies with code 200 or 1001.
 * The test points the app's base URL at that server, stores a token and a server time offset
 * through SPUtil, and sends a map through XUtil.md5Post. It waits for onFinished, then checks that
 * the signs agree, that the sent and added fields arrived, and that the query repeats the sign and
 * timestamp. It also checks that the timestamp carries the offset. Each test gets its own server,
 * started in @Before and stopped in @After.
 */
package com.example.insai.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.example.insai.R;
import com.example.insai.testing.AppTestCase;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.xutils.common.Callback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * XUtil.md5Post: the signed POST that every screen sends, checked by a local server that
 * recomputes the sign with its own copy of the key.
 */
public class XUtilMd5PostTest extends AppTestCase {
    /**
     * 2 h 2 min 3 s, or 7 323 000 ms. The test stores it as ServerTime and expects it in the sent
     * timestamp.
     */
    private static final long SERVER_OFFSET = 2 * 3600 * 1000L + 123 * 1000L;

    private HttpServer server;
    /**
     * Filled on the server's thread and read by the test only after the callback has finished.
     */
    private final Map<String, String> body = new LinkedHashMap<String, String>();
    private String query;
    private String authorization;
    private String authorizationKey;
    private String serverSign;

    @Before
    public void startSigningServer() throws IOException {
        final String key = RuntimeEnvironment.getApplication().getString(R.string.sign_key);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                query = ex.getRequestURI().getRawQuery();
                authorization = ex.getRequestHeaders().getFirst("Authorization");
                authorizationKey = ex.getRequestHeaders().getFirst("Authorization-Key");
                // Splits on the first '=' before decoding, so the encoded '&' in "跑步 a&b" stays
                // inside its value.
                for (String pair : readAll(ex.getRequestBody()).split("&")) {
                    int eq = pair.indexOf('=');
                    body.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
                // Every field except sign becomes key plus value, and these are sorted
                // case-insensitively, prefixed with the key and hashed. For Type=4 and name=x,
                // "namex" sorts before "Type4", so the input is key + "namex" + "Type4".
                List<String> parts = new ArrayList<String>();
                for (Map.Entry<String, String> e : body.entrySet()) {
                    if (!"sign".equals(e.getKey())) {
                        parts.add(e.getKey() + e.getValue());
                    }
                }
                Collections.sort(parts, String.CASE_INSENSITIVE_ORDER);
                StringBuilder sb = new StringBuilder(key);
                for (String p : parts) {
                    sb.append(p);
                }
                serverSign = md5Upper(sb.toString());
                String reply = serverSign.equals(body.get("sign"))
                        ? "{\"code\":200,\"message\":\"ok\"}" : "{\"code\":1001,\"message\":\"sign error\"}";
                byte[] out = reply.getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(200, out.length);
                OutputStream os = ex.getResponseBody();
                os.write(out);
                os.close();
            }
        });
        server.start();
    }

    @After
    public void stopSigningServer() {
        server.stop(0);
    }

    @Test
    public void signedPostIsAcceptedByAServerThatRecomputesTheSign() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The request path "/getactivitylist" is appended to this base.
        SPUtil.put(app, "ChangeUrl", "http://127.0.0.1:" + server.getAddress().getPort());
        SPUtil.put(app, "token", "tok-42");
        SPUtil.put(app, "ServerTime", SERVER_OFFSET);

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("Type", "4");
        map.put("pagecurrent", 1);
        // A space, an '&' and non-ASCII text together test the form encoding round trip.
        map.put("name", "跑步 a&b");
        // Arrays let the anonymous callback write results back to the test.
        final String[] result = new String[1];
        final boolean[] finished = new boolean[1];
        // The same value is expected back in the Authorization-Key header.
        String imei = T.getIMEI();
        long before = System.currentTimeMillis();
        XUtil.md5Post("/getactivitylist", map, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                result[0] = s;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                result[0] = "error " + ex;
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                finished[0] = true;
            }
        }, imei);
        // Waits on finished[0], which only onFinished sets, after success or error.
        waitFor("the reply", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return finished[0];
            }
        });

        // onError also writes a text, so null means that no callback result arrived at all.
        assertNotNull("no reply", result[0]);
        assertEquals(serverSign, body.get("sign"));
        assertTrue(result[0], result[0].contains("\"code\":200"));
        assertTrue(serverSign.matches("[0-9A-F]{32}"));
        assertEquals("4", body.get("Type"));
        assertEquals("跑步 a&b", body.get("name"));
        // os and v were never put in the map, so md5Post must have added them.
        assertEquals("a", body.get("os"));
        assertEquals(app.getString(R.string.versionname), body.get("v"));
        assertTrue(query, query.contains("sign=" + serverSign));
        assertTrue(query, query.contains("timestamp=" + body.get("timestamp")));

        // The timestamp has whole seconds and is parsed in the default time zone. Truncation makes
        // it up to 999 ms early, hence the 2 s lower slack, while the 10 s upper slack allows for
        // a slow request. For example, with before at 12:00:00.500, the window runs from
        // 14:02:01.5 to 14:02:13.5.
        long sent = new SimpleDateFormat("yyyyMMddHHmmss").parse(body.get("timestamp")).getTime();
        long expected = before + SERVER_OFFSET;
        assertTrue("timestamp " + body.get("timestamp") + " lacks the server offset",
                sent > expected - 2000 && sent < expected + 10000);

        assertEquals("tok-42", authorization);
        assertEquals(imei, authorizationKey);
    }

    /**
     * Reads the stream to its end and decodes it as UTF-8.
     */
    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            bos.write(buf, 0, n);
        }
        return new String(bos.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String md5Upper(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            // Signum 1 keeps the digest non-negative, and %032X restores the leading zeros that
            // BigInteger drops, giving 32 uppercase hex digits.
            return String.format("%032X", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
