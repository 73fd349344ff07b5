/*
 * Wraps a BackendServer in JUnit's before and after hooks. before() clears the session singletons,
 * starts the server on the port taken from the base-URL property (0 when the property is unset)
 * and writes the server's base URL back to that property. after() stops the server and clears the
 * singletons again. signIn drives the app's own WeChat login path under Robolectric, and await is
 * the shared polling helper that keeps the main looper running while code elsewhere finishes.
 */
package com.zenviria.stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.zenviria.workshop.model.UserManager;
import com.zenviria.workshop.util.WeChatLoginHelper;
import com.zenviria.workshop.wxapi.WXEntryActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.function.BooleanSupplier;

/**
 * JUnit rule: a fresh backend stand-in on loopback for each test, at the address the app reads
 * (system property workshop.api.base_url; Maven's surefire sets it to a free port). Between tests it
 * drops the app's signed-in state (UserManager, PaymentManager), so each test begins signed out.
 *
 * <pre>
 * &#64;Rule public final TestBackend backend = new TestBackend();
 * backend.server().accounts()...;           // the server's state
 * TestBackend.await(() -> condition);       // runs the main looper until it holds (10 s)
 * long userId = backend.signIn();           // WeChat sign-in through the app, as a new user would
 * </pre>
 */
public class TestBackend extends ExternalResource {

    private BackendServer server;

    public BackendServer server() {
        return server;
    }

    @Override
    protected void before() throws Exception {
        resetSingletons();
        String base = System.getProperty(BackendServer.BASE_URL_PROPERTY);
        int port = base != null ? URI.create(base).getPort() : 0;
        server = new BackendServer().start(port);
        // Set only after start, so the app reads the address of the running server.
        System.setProperty(BackendServer.BASE_URL_PROPERTY, server.baseUrl());
    }

    @Override
    protected void after() {
        server.stop();
        // Cleared after stop too, so state signed in during this test cannot leak into the next
        // one.
        resetSingletons();
    }

    /**
     * Signs in the way the app does (WeChatLoginHelper's request, the WeChat stand-in's answer to
     * WXEntryActivity, the server's login) and returns the server's user id.
     */
    public long signIn() {
        Application app = RuntimeEnvironment.getApplication();
        WeChatLoginHelper.launchWeChatLogin(app);
        // Pops the intent the login helper started, which is then used as WXEntryActivity's launch
        // intent, standing in for WeChat's answer.
        Intent answer = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        // The login completes through callbacks, so the main looper must keep running until the
        // session appears.
        await(() -> UserManager.getInstance().isLoggedIn());
        return UserManager.getInstance().getUserInfo().getUserId();
    }

    /** Runs the main looper until the condition holds; fails after 10 seconds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Drains queued main-looper work before each check, so callbacks posted from
            // background replies run.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked after the condition, so a condition met on the last pass
            // still succeeds.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 10 s");
            }
            try {
                // A short pause lets background threads make progress between looper drains.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The app keeps the session in singletons that would outlive a test's Application. */
    private static void resetSingletons() {
        for (String name : new String[] {"com.zenviria.workshop.model.UserManager",
                "com.zenviria.workshop.model.PaymentManager"}) {
            try {
                java.lang.reflect.Field f = Class.forName(name).getDeclaredField("instance");
                f.setAccessible(true);
                // Nulls the static instance field; a class without that field fails the rule with
                // IllegalStateException.
                f.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
