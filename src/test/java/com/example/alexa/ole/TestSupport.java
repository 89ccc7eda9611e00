package com.example.alexa.ole;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.example.alexa.ole.api.ServiceGenerator;
import com.example.alexa.ole.api.service.IDirectionClient;
import com.example.alexa.ole.backend.ShopBackend;
import com.example.alexa.ole.model.emailLogin.login.LoginEmail;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** Shared by the tests: the backend stand-in, waiting for the main thread, and a logged-in user. */
public abstract class TestSupport {

    public static final String DEMO_EMAIL = "demo@ole.es";
    public static final String DEMO_PASSWORD = "123456";
    private static final AtomicInteger USERS = new AtomicInteger();

    @Before
    public void startBackend() {
        ShopBackend.start();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    protected static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The next activity the given one started, or null. */
    protected static Intent nextStarted(Activity activity) {
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue("no view " + id, view != null);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Logs in through the app's own client and stores the session as LoginActivity does. */
    protected static void loginAs(String email, String password) throws Exception {
        LoginEmail login = ServiceGenerator.createService(IDirectionClient.class).emailLogin(email, password).execute().body();
        assertTrue(login.getMsg(), "SUCCESSS".equals(login.getStatus()));
        context().getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                .putString("email", login.getLoginData().getEmail())
                .putString("token", login.getLoginData().getToken())
                .putString("key", login.getLoginData().getSecretKey())
                .commit();
    }

    /** A fresh account (with its welcome coupon), logged in; returns its email. */
    protected static String loginNewUser() throws Exception {
        String email = "user" + USERS.incrementAndGet() + "." + System.nanoTime() + "@ole.es";
        ServiceGenerator.createService(IDirectionClient.class).registerEmail(email, "secret1", "secret1").execute();
        loginAs(email, "secret1");
        return email;
    }
}
