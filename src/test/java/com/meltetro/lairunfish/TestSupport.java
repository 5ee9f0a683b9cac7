package com.meltetro.lairunfish;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import server.PlatformStub;

/**
 * Shared set-up: one stand-in platform per JVM on 127.0.0.1, the app's URL setting pointed at it,
 * and a main-looper pump for xUtils callbacks.
 */
public final class TestSupport {
    public static final String URL_SETTING = "platform.url";

    private TestSupport() {
    }

    /** Starts the stand-in platform once and points the app's setting at it. */
    public static synchronized String platform() {
        String url = System.getProperty(URL_SETTING);
        if (url == null) {
            PlatformStub stub = PlatformStub.start(0, "stubs/server/devices.txt");
            url = "http://127.0.0.1:" + stub.port() + "/iotservice";
            System.setProperty(URL_SETTING, url);
        }
        return url;
    }

    /** Pumps the main looper until the condition holds; fails after 15 s. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Posts a form to the stand-in platform as the app would and returns the answer. */
    public static String post(String path, String... keyValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(platform() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            in.transferTo(buf);
        }
        return buf.toString("UTF-8");
    }
}
