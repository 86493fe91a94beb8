package com.elnorex.phonelocation;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.elnorex.phonelocation.activity.remote.LoginRequests;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.service.LocationService;
import com.elnorex.phonelocation.util.push.EventManager;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;
import stubs.server.BackendStub;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the tests: the backend stand-in, accounts, login, membership and waiting for replies. */
public final class TestSupport {
    public static final String PASSWORD = "abc123";
    private static final AtomicInteger NEXT = new AtomicInteger((int) (System.nanoTime() % 1000000));

    private TestSupport() {
    }

    /** Starts the backend stand-in and clears what earlier tests left on the app's static buses. */
    public static BackendStub backend() {
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            Field listeners = EventManager.class.getDeclaredField("listeners");
            listeners.setAccessible(true);
            ((List<?>) listeners.get(EventManager.getInstance())).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return BackendStub.start();
    }

    /** A number no test used before in this run. */
    public static String newNumber() {
        return String.format("138%08d", NEXT.incrementAndGet() % 100000000);
    }

    /** A new account on the backend. */
    public static String newAccount() {
        String phone = newNumber();
        BackendStub.get().addAccount(phone, PASSWORD);
        return phone;
    }

    /** Logs in as the login screen does and waits until the login data is cached. */
    public static void login(String phone) {
        String before = CacheUtils.getLoginData().getToken();
        LoginRequests.login(phone, PASSWORD);
        await(() -> phone.equals(CacheUtils.getLoginData().getUserName()) && !CacheUtils.getLoginData().getToken().equals(before));
    }

    /** A logged-in member: the test itself marks a bought order paid, the only way the backend grants membership. */
    public static String loggedInMember() {
        String phone = newAccount();
        JsonObject products = BackendStub.get().call(phone, "products", "{}");
        String productId = products.getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsString();
        BackendStub.get().call(phone, "createOrder", "{\"productId\":" + productId + ",\"payType\":\"ALIPAY_APP\",\"phone\":\"" + phone + "\"}");
        BackendStub.get().markOrderPaid(BackendStub.get().lastOrderNo(phone));
        login(phone);
        return phone;
    }

    /** Makes two accounts friends: a asks, b accepts. */
    public static void befriend(String a, String b) {
        BackendStub.get().call(a, "requestFriend", "{\"otherUserName\":\"" + b + "\"}");
        JsonObject list = BackendStub.get().call(b, "friendRequestList", "{\"pageIndex\":0,\"pageSize\":20}");
        long id = list.getAsJsonObject("data").getAsJsonArray("content").get(0).getAsJsonObject().get("id").getAsLong();
        BackendStub.get().call(b, "processRequestFriend", "{\"requestId\":" + id + ",\"accept\":true}");
    }

    /** Runs the main looper until the condition holds: replies come from the network thread through it. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    /** Robolectric runs no services: hands bindService (HomeFragment's) the binder of a created LocationService, as Android would. */
    public static LocationService bindLocationService() {
        LocationService service = Robolectric.buildService(LocationService.class).create().get();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationService.class), service.onBind(null));
        return service;
    }


    /** A finger drag of dy pixels on a refresh layout: down pulls to refresh, up loads more. */
    public static void pull(View layout, int dy) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300 + dy, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300 + dy, 0));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the network thread finish a call that the test can't observe, then delivers what it posted. */
    public static void settle() {
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper();
    }
}
