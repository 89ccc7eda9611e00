/*
 * Drives the app's cart, checkout, payment and coupon screens under Robolectric against a live
 * backend, setting up each case through the same signed API calls the app makes. The static
 * helpers fall into two groups: one seeds state (add, address) or reads it back from the server
 * (serverCart, pendingOrders); the other walks the screens (cartTab, choose, pay,
 * checkoutAtDefaultAddress). Each helper that talks to the server first calls a BackendHelper sign
 * method with the login key, then passes both parts of the result and the login token to the
 * matching IDirectionClient call. Tests check both what the screens show and what the server now
 * holds.
 */
package com.example.alexa.ole.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.alexa.ole.R;
import com.example.alexa.ole.TestSupport;
import com.example.alexa.ole.api.BackendHelper;
import com.example.alexa.ole.api.ServiceGeneratorRx;
import com.example.alexa.ole.api.service.IDirectionClient;
import com.example.alexa.ole.model.cart.ListC;
import com.example.alexa.ole.model.pendingPay.PendingPayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The cart tab, checkout, payment and coupons, from MainActivity's cart tab. */
@RunWith(RobolectricTestRunner.class)
public class CartCheckoutTest extends TestSupport {

    /**
     * These unit prices give every total asserted below, e.g. one apple plus one water is 2.50 +
     * 0.60 = € 3.10.
     */
    private static final String APPLE = "10011", WATER = "10071";   // € 2.50 and € 0.60 a unit

    /**
     * A fresh service is created on every call, so each request picks up whatever backend
     * configuration is current.
     */
    private static IDirectionClient client() {
        return ServiceGeneratorRx.createService(IDirectionClient.class);
    }

    private static String token() {
        // Both token() and key() read the stored login again, so they follow a loginNewUser() made
        // earlier in the same test.
        return login().getString("token", null);
    }

    private static String key() {
        return login().getString("key", null);
    }

    /** Units added through the app's own add call. */
    private static void add(String skuId) {
        // The signature pair is passed to the client as s[1] then s[0], the order the add call
        // takes, and blockingFirst makes the add finish before the test goes on.
        String[] s = BackendHelper.signAdd(skuId, key());
        client().addRxCart("1", s[1], skuId, s[0], token()).blockingFirst();
    }

    /** An address made through the app's own create call (the first one becomes the default). */
    private static void address(String street, String city, String postcode) {
        String[] s = BackendHelper.signNewAddress(street, "1", "0", "Ana", "600000000", postcode, "101", key());
        client().createAddressRx(street, "1", "0", "Ana", "600000000", postcode, "101", city, s[1], s[0], token()).blockingFirst();
    }

    /** The server's cart, skuId to units, read back through the app's list call. */
    private static Map<String, String> serverCart() {
        String[] s = BackendHelper.signCartList(key());
        Map<String, String> cart = new LinkedHashMap<>();
        // Units come back as strings, so comparisons are made against maps of strings such as
        // Map.of(APPLE, "2"); an empty server cart gives an empty map.
        for (ListC line : client().reciveRxCartList(s[1], token(), s[0]).blockingFirst().getData().getListC())
            cart.put(line.getSkuId(), line.getNum());
        return cart;
    }

    /** The user's pending orders by id, read back through the app's order-list call. */
    private static List<String> pendingOrders() {
        String[] s = BackendHelper.signPendingPay("1", key());
        List<String> ids = new ArrayList<>();
        // Only page 1 with up to 20 orders is read, which is more than any test here creates.
        for (PendingPayList o : client().reciveRxListPendingPay("1", "1", "20", s[1], s[0], token()).blockingFirst().getData().getList())
            ids.add(o.getOrderId());
        return ids;
    }

    /** The texts the cart tab's badge draws over the button. */
    private static List<String> badge(Activity main) {
        List<String> drawn = new ArrayList<>();
        // The button is drawn onto a Canvas whose drawText only records its text, so the badge is
        // read without any real rendering; the 200 x 200 bitmap only backs the canvas. When no
        // badge is drawn the list stays empty, as the emptied cart asserts.
        main.findViewById(R.id.main_cart).draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        });
        return drawn;
    }

    private static ActivityController<MainActivity> cartTab() {
        // setup() runs the activity through create, start and resume before the tab button is
        // clicked.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        click(main.get(), R.id.main_cart);
        return main;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The address row, then the address at that position: PendingActivity again, prepared for it. */
    private static Activity choose(Activity pending, int position) {
        click(pending, R.id.frame_direction_pending);
        Activity addresses = open(pending, DirectionActivity.class).get();
        // The wait for exactly two rows makes this usable only once the user has two addresses.
        waitFor("the addresses", () -> rows(addresses, R.id.recycler_direction) == 2);
        row(addresses.findViewById(R.id.recycler_direction), position).performClick();
        // Picking an address starts a new PendingActivity rather than updating the old one, which
        // the checkout test sees finishing.
        Activity chosen = open(addresses, PendingActivity.class).get();
        waitFor("the chosen address prepared", () -> !text(chosen, R.id.txt_address).isEmpty());
        return chosen;
    }

    private static void tap(RecyclerView list, int position, int id) {
        row(list, position).findViewById(id).performClick();
    }

    /** Presses pay until it is no longer refused (the range check answers late), then takes PreparePayActivity. */
    private static Activity pay(Activity pending) {
        // Each pass presses pay again; a new toast means this press was refused, so the condition
        // holds only for a press that raised no toast.
        waitFor("an accepted pay", () -> {
            int toasts = ShadowToast.shownToastCount();
            click(pending, R.id.btn_prepare_pay);
            return ShadowToast.shownToastCount() == toasts;
        });
        // A one-element array lets the lambda store the intent it found for use after the wait.
        Intent[] next = new Intent[1];
        waitFor("the order", () -> (next[0] = nextStarted(pending)) != null);
        assertEquals(PreparePayActivity.class.getName(), next[0].getComponent().getClassName());
        // The order screen is built from the very intent the pay button started, so its extras are
        // the ones the app sent.
        return Robolectric.buildActivity(PreparePayActivity.class, next[0]).setup().get();
    }

    /** A fresh user with a default Madrid address and a unit of apples, at checkout with the default prepared. */
    private static Activity checkoutAtDefaultAddress() throws Exception {
        loginNewUser();
        address("Calle Mayor 2", "Madrid", "28001");
        add(APPLE);
        MainActivity main = cartTab().get();
        // The cart must show its one line before checkout is pressed, otherwise the order would be
        // prepared from an empty cart.
        waitFor("the cart", () -> rows(main, R.id.recycler_cart) == 1);
        click(main, R.id.btn_cart_checkout);
        Activity pending = open(main, PendingActivity.class).get();
        // Waiting for the street text means the default address has been loaded into the order
        // before any test presses pay.
        waitFor("the prepared order", () -> "Calle Mayor 2".equals(text(pending, R.id.txt_address)));
        return pending;
    }

    // ------------------------------------------------------------------ 8. cart tab

    @Test
    public void cartTab_linesPlusMinusTotalAndBadge_checkoutCarriesThem_loggedOutLeadsToLogin() throws Exception {
        // Two lines of one unit each: 2.50 + 0.60 = € 3.10, and the badge shows "2".
        loginNewUser();
        add(APPLE);
        add(WATER);
        ActivityController<MainActivity> tab = cartTab();
        MainActivity main = tab.get();
        RecyclerView lines = main.findViewById(R.id.recycler_cart);
        waitFor("two lines", () -> rows(main, R.id.recycler_cart) == 2);
        View apple = row(lines, 0);
        assertEquals("Fuji apple", text(apple, R.id.tv_cart_name));
        assertEquals("€ 2.50", text(apple, R.id.tv_cart_price));
        assertEquals("1", text(apple, R.id.tv_cart_num));
        assertEquals("Total: € 3.10", text(main, R.id.tv_cart_total));
        assertEquals(List.of("2"), badge(main));

        // Plus on the apple gives 2 × 2.50 + 0.60 = € 5.60, and the server is checked to hold the
        // same units.
        tap(lines, 0, R.id.btn_cart_plus);
        waitFor("two apples", () -> "Total: € 5.60".equals(text(main, R.id.tv_cart_total)));
        assertEquals("2", text(row(lines, 0), R.id.tv_cart_num));
        assertEquals(Map.of(APPLE, "2", WATER, "1"), serverCart());
        // Minus on a line with one unit removes the line. The badge then shows "1" while two
        // apples remain, so it counts lines, not units.
        tap(lines, 1, R.id.btn_cart_minus);
        waitFor("no water", () -> rows(main, R.id.recycler_cart) == 1);
        assertEquals("Total: € 5.00", text(main, R.id.tv_cart_total));
        assertEquals(List.of("1"), badge(main));
        assertEquals(Map.of(APPLE, "2"), serverCart());

        click(main, R.id.btn_cart_checkout);
        Activity pending = open(main, PendingActivity.class).get();
        // The checkout intent carries the cart as JSON with the current units, here the two apples
        // left after the water went.
        assertEquals("[{\"skuId\":\"" + APPLE + "\",\"num\":2}]", pending.getIntent().getStringExtra("cartsFrag"));
        assertEquals(1, rows(pending, R.id.recycler_pending));
        assertEquals("x 2", text(row(pending.findViewById(R.id.recycler_pending), 0), R.id.txt_pending_units));
        assertEquals("Total: 5.00", text(pending, R.id.txt_total_amount));

        // The cart tab is still live under the order screen, so its lines can be changed further;
        // two minuses on two apples empty it.
        tap(lines, 0, R.id.btn_cart_minus);
        waitFor("one apple", () -> "Total: € 2.50".equals(text(main, R.id.tv_cart_total)));
        tap(lines, 0, R.id.btn_cart_minus);
        waitFor("an empty cart", () -> main.findViewById(R.id.tv_cart_empty).getVisibility() == View.VISIBLE);
        assertEquals(List.of(), badge(main));
        assertEquals(Map.of(), serverCart());

        // Clearing the stored login and pausing then resuming the tab makes it show its logged-out
        // panel, whose button leads to login.
        login().edit().clear().commit();
        tab.pause().resume();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_cart_logout).getVisibility());
        click(main, R.id.btn_cart_login);
        open(main, LoginActivity.class);
    }

    // ------------------------------------------------------------------ 9. checkout

    @Test
    public void checkout_withoutAddressAsksForOne_chosenOutOfRangeRefused_chosenInRangeCreatesTheOrder() throws Exception {
        loginNewUser();
        add(APPLE);
        MainActivity main = cartTab().get();
        waitFor("the cart", () -> rows(main, R.id.recycler_cart) == 1);
        click(main, R.id.btn_cart_checkout);
        Activity noAddress = open(main, PendingActivity.class).get();
        // Settling first lets the order screen finish loading, so the refusal comes from the
        // missing address and not from a load still under way.
        settle();
        click(noAddress, R.id.btn_prepare_pay);
        assertEquals("Introduce una dirección de entrega", ShadowToast.getTextOfLatestToast());
        click(noAddress, R.id.total_coupons);
        assertEquals("No tienes cupones", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(noAddress));

        address("Calle Mayor 2", "Madrid", "28001");
        address("Carrer d'Aragó 10", "Barcelona", "08001");
        // Position 1 is Barcelona, the second address created; the first, Madrid, is the default.
        Activity barcelona = choose(noAddress, 1);
        assertTrue(noAddress.isFinishing());
        assertEquals("Carrer d'Aragó 10", text(barcelona, R.id.txt_address));
        settle();
        click(barcelona, R.id.btn_prepare_pay);
        // An address outside the delivery zone is refused with a toast and starts nothing.
        assertEquals("Fuera de la zona de reparto", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(barcelona));

        Activity madrid = choose(barcelona, 0);
        assertEquals("Calle Mayor 2", text(madrid, R.id.txt_address));
        assertEquals("Envío: € 3.00", text(madrid, R.id.txt_expressFee));
        // One apple at 2.50 plus € 3.00 shipping gives € 5.50.
        assertEquals("Total:  € 5.50", text(madrid, R.id.txt_total_amount));
        Activity payment = pay(madrid);
        Bundle order = payment.getIntent().getBundleExtra("bundle");
        assertEquals("5.50", order.getString("totalPayB"));
        // The order id the app passed on is the user's only pending order, and the server cart is
        // emptied by placing it.
        assertEquals(List.of(order.getString("orderIdB")), pendingOrders());
        assertEquals(Map.of(), serverCart());
    }

    // ------------------------------------------------------------------ 10. payment

    @Test
    public void payment_cardBoxWaitsForTheForm_payPostsItToTheGateway_whichLeavesTheOrderPending() throws Exception {
        Activity pending = checkoutAtDefaultAddress();
        // The TestScheduler replaces the io scheduler, so the payment form's request stays queued
        // until triggerActions runs.
        TestScheduler held = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> held);   // the form's request waits
        Activity payment;
        try {
            payment = pay(pending);
            assertEquals("€ 5.50", text(payment, R.id.pay_total_amount));
            ((CheckBox) payment.findViewById(R.id.rb_credit_card)).setChecked(true);
            assertEquals("Hubo un error en su pedido", ShadowToast.getTextOfLatestToast());
            assertFalse(payment.findViewById(R.id.btn_conf_pay).isEnabled());
            ((CheckBox) payment.findViewById(R.id.rb_credit_card)).setChecked(false);
            // The box is cleared before the form is released, so the later check must come from a
            // fresh tick of the box.
            held.triggerActions();
        } finally {
            // Restoring the default io scheduler in finally keeps later requests in this and other
            // tests from queuing on the held scheduler.
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
        View payButton = payment.findViewById(R.id.btn_conf_pay);
        CheckBox card = payment.findViewById(R.id.rb_credit_card);
        ShadowLooper.idleMainLooper();
        assertFalse("the form is in but the card box is not checked", payButton.isEnabled());
        // Each try clears and re-checks the box so its change is seen again, until the form has
        // arrived and enables the button.
        waitFor("the form", () -> {
            card.setChecked(false);
            card.setChecked(true);
            return payButton.isEnabled();
        });

        payButton.performClick();
        Activity web = open(payment, WebPayActivity.class).get();
        Bundle form = web.getIntent().getBundleExtra("urlWeb");
        // The gateway address is built from the backend base URL given as the ole.backend system
        // property.
        assertEquals(System.getProperty("ole.backend") + "gateway", form.getString("url"));
        assertFalse(form.getString("mercha").isEmpty());
        // Robolectric's WebView does not load what it is given: post the same fields as the page does.
        HttpURLConnection gateway = (HttpURLConnection) new URL(form.getString("url")).openConnection();
        gateway.setDoOutput(true);
        try (OutputStream out = gateway.getOutputStream()) {
            // The three fields are sent form-encoded under the names the gateway reads, each value
            // URL-encoded as UTF-8.
            out.write(("Ds_SignatureVersion=" + URLEncoder.encode(form.getString("version"), "UTF-8")
                    + "&Ds_MerchantParameters=" + URLEncoder.encode(form.getString("mercha"), "UTF-8")
                    + "&Ds_Signature=" + URLEncoder.encode(form.getString("signature"), "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = gateway.getInputStream()) {
            // The gateway answers that no payment was made, and the order stays in the pending
            // list.
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Pago no realizado"));
        }
        assertEquals(List.of(payment.getIntent().getBundleExtra("bundle").getString("orderIdB")), pendingOrders());
    }

    // ------------------------------------------------------------------ 19. coupons

    @Test
    public void coupons_listedFromProfile_oneChosenAtCheckoutLowersTheTotalOfTheOrder() throws Exception {
        // The order screen stays open in the background while the profile tab lists the coupons.
        Activity pending = checkoutAtDefaultAddress();
        Activity main = profileTab().get();
        click(main, R.id.btn_my_coupons);
        Activity list = open(main, CouponActivity.class).get();
        waitFor("the coupons", () -> rows(list, R.id.recycler_coupon) == 1);
        assertEquals("Tienes 1 cupones", text(list, R.id.tv_coupon_count));
        View welcome = row(list.findViewById(R.id.recycler_coupon), 0);
        assertEquals("Cupón de bienvenida", text(welcome, R.id.tv_coupon_name));
        assertEquals("€ 3.00", text(welcome, R.id.tv_coupon_amount));

        // The order screen shows the count of usable coupons, here the one welcome coupon.
        assertEquals("(1)", text(pending, R.id.total_coupons));
        click(pending, R.id.total_coupons);
        Intent choosing = nextStarted(pending);
        // The coupon list is built from the intent the order screen started, so it opens for
        // choosing rather than just listing.
        Activity coupons = Robolectric.buildActivity(CouponActivity.class, choosing).setup().get();
        waitFor("the coupons", () -> rows(coupons, R.id.recycler_coupon) == 1);
        row(coupons.findViewById(R.id.recycler_coupon), 0).performClick();
        assertTrue(coupons.isFinishing());
        // The chosen coupon is handed back to the order screen by hand, with the request intent
        // and the result code and intent the coupon list set.
        shadowOf(pending).receiveResult(choosing, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        // The € 3.00 coupon lowers the € 5.50 total to € 2.50.
        waitFor("the coupon's total", () -> "Total:  € 2.50".equals(text(pending, R.id.txt_total_amount)));
        assertEquals("€3.00", text(pending, R.id.total_sum_coupons));

        assertEquals("2.50", pay(pending).getIntent().getBundleExtra("bundle").getString("totalPayB"));
        click(main, R.id.btn_my_coupons);
        Activity used = open(main, CouponActivity.class).get();
        // Paying with the coupon uses it up, so the profile list ends at zero coupons.
        waitFor("no coupons left", () -> "Tienes 0 cupones".equals(text(used, R.id.tv_coupon_count)));
    }
}
