/*
 * Walks the category tab, the product list of one category and a product page under Robolectric,
 * clicking rows and checking which screen each click starts and with what extras. Category rows
 * hold a nested RecyclerView of sons; sons and categories without sons open
 * CategoryDetailActivity, whose id and name categoryOf reads from the "categoryDetail" bundle.
 * pantry() is the shared path into one category's products, used by both product tests. The
 * product tests also change login state and lifecycle to see the list pick up a login made
 * elsewhere.
 */
package com.example.alexa.ole.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.example.alexa.ole.R;
import com.example.alexa.ole.TestSupport;
import com.example.alexa.ole.view.fragment.CategoryFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest extends TestSupport {

    /**
     * Each category row carries its own list of sons, which is hidden until the row is expanded.
     */
    private static RecyclerView sons(RecyclerView categories, int position) {
        return row(categories, position).findViewById(R.id.recycle_below);
    }

    /**
     * Asserts the intent targets the product list and returns "id name", e.g. "21 Agua".
     */
    private static String categoryOf(Intent intent) {
        assertEquals(CategoryDetailActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getBundleExtra("categoryDetail").getString("id") + " " + intent.getBundleExtra("categoryDetail").getString("name");
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Reads each product card's name in adapter order, so the sort tests can compare whole
        // orderings.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) names.add(text(list, i, R.id.name_recommend));
        return names;
    }

    /** From the start: the category tab, "Alimentación" expanded, its son "Despensa" opened. */
    private static ActivityController<CategoryDetailActivity> pantry() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView categories = main.findViewById(R.id.recycle_cate);
        waitFor("categories", () -> categories.getAdapter().getItemCount() > 0);
        // Clicking the first category expands it, then its second son, Despensa, is clicked to
        // open that category's product list.
        row(categories, 0).findViewById(R.id.rl_out).performClick();
        row(sons(categories, 0), 1).performClick();
        return Robolectric.buildActivity(CategoryDetailActivity.class, nextStarted(main)).setup();
    }

    @Test
    public void categoryTab_expandsOneAtATime_sonOrLeafOpensProducts_categoryFragmentListsThirdLevel() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView categories = main.findViewById(R.id.recycle_cate);
        // Five top-level categories; the first is collapsed at start.
        waitFor("categories", () -> categories.getAdapter().getItemCount() == 5);
        assertEquals(View.GONE, sons(categories, 0).getVisibility());
        row(categories, 0).findViewById(R.id.rl_out).performClick();
        assertEquals(View.VISIBLE, sons(categories, 0).getVisibility());
        assertEquals(2, sons(categories, 0).getAdapter().getItemCount());
        // Expanding a second category collapses the first, so only one is open at a time.
        row(categories, 1).findViewById(R.id.rl_out).performClick();
        assertEquals(View.GONE, sons(categories, 0).getVisibility());
        assertEquals(View.VISIBLE, sons(categories, 1).getVisibility());
        row(sons(categories, 1), 0).performClick();
        assertEquals("21 Agua", categoryOf(nextStarted(main)));
        // Clicking the open category again collapses it.
        row(categories, 1).findViewById(R.id.rl_out).performClick();
        assertEquals(View.GONE, sons(categories, 1).getVisibility());
        // The fourth category has no sons, so its click opens its products directly.
        row(categories, 3).findViewById(R.id.rl_out).performClick();
        assertEquals("4 Snacks", categoryOf(nextStarted(main)));

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CategoryFragment fragment = new CategoryFragment();
        // The fragment is added to a bare FragmentActivity so it is tested apart from
        // MainActivity.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.getView().findViewById(R.id.recycler_category);
        waitFor("third level", () -> list.getAdapter().getItemCount() == 3);
        // Row 0 is a plain heading, not a category; categories start at row 1.
        assertEquals(host.getString(R.string.categories), ((TextView) row(list, 0)).getText().toString());
        assertEquals("Frutas", text(list, 1, R.id.txt_category));
        row(list, 2).performClick();
        assertEquals("112 Verduras", categoryOf(nextStarted(host)));

        // the categories fail after the screen was left
        goOffline();
        // The activity is created and destroyed before the categories answer, and no assertion
        // follows: settling the late failure only has to throw nothing.
        Robolectric.buildActivity(MainActivity.class).create().start().stop().destroy();
        settle();
    }

    @Test
    public void categoryProducts_sortMenuReorders_outOfStockCardAddsNothing_loginAppliesOnReturn() throws Exception {
        ActivityController<CategoryDetailActivity> controller = pantry();
        CategoryDetailActivity detail = controller.get();
        RecyclerView products = detail.findViewById(R.id.recycler_category_detail);
        List<String> normal = Arrays.asList("Jasmine rice", "Extra virgin olive oil", "Soy sauce");
        waitFor("products", () -> normal.equals(names(products)));
        assertEquals("Despensa", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        TextView soy = row(products, 2).findViewById(R.id.btn_add);
        // Soy sauce is out of stock: its add button shows this label and its cart controls are
        // hidden.
        assertEquals("缺货", soy.getText().toString());
        assertEquals(View.GONE, row(products, 2).findViewById(R.id.rl_cart).getVisibility());
        row(products, 0).findViewById(R.id.btn_add).performClick();
        // Adding while logged out opens login instead.
        assertEquals(LoginActivity.class.getName(), nextStarted(detail).getComponent().getClassName());
        loginNewUser();
        // Restarting and resuming the screen makes it pick up the login made in between, so the
        // next add goes through.
        controller.pause().stop().restart().resume();
        row(products, 0).findViewById(R.id.btn_add).performClick();
        waitFor("rice in the cart", () -> "1x".equals(text(products, 0, R.id.tv_count)));

        // Ascending price puts Soy sauce first, so its button is pressed next.
        shadowOf(detail).clickMenuItem(R.id.cat_det_price_asc);
        waitFor("price up", () -> Arrays.asList("Soy sauce", "Jasmine rice", "Extra virgin olive oil").equals(names(products)));
        row(products, 0).findViewById(R.id.btn_add).performClick();
        settle();
        // 1004 is the rice, as the product page's serial shows; its count stays 1, so pressing the
        // out-of-stock card added nothing.
        assertEquals(1, unitsInCart("1004"));
        shadowOf(detail).clickMenuItem(R.id.cat_det_price_desc);
        waitFor("price down", () -> Arrays.asList("Extra virgin olive oil", "Jasmine rice", "Soy sauce").equals(names(products)));
        shadowOf(detail).clickMenuItem(R.id.cat_det_normal);
        waitFor("normal", () -> normal.equals(names(products)));
    }

    @Test
    public void productPage_picturesPricesLabelsTextRecommendedAndVideo() {
        CategoryDetailActivity detail = pantry().get();
        RecyclerView products = detail.findViewById(R.id.recycler_category_detail);
        waitFor("products", () -> products.getAdapter().getItemCount() == 3);
        row(products, 0).findViewById(R.id.card_recommend).performClick();
        ProductActivity rice = Robolectric.buildActivity(ProductActivity.class, nextStarted(detail)).setup().get();
        TextView sn = rice.findViewById(R.id.tv_sn);
        // The serial is the last field to fill, so waiting for it means the page is loaded.
        waitFor("detail", () -> sn.getText().toString().endsWith("OLE-1004"));

        assertEquals("Jasmine rice", ((TextView) rice.findViewById(R.id.name_detail)).getText().toString());
        assertEquals("€3.95", ((TextView) rice.findViewById(R.id.price_discount_detail)).getText().toString());
        TextView origin = rice.findViewById(R.id.price_origin_detail);
        assertEquals("€4.50", origin.getText().toString());
        // The original price is struck through when a discount price is shown.
        assertTrue((origin.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        View banner = rice.findViewById(R.id.banner_view);
        // The banner's first child is a ViewPager whose adapter holds the pictures.
        assertTrue(((androidx.viewpager.widget.ViewPager) ((android.view.ViewGroup) banner).getChildAt(0)).getAdapter().getCount() > 0);
        RecyclerView labels = rice.findViewById(R.id.recycle_label);
        assertEquals(2, labels.getAdapter().getItemCount());
        assertEquals("Oferta", text(labels, 1, R.id.tv_label));
        WebView html = rice.findViewById(R.id.web_detail);
        // The description goes through loadDataWithBaseURL, never loadData, and images are widened
        // to the page width.
        assertTrue(shadowOf(html).getLastLoadDataWithBaseURL().data.contains("<h3>Jasmine rice</h3>"));
        assertTrue(shadowOf(html).getLastLoadDataWithBaseURL().data.contains("<img  width=\"100%\""));
        assertNull(shadowOf(html).getLastLoadData());

        click(rice, R.id.img_btn_play);
        Intent video = nextStarted(rice);
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertTrue(video.getStringExtra("path").endsWith("/video/arroz.mp4"));

        RecyclerView recommended = rice.findViewById(R.id.recycle_recommend);
        assertEquals(4, recommended.getAdapter().getItemCount());
        row(recommended, 0).findViewById(R.id.card_recommend).performClick();
        Intent next = nextStarted(rice);
        // The first recommended product is the apple, passed by its id in "value"; with no
        // discount its original price is hidden.
        assertEquals("1001", next.getStringExtra("value"));
        ProductActivity apple = Robolectric.buildActivity(ProductActivity.class, next).setup().get();
        assertEquals("Fuji apple", ((TextView) apple.findViewById(R.id.name_detail)).getText().toString());
        assertEquals(View.GONE, apple.findViewById(R.id.price_origin_detail).getVisibility());
    }
}
