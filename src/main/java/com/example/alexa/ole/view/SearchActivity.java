/*
 * Searches products by keyword and shows the results as two-column cards, each with controls to
 * add to or reduce the user's cart. The token and key stored in the "login" preferences go into
 * every signed request. A search runs getListSearch, whose result replaces myLista and then calls
 * getCartList, which rebuilds cartNum keyed by spu id and redraws the cards so GoodAdapter.convert
 * can show each product's cart count. Card buttons change the cart through addToCart, updateCart
 * or getDetail, and these paths call getCartList again. onRestart rereads the login and reloads
 * the cart.
 */
package com.example.alexa.ole.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.alexa.ole.R;
import com.example.alexa.ole.api.BackendCode;
import com.example.alexa.ole.api.BackendHelper;
import com.example.alexa.ole.api.HttpCall;
import com.example.alexa.ole.api.HttpRequest;
import com.example.alexa.ole.api.ServiceGenerator;
import com.example.alexa.ole.api.ServiceGeneratorRx;
import com.example.alexa.ole.api.service.IDirectionClient;
import com.example.alexa.ole.model.cart.CartData;
import com.example.alexa.ole.model.cart.CartList;
import com.example.alexa.ole.model.cart.ListC;
import com.example.alexa.ole.model.cart.add.CartAdd;
import com.example.alexa.ole.model.category.Sku;
import com.example.alexa.ole.model.categoryDetail.CategoryDetail;
import com.example.alexa.ole.model.categoryDetail.DetailListCD;
import com.example.alexa.ole.model.productDetail.ProductDetail;
import com.example.alexa.ole.model.productDetail.ProductSku;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchActivity extends AppCompatActivity {

    private SearchView searchView;
    private RecyclerView miRecView;
    /**
     * Results currently shown. Each search clears and refills this same list object and hands it
     * to replaceData. Whether it is empty decides if the grid or the placeholder image is visible.
     */
    private List<DetailListCD> myLista;
    private GoodAdapter goodAdapter = new GoodAdapter();
    /**
     * Every search sends page "1" with limit "20", and nothing in this class asks for a later
     * page.
     */
    private static final String PAGE = "1";
    private static final String PAGE_LIMIT = "20";
    /**
     * Cart lines keyed by spu id. getCartList replaces this map on each load. convert looks each
     * card up here, so a product with no entry shows the plain add button.
     */
    private Map<String, ListC> cartNum = new HashMap<>();
    /**
     * Last cart list returned by getCartList. It may be null when the response has no list.
     * updateCart receives it whole for signing.
     */
    private List<ListC> cartList;
    /**
     * key is loaded only when a token is stored. Both must be non-empty before getCartList will
     * load the cart.
     */
    private String token, key;
    private ImageView placeholder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        placeholder = findViewById(R.id.placeholder_recycler_search);

        miRecView = findViewById(R.id.recycler_search);
        miRecView.setHasFixedSize(true);
        // Two cards per row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        miRecView.setLayoutManager(layoutManager);
        miRecView.setAdapter(goodAdapter);

        SharedPreferences preferences = getSharedPreferences("login", Context.MODE_PRIVATE);
        token = preferences.getString("token", null);
        if (token != null) key = preferences.getString("key", null);

        searchView = findViewById(R.id.searchView2);
        searchView.setQueryHint(getString(R.string.search_product));

        // Opens the soft keyboard whenever the query field gains focus.
        searchView.setOnQueryTextFocusChangeListener(new SearchView.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showInputMethod(v.findFocus());
                }
            }
        });

        // search_src_text is the text field inside the SearchView. Searches start from its editor
        // action, not from SearchView query listeners.
        final EditText editText = findViewById(R.id.search_src_text);
        myLista = new ArrayList<>();
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The IME search action or an Enter key-down starts a search. The key-up of the
                // same Enter press falls through to return false.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN))) {
                    String text = editText.getText().toString();
                    // sign[0] is passed as the time and sign[1] as the signature, matching the
                    // parameter order of getListSearch. key may still be null when nobody is
                    // logged in.
                    String[] sign = BackendHelper.signSearch(text, key);
                    getListSearch(text, PAGE, PAGE_LIMIT, sign[1], sign[0], token);
                    InputMethodManager imm =
                            (InputMethodManager) getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // This toggles the keyboard rather than hiding it, so the result depends on
                    // whether it was showing.
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

                    return true;
                }

                return false;
            }
        });
        // myLista was just created, so at start-up the placeholder always shows. onComplete of a
        // search repeats this check.
        if (myLista.isEmpty()) {
            miRecView.setVisibility(View.GONE);
            placeholder.setVisibility(View.VISIBLE);
        } else {
            miRecView.setVisibility(View.VISIBLE);
            placeholder.setVisibility(View.GONE);
        }
    }

    /**
     * Maps the backend result code to a message through BackendCode.verifyCode. A toast appears
     * only when that message is non-empty. The long code is narrowed to int with a cast before the
     * lookup.
     */
    private void checkCodeBackend(long codigo) {
        int aux = (int) codigo;
        String toastInfo = BackendCode.verifyCode(this, aux);
        if (!toastInfo.equals("")) {
            Toast.makeText(this, BackendCode.verifyCode(this, aux), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests the soft keyboard for the given view. Nothing happens if the system service is
     * unavailable.
     */
    private void showInputMethod(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }

    /**
     * The request runs on the io scheduler and results arrive on the main thread. On an error,
     * onComplete is never called and only a toast appears, so the previous results and the grid or
     * placeholder visibility stay as they were.
     */
    private void getListSearch(String keyword, final String page, String limit, String sign, String time,String auth) {
        ServiceGeneratorRx.createService(IDirectionClient.class)
                .searchRx(keyword, page,limit,sign, time,auth)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CategoryDetail>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CategoryDetail categoryDetail) {
                        // The code toast is informational only. The list is replaced whatever code
                        // came back.
                        checkCodeBackend(categoryDetail.getCode());
                        // Clearing before addAll makes each search replace the earlier results
                        // instead of appending to them.
                        myLista.clear();
                        myLista.addAll(categoryDetail.getData().getListCD());
                        goodAdapter.replaceData(myLista);
                        // Reloading the cart after every search lets convert mark the new products
                        // that are already in the cart.
                        getCartList();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(SearchActivity.this, "error", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        if (myLista.isEmpty()) {
                            miRecView.setVisibility(View.GONE);
                            placeholder.setVisibility(View.VISIBLE);
                        } else {
                            miRecView.setVisibility(View.VISIBLE);
                            placeholder.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Posts the whole stored cart list, signed together with the spu id, through HttpRequest. sign
     * holds the time at index 0, the signature at 1 and the data payload at 2. The cart is
     * reloaded only when the response text contains the success marker; any other response changes
     * nothing on screen.
     */
    @SuppressLint("StaticFieldLeak")
    private void updateCart(List<ListC> cartList, String token, String spuId) {
        String[] sign = BackendHelper.signUpdateCart(key, cartList, spuId);
        HttpCall call = new HttpCall();
        call.setMethodtype(HttpCall.POST);
        call.setUrl("https://api.shop.example/api/cart/renew");
        HashMap<String, String> params = new HashMap<>();
        params.put("data", sign[2]);
        params.put("sign", sign[1]);
        params.put("time", sign[0]);
        params.put("token", token);
        call.setParams(params);
        new HttpRequest() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                if (response.contains("SUCCESSS")) {
                    getCartList();
                }
            }
        }.execute(call);
    }

    /**
     * Fallback for a product whose search item has no usable sku. It fetches the product detail
     * and adds one unit of its first sku. A failed call or a non-success status adds nothing and
     * shows nothing.
     */
    private void getDetail(String spuid) {
        Call<ProductDetail> call = ServiceGenerator.createService(IDirectionClient.class).reciveDetail(spuid);
        call.enqueue(new Callback<ProductDetail>() {
            @Override
            public void onResponse(Call<ProductDetail> call, Response<ProductDetail> response) {
                if (response.isSuccessful() && response.body().getStatus().equals("SUCCESSS")) {
                    ProductDetail productDetail = response.body();
                    // Reads the first sku, and adds nothing when the response lists none.
                    if (!productDetail.getData().getSkus().isEmpty() && !productDetail.getData().getSkus().get(0).getSkuId().isEmpty()) {
                        String skuid = productDetail.getData().getSkus().get(0).getSkuId();
                        addToCart("1", key, token, skuid);
                    }
                }
            }

            @Override
            public void onFailure(Call<ProductDetail> call, Throwable t) {

            }
        });

    }

    /**
     * Adds num units of one sku, with sign[0] as the time and sign[1] as the signature. A "fail"
     * status shows the server's message. onComplete reloads the cart even after a failed add,
     * while a network error only shows a toast and does not reload.
     */
    private void addToCart(final String num, String key, String auth, String skuId) {
        final IDirectionClient iDirectionClient = ServiceGeneratorRx.createService(IDirectionClient.class);
        String []sign = BackendHelper.signAdd(skuId,key);
        iDirectionClient.addRxCart(num, sign[1], skuId, sign[0], auth)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CartAdd>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CartAdd cartAdd) {
                        checkCodeBackend(cartAdd.getCode());
                        if (cartAdd.getStatus().equals("fail")) {
                            Toast.makeText(SearchActivity.this, cartAdd.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(SearchActivity.this, "error", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        getCartList();
                    }
                });
    }

    private void getCartList() {
        // Without both a key and a token there is no cart to load, so the cards keep their current
        // cartNum state.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(token)) {
            return;
        }

        String []sign = BackendHelper.signCartList(key);
        // The subscribeOn(io) further down still moves the request itself off the main thread. In
        // RxJava, subscribeOn acts on the subscription wherever it sits in the chain.
        ServiceGeneratorRx.createService(IDirectionClient.class)
                .reciveRxCartList(sign[1],token, sign[0])
                // The check below may show a toast, so it runs on the main thread.
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<CartList, Observable<CartData>>() {
                    @Override
                    public Observable<CartData> apply(CartList cartList) {
                        checkCodeBackend(cartList.getCode());
                        // A null data makes Observable.just throw. That ends in the empty onError
                        // and leaves cartNum unchanged.
                        return Observable.just(cartList.getData());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CartData>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CartData data) {
                        // A fresh map on every load means a product no longer in the cart drops
                        // back to the plain add button. If two lines share a spu id, the later one
                        // wins.
                        cartNum = new HashMap<>();
                        List<ListC> lst = data.getListC();
                        if (lst != null) {
                            for (ListC val : lst) {
                                cartNum.put(val.getSpuId(), val);
                            }
                        }
                        // Stored even when null.
                        cartList = lst;
                        // Redraws every card so convert reads the new map.
                        goodAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Binds one search result to a card. Cart state is read from cartNum at bind time, so a card
     * changes only after notifyDataSetChanged or replaceData rebinds it.
     */
    public class GoodAdapter extends BaseQuickAdapter<DetailListCD, BaseViewHolder> {
        public GoodAdapter() {
            super(R.layout.card_category_detail);
        }

        @Override
        protected void convert(BaseViewHolder helper, final DetailListCD item) {
            helper.setText(R.id.name_recommend, BackendHelper.getNameInLanguaje(item.getSpuName()));
            helper.setText(R.id.price_recommend, "€ " + item.getPrice());

            Glide.with(SearchActivity.this)
                    .load(item.getCover())
                    .apply(new RequestOptions().placeholder(R.mipmap.ic_launcher)).into((ImageView) helper.getView(R.id.image_recommend));

            final String spuId = item.getSpuId();

            // A null result means the product is not in the last loaded cart.
            ListC listC = cartNum.get(spuId);
            ImageView iv_left = helper.getView(R.id.iv_left);
            LinearLayout ll_btn_add = helper.getView(R.id.ll_btn_add);
            LinearLayout ll_btn_minus = helper.getView(R.id.ll_btn_minus);
            RelativeLayout rl_cart = helper.getView(R.id.rl_cart);
            TextView tv_count = helper.getView(R.id.tv_count);
            TextView tv_hasAdd = helper.getView(R.id.tv_has_add);
            Button buttonAddItem = helper.getView(R.id.btn_add);

            // Only a stock string of exactly "0" takes this branch. It shows the lack-shaped
            // button, removes its click action and hides every cart control. Any other stock
            // value, including an empty one, goes to the else branch.
            if (item.getStock().equals("0")) {
                buttonAddItem.setVisibility(View.VISIBLE);
                buttonAddItem.setBackgroundResource(R.drawable.shape_cart_lack);
                buttonAddItem.setText("缺货");
                buttonAddItem.setTextColor(SearchActivity.this.getResources().getColor(R.color.white));
                // A recycled card may still carry the add listener of the product it showed before.
                buttonAddItem.setOnClickListener(null);
                rl_cart.setVisibility(View.GONE);
                tv_hasAdd.setVisibility(View.GONE);
                tv_count.setVisibility(View.GONE);
            }else {
                buttonAddItem.setBackgroundResource(R.drawable.shape_cart);
                buttonAddItem.setText(SearchActivity.this.getString(R.string.add_cart));
                buttonAddItem.setTextColor(SearchActivity.this.getResources().getColor(R.color.black));
                if (listC != null) {
                    final String skuId = listC.getSkuId();
                    String num = listC.getNum();
                    // num must be a decimal integer string. For example "3" gives numI 3 and the
                    // label "3x".
                    final int numI = Integer.parseInt(num);

                    if (numI > 0) {
                        tv_hasAdd.setVisibility(View.VISIBLE);
                        tv_count.setVisibility(View.VISIBLE);
                        tv_count.setText(num + "x");
                        buttonAddItem.setVisibility(View.GONE);
                        rl_cart.setVisibility(View.VISIBLE);

                        // With exactly one unit, the minus control shows the delete icon on the
                        // plain shape. From two units up, it shows the minus icon on the solid
                        // shape.
                        if (numI == 1) {
                            iv_left.setImageResource(R.drawable.delete);
                            ll_btn_minus.setBackgroundResource(R.drawable.shape_cart);
                        } else {
                            iv_left.setImageResource(R.drawable.minus);
                            ll_btn_minus.setBackgroundResource(R.drawable.shape_cart_solid);
                        }

                        // The new count is not computed here. The stored cartList and this spu id
                        // go to updateCart, which reloads the cart on success.
                        ll_btn_minus.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Without a token, every cart action opens the login screen
                                // instead. Returning to this screen triggers onRestart, which
                                // reads the login again.
                                if (TextUtils.isEmpty(token)) {
                                    toLogin();
                                    return;
                                }

                                updateCart(cartList, token, spuId);
                            }
                        });
                        ll_btn_add.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (TextUtils.isEmpty(token)) {
                                    toLogin();
                                    return;
                                }

                                // Adds one more unit of the sku that the cart line names.
                                addToCart("1", key, token, skuId);
                            }
                        });
                    } else {
                        // A cart line with a count of zero or less is shown like a product not in
                        // the cart. Its add button still uses the cart line's sku directly.
                        tv_hasAdd.setVisibility(View.GONE);
                        tv_count.setVisibility(View.GONE);
                        buttonAddItem.setVisibility(View.VISIBLE);
                        rl_cart.setVisibility(View.GONE);
                        buttonAddItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (TextUtils.isEmpty(token)) {
                                    toLogin();
                                    return;
                                }

                                addToCart("1", key, token, skuId);
                            }
                        });
                    }
                } else {
                    // Product absent from the cart. The sku to add is chosen at click time from
                    // the search item.
                    tv_hasAdd.setVisibility(View.GONE);
                    tv_count.setVisibility(View.GONE);
                    buttonAddItem.setVisibility(View.VISIBLE);
                    rl_cart.setVisibility(View.GONE);
                    buttonAddItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (TextUtils.isEmpty(token)) {
                                toLogin();
                                return;
                            }

                            // Uses the item's first sku when its id is non-empty. A null or empty
                            // sku list, or an empty first sku id, falls back to getDetail, which
                            // looks the sku up first.
                            List<Sku> lst = item.getSkus();
                            if (lst == null || lst.size() == 0) {
                                getDetail(spuId);
                            } else {
                                if (TextUtils.isEmpty(lst.get(0).getSkuId())) {
                                    getDetail(spuId);
                                } else {
                                    addToCart("1", key, token, lst.get(0).getSkuId());
                                }
                            }
                        }
                    });
                }
            }



            // Tapping the card body opens ProductActivity, passing the spu id under "value" along
            // with the cover, the name and both prices.
            helper.getView(R.id.card_recommend).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(SearchActivity.this, ProductActivity.class);
                    String spuId = item.getSpuId();
                    String cover = item.getCover();
                    String spuName = item.getSpuName();
                    String priceO = item.getOriginPrice();
                    String priceD = item.getPrice();

                    intent.putExtra("value", spuId);
                    intent.putExtra("cover",cover);
                    intent.putExtra("nameP", spuName);
                    intent.putExtra("priceO", priceO);
                    intent.putExtra("priceD", priceD);
                    startActivity(intent);
                }
            });
        }
    }

    private void toLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    /**
     * Back from another screen, such as the login that toLogin opens, the stored login is read
     * again and the cart reloaded, so the cards act on it.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        SharedPreferences preferences = getSharedPreferences("login", Context.MODE_PRIVATE);
        token = preferences.getString("token", null);
        // After a logout the old key may remain, but token is then null, so getCartList returns
        // early.
        if (token != null) key = preferences.getString("key", null);
        getCartList();
    }

}
