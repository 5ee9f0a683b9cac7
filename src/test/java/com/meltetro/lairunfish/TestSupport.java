package com.meltetro.lairunfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.meltetro.lairunfish.dao.DtuDao;
import com.meltetro.lairunfish.entity.DeviceInfo;
import com.meltetro.lairunfish.service.NotificationService;
import com.meltetro.lairunfish.utils.CalendarUtils;
import com.meltetro.lairunfish.utils.SharePreferenceUtilDaoFactory;
import com.star.entity.DtuInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.HttpManager;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import server.PlatformStub;

/**
 * Shared set-up: one stand-in platform per JVM on 127.0.0.1, the app's URL setting pointed at it,
 * and a main-looper pump for xUtils callbacks.
 */
public final class TestSupport {
    /**
     * A JVM system property, so every test class in the run shares one platform.
     */
    public static final String URL_SETTING = "platform.url";
    /** Paths (as "/app/login") whose requests from the app fail as with no network; tests clear it. */
    public static final Set<String> OFFLINE = ConcurrentHashMap.newKeySet();

    private TestSupport() {
    }

    /** Starts the stand-in platform once and points the app's setting at it. */
    public static synchronized String platform() {
        String url = System.getProperty(URL_SETTING);
        if (url == null) {
            // Port 0 lets the system choose a free port, and stub.port() reports the one it chose.
            PlatformStub stub = PlatformStub.start(0, "stubs/server/devices.txt");
            url = "http://127.0.0.1:" + stub.port() + "/iotservice";
            System.setProperty(URL_SETTING, url);
        }
        // Checking for a proxy class keeps repeated calls from wrapping the proxy again.
        if (!Proxy.isProxyClass(x.http().getClass())) {
            HttpManager real = x.http();
            x.Ext.setHttpManager((HttpManager) Proxy.newProxyInstance(HttpManager.class.getClassLoader(),
                    new Class<?>[] {HttpManager.class}, (proxy, method, args) -> {
                        // Only post is intercepted. Matching on the URI's end lets "/app/login"
                        // match whatever base URL comes before it.
                        if (method.getName().equals("post") && OFFLINE.stream()
                                .anyMatch(((RequestParams) args[0]).getUri()::endsWith)) {
                            Callback.CommonCallback<?> callback = (Callback.CommonCallback<?>) args[1];
                            // Callbacks run on the main looper as the real ones do, so tests see
                            // them only when waitFor pumps it.
                            new Handler(Looper.getMainLooper()).post(() -> {
                                // onError comes before onFinished, the order of a failed request.
                                callback.onError(new IOException("offline"), false);
                                callback.onFinished();
                            });
                            return null;
                        }
                        try {
                            return method.invoke(real, args);
                        } catch (InvocationTargetException e) {
                            // Callers see the real exception, not the reflection wrapper.
                            throw e.getCause();
                        }
                    }));
        }
        return url;
    }

    /** Pumps the main looper until the condition holds; fails after 20 s. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            // Main-looper tasks run on each pass; network threads get to finish during the sleep
            // between passes.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The condition is checked before the deadline, so a condition that becomes true on
            // the last pass still passes.
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Waits out the screens' 800 ms double-tap guard, which runs on the wall clock. */
    public static void waitOutTapGuard() throws Exception {
        long set = System.currentTimeMillis();
        // The wait ends only once strictly more than 800 ms have passed.
        waitFor("the double-tap guard", () -> System.currentTimeMillis() - set > 800);
    }

    /** Posts a form to the stand-in platform as the app would and returns the answer. */
    public static String post(String path, String... keyValues) throws Exception {
        StringBuilder body = new StringBuilder();
        // keyValues must come in pairs, since an odd count fails at i + 1. Only the values are
        // URL-encoded, not the keys.
        for (int i = 0; i < keyValues.length; i += 2) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        // Going through platform() starts the server even when a test posts before calling it.
        HttpURLConnection c = (HttpURLConnection) new URL(platform() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // getInputStream throws on an HTTP error status, so such an answer fails the test.
        try (InputStream in = c.getInputStream()) {
            in.transferTo(buf);
        }
        return buf.toString("UTF-8");
    }

    /** A phone number no earlier test registered. */
    public static String newPhone() {
        // "13" followed by 9 digits makes 11 digits: a nanoTime of 12345678901234 gives
        // "13678901234".
        return String.format("13%09d", Math.abs(System.nanoTime()) % 1000000000L);
    }

    /**
     * Registers a new user bound to the given DTU on the platform and stores what a login stores
     * (userId, phone); returns the phone.
     */
    public static String loggedInUser(String dtuNumber) throws Exception {
        String phone = newPhone();
        JSONObject answer = new JSONObject(post("/app/registUser", "loginName", phone, "password", "123456",
                "dtuNumber", dtuNumber));
        SharePreferenceUtilDaoFactory sp = SharePreferenceUtilDaoFactory.getInstance(context());
        // This overwrites any earlier user, so later reads of "userId" get this one.
        sp.put("userId", answer.getJSONObject("obj").getInt("userId"));
        sp.put("phone", phone);
        return phone;
    }

    /** Stores the logged-in user's modules in the local device store, as the main screen does. */
    public static List<DtuInfo> storeDevices() throws Exception {
        int userId = SharePreferenceUtilDaoFactory.getInstance(context()).getInt("userId", 0);
        JSONArray rows = new JSONObject(post("/app/getDtuModuleByUserId", "userId", "" + userId)).getJSONArray("obj");
        List<DtuInfo> list = new ArrayList<DtuInfo>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            DtuInfo info = new DtuInfo();
            info.setDtuNumber(row.getString("dtu_number"));
            info.setDeviceIndex(row.getInt("module_index"));
            info.setComment(row.getString("comment"));
            // Each module is dated today, the date the curve cache and the history fetches are
            // keyed on.
            info.setDate(CalendarUtils.getDate(CalendarUtils.getCurrentDate()));
            list.add(info);
        }
        new DtuDao(context()).insertMultDtu(list);
        return list;
    }

    /** The first shown view under root whose text is the given text, or null. */
    public static View findByText(View root, String text) {
        // Only shown views count. The search is depth first, with children taken in order.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findByText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A device as the main screen's list hands it on. */
    public static DeviceInfo device(String dtuNumber, int moduleIndex, String comment) {
        DeviceInfo info = new DeviceInfo();
        info.setDtu_number(dtuNumber);
        info.setModule_index(moduleIndex);
        info.setComment(comment);
        return info;
    }

    /** The results NotificationService broadcasts from now on. */
    public static List<String> polls() {
        List<String> results = new ArrayList<>();
        // The receiver is never unregistered, so each call adds another one that keeps collecting.
        context().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                results.add(intent.getStringExtra("result"));
            }
        }, new IntentFilter("com.broadcast.star.RECEIVER_DATA"));
        return results;
    }

    /** Runs the service's poll now (its Timer's next run is minutes away) and waits for its broadcast. */
    public static void poll(ServiceController<NotificationService> service, List<String> results, int count)
            throws Exception {
        // getState is private and called by name, so renaming it breaks the test only at run time.
        ReflectionHelpers.callInstanceMethod(service.get(), "getState");
        // count is the total number of broadcasts expected so far, not the increase.
        waitFor("poll " + count, () -> results.size() == count);
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** How many events of module 20170001#1 on the platform have this content. */
    public static int events(String content) throws Exception {
        JSONArray list = new JSONObject(post("/app/dtu/module/event", "dtuNumber", "20170001",
                "moduleIndex", "1")).getJSONArray("obj");
        int n = 0;
        for (int i = 0; i < list.length(); i++) {
            // Only event_content that matches exactly is counted.
            n += content.equals(list.getJSONObject(i).getString("event_content")) ? 1 : 0;
        }
        return n;
    }

    /** Sets the date picker dialog that is showing to the day and confirms it. */
    private static void pickDate(LocalDate day) {
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0 and LocalDate months at 1, so March is passed as 2.
        d.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling here lets the confirm's handling run before the caller checks toasts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * On a curve screen's date picker: tomorrow is refused and fetches nothing; a day whose fetch is
     * lost to the network is told.
     */
    public static void refusesTomorrowAndTellsALostDay(Activity a) throws Exception {
        a.findViewById(R.id.rl_calendar).performClick();
        pickDate(LocalDate.now().plusDays(1));
        assertEquals("超出查询范围", ShadowToast.getTextOfLatestToast());
        // The latest dialog is still the picker, so no loading dialog was opened.
        assertTrue("no fetch and its dialog", ShadowDialog.getLatestDialog() instanceof DatePickerDialog);

        // Only the history path goes offline; the finally clears the whole set even if the wait
        // fails.
        OFFLINE.add("/app/dtu/module/history");
        try {
            a.findViewById(R.id.rl_calendar).performClick();
            pickDate(LocalDate.now().minusDays(2));
            waitFor("network notice", () -> "网络异常，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            OFFLINE.clear();
        }
    }

    /** Picks the named device in the device chooser dialog that is showing. */
    public static void choose(String device) throws Exception {
        // The lambda can only capture effectively final locals, so this one-element array carries
        // the found row out.
        View[] row = new View[1];
        // The chooser's list can fill after the dialog appears, so the test waits for the row.
        waitFor("chooser", () -> (row[0] = findByText(
                ShadowDialog.getLatestDialog().getWindow().getDecorView(), device)) != null);
        // The matched text view must be the row itself, a direct child of the ListView.
        ListView list = (ListView) row[0].getParent();
        // The position comes from the ListView so that the listener receives the row's real index.
        list.performItemClick(row[0], list.getPositionForView(row[0]), 0);
    }
}
