/*
 * Gives the Robolectric tests their shared helpers. Before each test it sets the system property
 * ole.backend to the base URL that ShopBackend.start returns, and goOffline swaps that URL for a
 * loopback port that has just been closed. Requests answer on other threads, so waitFor keeps
 * idling the main looper and polling a condition for up to 15 seconds, and several view helpers
 * idle the looper after acting. loginAs and loginNewUser write the email, token and secret key
 * into the "login" preferences. unitsInCart and createPendingOrder read those values back to sign
 * their calls, so a login helper must run before either of them.
 */
package com.example.alexa.ole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.alexa.ole.api.BackendHelper;
import com.example.alexa.ole.api.HttpCall;
import com.example.alexa.ole.api.HttpRequest;
import com.example.alexa.ole.api.ServiceGenerator;
import com.example.alexa.ole.api.ServiceGeneratorRx;
import com.example.alexa.ole.api.service.IDirectionClient;
import com.example.alexa.ole.backend.ShopBackend;
import com.example.alexa.ole.model.emailLogin.login.LoginEmail;
import com.example.alexa.ole.model.order.create.Create;
import com.example.alexa.ole.view.MainActivity;
import com.google.gson.Gson;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** Shared by the tests: the backend stand-in, waiting for the main thread, and a logged-in user. */
public abstract class TestSupport {

    /**
     * Credentials of an account the backend already has; the order-list test expects this account
     * to hold orders in several statuses.
     */
    public static final String DEMO_EMAIL = "demo@ole.es";
    public static final String DEMO_PASSWORD = "123456";
    /**
     * Counter built into each generated email next to System.nanoTime, so two users made in one
     * JVM run get different addresses even if nanoTime repeats.
     */
    private static final AtomicInteger USERS = new AtomicInteger();

    /**
     * JUnit runs this before every test of each subclass, and the property is JVM-wide, so a test
     * that called goOffline cannot leave the next test offline.
     */
    @Before
    public void startBackend() {
        goOnline();
    }

    /** Points the app at the backend stand-in again. */
    protected static void goOnline() {
        // The returned value becomes the base URL that the app's clients read from ole.backend;
        // calling this again undoes goOffline.
        System.setProperty("ole.backend", ShopBackend.start());
    }

    /** Points the app at a loopback port where nothing listens, as when the network is down. */
    protected static void goOffline() throws IOException {
        // Port 0 makes the OS choose a free port on loopback, and try-with-resources closes the
        // socket on leaving the block, so the URL names a port where nothing listens.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("ole.backend", "http://127.0.0.1:" + free.getLocalPort() + "/");
        }
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Deadline of 15 seconds. Each pass idles the main looper so callbacks posted from network
        // threads run, checks the condition, then sleeps 20 ms.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed and retried.
                throw new AssertionError(e);
            }
        }
        // One last check after the deadline, so a condition met during the final sleep still
        // passes; otherwise the message names what was awaited.
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** Lets late answers arrive and be handled. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 1500;
        // The condition turns true only when 1.5 seconds have passed, so this is a fixed delay
        // that still idles the main looper every 20 ms and lets replies arriving in that window be
        // handled.
        waitFor("answers", () -> System.currentTimeMillis() > end);
    }

    protected static boolean touchable(Activity activity) {
        // True while the window lacks FLAG_NOT_TOUCHABLE; the register test checks that touches
        // are blocked while its request is in flight.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0;
    }

    protected static void waitForToast(String text) {
        // Compares only the latest toast's text, so if the previous step already left the same
        // text showing, the wait returns at once.
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The next activity the given one started, or null. */
    protected static Intent nextStarted(Activity activity) {
        // Robolectric removes the intent it returns from its queue, so two calls give two
        // different starts, and a second call after one start gives null.
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Fails with the id when the layout has no such view, rather than with a
        // NullPointerException.
        assertTrue("no view " + id, view != null);
        view.performClick();
        // Idling once after the click lets handlers posted by the click run before the caller
        // checks the result.
        ShadowLooper.idleMainLooper();
    }

    /** Logs in through the app's own client and stores the session as LoginActivity does. */
    protected static void loginAs(String email, String password) throws Exception {
        // A synchronous execute on the calling thread; body() is the parsed LoginEmail, and a
        // status other than "SUCCESSS" fails with the server's message.
        LoginEmail login = ServiceGenerator.createService(IDirectionClient.class).emailLogin(email, password).execute().body();
        assertTrue(login.getMsg(), "SUCCESSS".equals(login.getStatus()));
        // The same preferences file and keys that login(), unitsInCart and createPendingOrder
        // read. commit writes synchronously, so an activity built right after sees the session.
        context().getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                .putString("email", login.getLoginData().getEmail())
                .putString("token", login.getLoginData().getToken())
                .putString("key", login.getLoginData().getSecretKey())
                .commit();
    }

    /** A fresh account (with its welcome coupon), logged in; returns its email. */
    protected static String loginNewUser() throws Exception {
        // For the third user made in a run, for example, the local part is "user3." followed by
        // the nanoTime value.
        String email = "user" + USERS.incrementAndGet() + "." + System.nanoTime() + "@ole.es";
        // The registration reply is not inspected; if registering failed, the status assertion in
        // loginAs fails instead.
        ServiceGenerator.createService(IDirectionClient.class).registerEmail(email, "secret1", "secret1").execute();
        loginAs(email, "secret1");
        return email;
    }

    /** MainActivity with its profile tab shown. */
    protected static ActivityController<MainActivity> profileTab() {
        // setup takes the activity through create, start and resume and makes it visible; clicking
        // main_mine then switches to the profile tab.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        click(main.get(), R.id.main_mine);
        return main;
    }

    /** The screen the activity just started, built from that very intent. */
    protected static <T extends Activity> ActivityController<T> open(Activity from, Class<T> screen) {
        // Takes the next started intent and checks its target class. It then builds the screen
        // from that same intent, so the extras the caller put in reach the new activity.
        Intent intent = nextStarted(from);
        assertNotNull("nothing started, expected " + screen.getSimpleName(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static SharedPreferences login() {
        // Mode 0 is MODE_PRIVATE, the same file that loginAs writes.
        return context().getSharedPreferences("login", 0);
    }

    /** The units of a product in the logged-in user's cart, read back through the app's list call. */
    protected static int unitsInCart(String spuId) {
        // The signer returns the timestamp at index 0 and the signature at index 1; the cart-list
        // call takes the signature first and the time last.
        String[] s = BackendHelper.signCartList(login().getString("key", null));
        // blockingFirst waits on the calling thread for the first emission. getUdsProduct then
        // adds up the units of every line whose spu matches, giving 0 when there is none.
        return BackendHelper.getUdsProduct(ServiceGeneratorRx.createService(IDirectionClient.class)
                .reciveRxCartList(s[1], login().getString("token", null), s[0]).blockingFirst().getData().getListC(), spuId);
    }

    protected static View row(RecyclerView list, int position) {
        // Idles 50 ms of main-looper time so the RecyclerView lays out its rows before the holder
        // lookup; a position with no laid-out holder fails the test.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    protected static String text(RecyclerView list, int position, int id) {
        // Same lookup as row, but returns null instead of failing, so it can be polled inside
        // waitFor.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    protected static int rows(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        // A list without an adapter yet counts as zero rows, so polling before the data loads does
        // not throw.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /**
     * A pending order for the logged-in user, made through the app's own calls: an address and a
     * cart line through its client, then the create request as PendingActivity sends it.
     */
    protected static String createPendingOrder() {
        // Needs a prior loginAs or loginNewUser; without one, token and key are null.
        String token = login().getString("token", null), key = login().getString("key", null);
        IDirectionClient client = ServiceGeneratorRx.createService(IDirectionClient.class);
        // The address fields are signed with the secret key. The call then sends them with the
        // returned signature and time, plus a city that the signer does not take.
        String[] s = BackendHelper.signNewAddress("Calle Mayor 2", "1", "1", "Ana", "600000000", "28001", "101", key);
        String addressId = client.createAddressRx("Calle Mayor 2", "1", "1", "Ana", "600000000", "28001", "101",
                "Madrid", s[1], s[0], token).blockingFirst().getAddressData().getAddressId();
        s = BackendHelper.signAdd("10071", key);
        // Puts sku 10071 into the cart before the order is created from it.
        client.addRxCart("1", s[1], "10071", s[0], token).blockingFirst();

        // The JSON order lines sent as "carts"; the same string is signed next, so the two must
        // stay identical.
        String carts = "[{\"skuId\":\"10071\",\"num\":1}]";
        s = BackendHelper.signPreparePay(addressId, carts, key);
        HashMap<String, String> params = new HashMap<>();
        params.put("addressId", addressId);
        params.put("carts", carts);
        params.put("sign", s[1]);
        params.put("time", s[0]);
        params.put("token", token);
        // Sends the order creation as a POST through the app's HttpRequest helper with the signed
        // parameters.
        HttpCall call = new HttpCall();
        call.setMethodtype(HttpCall.POST);
        call.setUrl("https://api.shop.example/api/order/create");
        call.setParams(params);
        // A one-element array lets the anonymous callback store the reply where the polling lambda
        // below can read it.
        String[] answer = new String[1];
        new HttpRequest() {
            @Override
            public void onResponse(String response) {
                answer[0] = response;
            }
        }.execute(call);
        // waitFor idles the main looper, so the reply is seen if the callback is posted there.
        waitFor("order created", () -> answer[0] != null);
        Create create = new Gson().fromJson(answer[0], Create.class);
        // Fails with the server's message unless the status is "SUCCESSS"; the order id is
        // returned so tests can match it against what the screens show.
        assertEquals(create.getMessage(), "SUCCESSS", create.getStatus());
        return create.getData().getOrderId();
    }
}
