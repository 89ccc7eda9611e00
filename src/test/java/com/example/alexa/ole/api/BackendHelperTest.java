/*
 * Tests BackendHelper's cart, name and signing helpers, first on small carts parsed with Gson and
 * a three-language name, then against the backend. The backend tests check BackendCode.verifyCode
 * for success and for an unknown token. A longer run registers a user, logs in asynchronously,
 * lists a category, adds to the cart and renews it. Only the backend tests use the URL that
 * TestSupport's @Before sets.
 */
package com.example.alexa.ole.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.example.alexa.ole.R;
import com.example.alexa.ole.TestSupport;
import com.example.alexa.ole.api.service.IDirectionClient;
import com.example.alexa.ole.model.cart.ListC;
import com.example.alexa.ole.model.categoryDetail.DetailListCD;
import com.example.alexa.ole.model.emailLogin.login.LoginEmail;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class BackendHelperTest extends TestSupport {

    /**
     * A name stored as a JSON object from language code to text, which getNameInLanguaje reads
     * according to the default locale.
     */
    private static final String NAME = "{\"zh\":\"苹果\",\"en\":\"Apple\",\"es\":\"Manzana\"}";

    private static List<ListC> cart(String json) {
        // The TypeToken subclass keeps the generic List<ListC> type for Gson. Gson's lenient
        // reader accepts the unquoted keys and single-quoted values the tests write.
        return new Gson().fromJson(json, new TypeToken<List<ListC>>() {}.getType());
    }

    @Test
    public void renewDataTakesOneUnitOfThatProductAndSignsDiffer() {
        // Spu 1001 has 2 units of 10011 and spu 1002 has 1 unit of 10021.
        List<ListC> cart = cart("[{skuId:'10011',spuId:'1001',num:'2'},{skuId:'10021',spuId:'1002',num:'1'}]");
        String[] apple = BackendHelper.signUpdateCart("k", cart, "1001");
        String[] banana = BackendHelper.signUpdateCart("k", cart, "1002");
        // Renewing for 1001 takes one unit off, giving 10011 at 1 with 10021 unchanged. Renewing
        // for 1002 brings 10021 to 0, so that line leaves the data and only 10011 at 2 remains.
        // Index 2 of the result is the data JSON.
        assertEquals("[{\"skuId\":\"10011\",\"num\":1},{\"skuId\":\"10021\",\"num\":1}]", apple[2]);
        assertEquals("[{\"skuId\":\"10011\",\"num\":2}]", banana[2]);
        // Index 1 is the signature; it covers the data, so different data must sign differently.
        assertNotEquals(apple[1], banana[1]);
    }

    @Test
    public void nameInDeviceLanguageFallsBackToSpanish_plainNameAsIs() {
        // The default locale is JVM-wide, so it is restored in finally to keep other tests
        // unaffected.
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(Locale.ENGLISH);
            assertEquals("Apple", BackendHelper.getNameInLanguaje(NAME));
            // French has no entry in NAME, so the Spanish text is chosen; a string that is not
            // JSON comes back unchanged.
            Locale.setDefault(Locale.FRENCH);
            assertEquals("Manzana", BackendHelper.getNameInLanguaje(NAME));
            assertEquals("Frutas", BackendHelper.getNameInLanguaje("Frutas"));
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void unitsOfAProductAddUpItsLines_zeroWhenAbsent() {
        List<ListC> cart = cart("[{skuId:'10011',spuId:'1001',num:'2'},{skuId:'10012',spuId:'1001',num:'3'},"
                + "{skuId:'10021',spuId:'1002',num:'1'}]");
        // Two lines of spu 1001 give 2 + 3 = 5; an spu with no line gives 0 rather than null.
        assertEquals(5, (int) BackendHelper.getUdsProduct(cart, "1001"));
        assertEquals(0, (int) BackendHelper.getUdsProduct(cart, "1003"));
    }

    @Test
    public void verifyCodeIsEmptyForSuccess_andTellsOfAnUnknownToken() throws Exception {
        Context context = context();
        // Code 200 maps to an empty message.
        assertEquals("", BackendCode.verifyCode(context, 200));
        // A cart list with a token the backend never issued returns an error code, and verifyCode
        // must map that code to the code_token_invalid string.
        int code = ServiceGeneratorRx.createService(IDirectionClient.class)
                .reciveRxCartList("sign", "no-such-token", "1").blockingFirst().getCode();
        assertEquals(context.getString(R.string.code_token_invalid), BackendCode.verifyCode(context, code));
    }

    @Test
    public void loginProductListAndCartRenewReachTheBackend() throws Exception {
        IDirectionClient client = ServiceGenerator.createService(IDirectionClient.class);
        String email = "helper." + System.nanoTime() + "@ole.es";
        client.registerEmail(email, "secret1", "secret1").execute();
        AtomicReference<LoginEmail> login = new AtomicReference<>();
        AtomicReference<Looper> looper = new AtomicReference<>();
        // enqueue runs asynchronously; the callback records the looper it runs on and the parsed
        // body.
        client.emailLogin(email, "secret1").enqueue(new Callback<LoginEmail>() {
            @Override
            public void onResponse(Call<LoginEmail> call, Response<LoginEmail> response) {
                looper.set(Looper.myLooper());
                login.set(response.body());
            }

            @Override
            public void onFailure(Call<LoginEmail> call, Throwable t) {
            }
        });
        waitFor("login", () -> login.get() != null);
        // waitFor idles the main looper so the callback can run. assertSame then checks that
        // Retrofit delivered it on the main thread.
        assertSame(Looper.getMainLooper(), looper.get());
        String token = login.get().getLoginData().getToken(), key = login.get().getLoginData().getSecretKey();

        // This category request must return exactly spus 1001 and 1002, in that order.
        List<DetailListCD> fruit = client.reciveCatDetail("111", "1000", "").execute().body().getData().getListCD();
        assertEquals(Arrays.asList("1001", "1002"), fruit.stream().map(DetailListCD::getSpuId).collect(Collectors.toList()));

        IDirectionClient rx = ServiceGeneratorRx.createService(IDirectionClient.class);
        String[] add = BackendHelper.signAdd("10011", key);
        // Adds sku 10011 with a count of "2", so spu 1001 starts with two units.
        rx.addRxCart("2", add[1], "10011", add[0], token).blockingFirst();
        String[] list = BackendHelper.signCartList(key);
        List<ListC> cart = rx.reciveRxCartList(list[1], token, list[0]).blockingFirst().getData().getListC();
        // Signs a renew that takes one unit of spu 1001 off. It is posted as data, sign, time and
        // token through HttpRequest, like the app's own cart update.
        String[] renew = BackendHelper.signUpdateCart(key, cart, "1001");
        HttpCall call = new HttpCall();
        call.setMethodtype(HttpCall.POST);
        call.setUrl("https://adm.shop.example/api/cart/renew");
        HashMap<String, String> params = new HashMap<>();
        params.put("data", renew[2]);
        params.put("sign", renew[1]);
        params.put("time", renew[0]);
        params.put("token", token);
        call.setParams(params);
        AtomicReference<String> answer = new AtomicReference<>();
        new HttpRequest() {
            @Override
            public void onResponse(String response) {
                answer.set(response);
            }
        }.execute(call);
        waitFor("renew", () -> answer.get() != null);
        assertTrue(answer.get(), answer.get().contains("SUCCESSS"));
        list = BackendHelper.signCartList(key);
        cart = rx.reciveRxCartList(list[1], token, list[0]).blockingFirst().getData().getListC();
        // Two units added minus the one the renew took leaves 1.
        assertEquals(1, (int) BackendHelper.getUdsProduct(cart, "1001"));
    }
}
