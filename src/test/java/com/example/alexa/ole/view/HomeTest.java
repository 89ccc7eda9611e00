package com.example.alexa.ole.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.example.alexa.ole.R;
import com.example.alexa.ole.TestSupport;
import com.example.alexa.ole.api.BackendHelper;
import com.example.alexa.ole.api.ServiceGeneratorRx;
import com.example.alexa.ole.api.service.IDirectionClient;
import com.example.alexa.ole.view.fragment.CateNewFragment;
import com.youth.banner.Banner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends TestSupport {

    /** LocationUtils makes a new Geocoder per call: this one answers every Geocoder with {@link #postcode}. */
    @Implements(Geocoder.class)
    public static class GeocoderAt {
        static String postcode;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.getDefault());
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            address.setPostalCode(postcode);
            return Collections.singletonList(address);
        }
    }

    private static MainActivity home() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.main_home)).performClick();
        ShadowLooper.idleMainLooper();
        return main;
    }

    @Test
    public void home_bannersCategoriesAndLists_allSwitchesTab_pullToRefreshReloads() throws Exception {
        loginNewUser();
        MainActivity main = home();
        RecyclerView grid = main.findViewById(R.id.home_fg_flrcv), recommended = main.findViewById(R.id.recycler_init);
        waitFor("home lists", () -> rows(main, R.id.recycler_discount) > 0 && grid.getAdapter().getItemCount() > 0);
        ViewPager pages = (ViewPager) ((Banner) main.findViewById(R.id.home_banner)).getChildAt(0);
        assertEquals(3, pages.getAdapter().getCount());
        assertEquals(10, grid.getAdapter().getItemCount());          // 11 recommended: nine and "all"
        assertEquals("Todo", text(grid, 9, R.id.txt_tj));
        assertEquals(8, recommended.getAdapter().getItemCount());
        assertEquals(6, rows(main, R.id.recycler_discount));

        pages.getChildAt(0).performClick();
        Intent ad = nextStarted(main);
        assertEquals(CategoryDetailActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals("111", ad.getBundleExtra("categoryDetail").getString("id"));
        row(grid, 1).performClick();
        assertEquals("112", nextStarted(main).getBundleExtra("categoryDetail").getString("id"));

        // another device puts apple in the cart: the refresh reloads ads, lists and then the cart
        assertEquals("Añadir", ((TextView) row(recommended, 0).findViewById(R.id.btn_add)).getText().toString());
        String key = context().getSharedPreferences("login", 0).getString("key", null);
        String token = context().getSharedPreferences("login", 0).getString("token", null);
        String[] add = BackendHelper.signAdd("10011", key);
        ServiceGeneratorRx.createService(IDirectionClient.class).addRxCart("1", add[1], "10011", add[0], token).blockingFirst();
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipeRefreshLayout);
        // a pull ends in the spinner's animation, which needs drawing (not done here): its listener is what it calls
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitFor("reloaded cart count", () -> "1x".equals(text(recommended, 0, R.id.tv_count)));
        assertFalse(swipe.isRefreshing());

        row(grid, 9).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(((RadioButton) main.findViewById(R.id.main_cate)).isChecked());
        assertTrue(main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof CateNewFragment && f.isVisible()));

        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals(main.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** Runs the main thread's tasks one at a time until the ads show: the grid and categories are then asked for. */
    private static ActivityController<MainActivity> homeUntilAds() throws InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.main_home).performClick();
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            Banner banner = controller.get().findViewById(R.id.home_banner);
            if (banner != null && ((ViewPager) banner.getChildAt(0)).getAdapter() != null) break;
            assertTrue("timed out waiting for the ads", System.currentTimeMillis() < end);
            if (ShadowLooper.shadowMainLooper().isIdle()) Thread.sleep(5);
            else ShadowLooper.shadowMainLooper().runOneTask();
        }
        return controller;
    }

    @Test
    public void home_productListsFailingEndTheSpinner_gridAnsweringAfterTheScreenClosedIsIgnored() throws Exception {
        MainActivity main = homeUntilAds().get();
        goOffline();
        waitForToast("Algo fallo");
        assertEquals(View.GONE, main.findViewById(R.id.progressBarInit).getVisibility());
        goOnline();

        homeUntilAds().pause().stop().destroy();
        settle();
    }

    private static TextView rangeNotice(String postcode) {
        GeocoderAt.postcode = postcode;
        LocationManager manager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.42);
        here.setLongitude(-3.70);
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(here);
        MainActivity main = home();
        TextView location = main.findViewById(R.id.tv_location);
        // once the served postcodes are in, a tap on the location lists them
        waitFor("range check", () -> {
            location.performClick();
            Intent list = nextStarted(main);
            return list != null && list.getStringExtra("data").contains("28001");
        });
        assertEquals(postcode, location.getText().toString());
        return main.findViewById(R.id.tv_not_in_range);
    }

    @Test
    @Config(shadows = GeocoderAt.class)
    public void deliveryRange_inOutAndNoPermission_noticeListsServedPostcodes() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals(View.GONE, rangeNotice("28005").getVisibility());
        assertEquals(View.VISIBLE, rangeNotice("08001").getVisibility());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = home();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        TextView notice = main.findViewById(R.id.tv_not_in_range);
        TextView location = main.findViewById(R.id.tv_location);
        waitFor("served postcodes", () -> location.getText().length() == 0);
        assertEquals(View.VISIBLE, notice.getVisibility());

        notice.performClick();
        Intent list = nextStarted(main);
        assertEquals(PostCodeActivity.class.getName(), list.getComponent().getClassName());
        PostCodeActivity postcodes = Robolectric.buildActivity(PostCodeActivity.class, list).setup().get();
        RecyclerView served = postcodes.findViewById(R.id.recycleView_postcode);
        assertEquals(10, served.getAdapter().getItemCount());
        assertEquals("28001", text(served, 0, R.id.tv_postcode));
        click(postcodes, R.id.img_btn_back);
        assertTrue(postcodes.isFinishing());
    }

    @Test
    public void cartCounts_cardAddPlusMinus_productPageAddSubtract_loggedOutOpensLogin() throws Exception {
        loginNewUser();
        MainActivity main = home();
        RecyclerView cards = main.findViewById(R.id.recycler_init);
        waitFor("recommended", () -> rows(main, R.id.recycler_init) > 0);
        row(cards, 0).findViewById(R.id.btn_add).performClick();
        waitFor("1x", () -> "1x".equals(text(cards, 0, R.id.tv_count)));
        assertEquals(View.VISIBLE, row(cards, 0).findViewById(R.id.rl_cart).getVisibility());
        row(cards, 0).findViewById(R.id.ll_btn_add).performClick();
        waitFor("2x", () -> "2x".equals(text(cards, 0, R.id.tv_count)));
        row(cards, 0).findViewById(R.id.ll_btn_minus).performClick();
        waitFor("1x again", () -> "1x".equals(text(cards, 0, R.id.tv_count)));
        assertEquals(1, unitsInCart("1001"));

        row(cards, 0).findViewById(R.id.card_recommend).performClick();
        ProductActivity product = Robolectric.buildActivity(ProductActivity.class, nextStarted(main)).setup().get();
        TextView units = product.findViewById(R.id.uds_fragment_detail), sn = product.findViewById(R.id.tv_sn);
        waitFor("detail and units", () -> "1".equals(units.getText().toString()) && sn.getText().length() > 0);
        click(product, R.id.btn_add_cart);
        waitFor("2 units", () -> "2".equals(units.getText().toString()));
        click(product, R.id.btn_subtract_cart);
        waitFor("1 unit", () -> "1".equals(units.getText().toString()));
        goOffline();
        click(product, R.id.btn_add_cart);
        waitFor("touch after a failed add", () -> touchable(product));
        assertEquals("error", ShadowToast.getTextOfLatestToast());
        click(product, R.id.btn_subtract_cart);
        waitFor("touch after a failed subtract", () -> touchable(product));
        goOnline();

        login().edit().putString("token", "expired").commit();
        ProductActivity expired = Robolectric.buildActivity(ProductActivity.class, product.getIntent()).setup().get();
        waitForToast(context().getString(R.string.code_token_invalid));
        waitFor("touch after a refused cart", () -> touchable(expired));

        context().getSharedPreferences("login", 0).edit().clear().commit();
        MainActivity guest = home();
        RecyclerView guestCards = guest.findViewById(R.id.recycler_init);
        waitFor("recommended", () -> rows(guest, R.id.recycler_init) > 0);
        row(guestCards, 0).findViewById(R.id.btn_add).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(guest).getComponent().getClassName());
        row(guestCards, 0).findViewById(R.id.card_recommend).performClick();
        ProductActivity guestProduct = Robolectric.buildActivity(ProductActivity.class, nextStarted(guest)).setup().get();
        click(guestProduct, R.id.btn_add_cart);
        assertEquals(LoginActivity.class.getName(), nextStarted(guestProduct).getComponent().getClassName());
        click(guestProduct, R.id.btn_subtract_cart);
        assertEquals(LoginActivity.class.getName(), nextStarted(guestProduct).getComponent().getClassName());
    }

    @Test
    public void search_keywordListsMatches_outOfStockCardAddsNothing_noMatchShowsPlaceholder() throws Exception {
        loginNewUser();
        MainActivity main = home();
        click(main, R.id.fr_search_category);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, nextStarted(main)).setup().get();
        RecyclerView results = search.findViewById(R.id.recycler_search);
        View placeholder = search.findViewById(R.id.placeholder_recycler_search);
        EditText box = search.findViewById(R.id.search_src_text);
        box.setText("arroz");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("results", () -> results.getVisibility() == View.VISIBLE);
        assertEquals(1, results.getAdapter().getItemCount());
        assertEquals("Jasmine rice", text(results, 0, R.id.name_recommend));
        assertEquals(View.GONE, placeholder.getVisibility());

        box.setText("soja");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("soy sauce", () -> "Soy sauce".equals(text(results, 0, R.id.name_recommend)));
        row(results, 0).findViewById(R.id.btn_add).performClick();
        settle();
        assertEquals(0, unitsInCart("1004"));

        box.setText("zzzz");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("placeholder", () -> placeholder.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, results.getVisibility());
    }
}
