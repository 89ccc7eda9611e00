/*
 * Lists the products of one category in a two-column grid and lets a signed-in user add or remove
 * cart items from each card. onCreate reads the login token and key from the "login" preferences
 * and the category id and name from the intent bundle, then getCategoryDetail loads the items in
 * the chosen sort order. Its callback fills the adapter and calls refreshCart, which fetches the
 * cart and rebuilds cartNum, a map from spu id to cart line that every card reads to pick its
 * buttons and count. Card buttons call addToCart, updateCart or getDetail, and each successful
 * path ends by reloading the cart, so the shown counts follow the server. The options menu reloads
 * the list with another sort, and onRestart reloads the cart after the user comes back from
 * another screen.
 */
package com.example.alexa.ole.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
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

public class CategoryDetailActivity extends AppCompatActivity {
    private static final String TAG = "CategoryDetailActivity";
    private static final String NORMAL = "";
    /**
     * Sort values passed as the third argument of reciveCatDetail. NORMAL is used on the first
     * load and by the normal menu item.
     */
    private static final String PRICE_ASC = "priceAsc";
    private static final String PRICE_DESC = "priceDesc";
    /**
     * The key is read only when a token exists, so a signed-out user has both null. categoryId
     * starts empty, so a menu sort chosen without intent extras still passes a non-null id.
     */
    private String token, key, categoryId = "";
    /**
     * The list handed to the adapter. A load replaces its content only when the response brings a
     * non-empty list, so failed or empty loads keep the previous items.
     */
    private List<DetailListCD> myLista;
    /**
     * Created when the field is initialised, before onCreate runs, so construirRecycler can attach
     * it at once. As an inner class it reads cartNum, token and key from this activity when
     * binding.
     */
    private GoodAdapter goodAdapter = new CategoryDetailActivity.GoodAdapter();
    private RecyclerView miRecView;
    private TextView tv_title;
    /**
     * Maps each spu id in the cart to its cart line, and convert looks every card up here.
     * getCartList swaps in a new map each time instead of clearing this one.
     */
    private Map<String, ListC> cartNum = new HashMap<>();
    /**
     * The last cart list from the server, passed whole to updateCart for signing. It is null when
     * the cart response has no list.
     */
    private List<ListC> cartList;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_detail);
        Log.i(TAG, "onCreate");

        cartList = new ArrayList<>();

        // Use SharedPreferences to obtain key and token if exist
        SharedPreferences token_key = getSharedPreferences("login", Context.MODE_PRIVATE);
        // A null token means signed out. Cards check it with TextUtils.isEmpty and open the login
        // screen instead of calling the cart API.
        token = token_key.getString("token", null);
        if (token != null) {
            key = token_key.getString("key", null);
        }
        myLista = new ArrayList<>();
        tv_title = findViewById(R.id.tv_title);
        ImageButton btn_back = findViewById(R.id.img_btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // If Intent does have extras, then ...
        if (getIntent().getExtras() != null) {
            // assign values to strings and call method
            Bundle bundle = getIntent().getBundleExtra("categoryDetail");
            categoryId = bundle.getString("id");
            String categoryName = bundle.getString("name");
            tv_title.setText(categoryName);
            // The request is asynchronous, so construirRecycler below attaches the adapter before
            // replaceData fills it.
            getCategoryDetail(categoryId, NORMAL);
            setTitle(categoryName);
        } else {
            setTitle("Category Detail");
        }
        construirRecycler();
    }

    /**
     * Re-reads the preferences instead of trusting the fields, because the user may have signed in
     * on another screen. When signed out, nothing is fetched and cartNum keeps its previous
     * content.
     */
    private void refreshCart() {
        // Use SharedPreferences to obtain key and token if exist
        SharedPreferences token_key = getSharedPreferences("login", Context.MODE_PRIVATE);
        token = token_key.getString("token", null);
        if (token != null) {
            key = token_key.getString("key", null);
            // signCartList returns the time in value[0] and the sign in value[1], and getCartList
            // takes them as sign, token, time.
            String[] value = BackendHelper.signCartList(key);
            getCartList(value[1], token, value[0]);
        }
    }

    /**
     * Fetches the cart on the io scheduler. The flatMap shows any backend message and unwraps the
     * data, and onNext turns the list into the spu-id map the cards read.
     */
    private void getCartList(String sign, final String token, String time) {
        ServiceGeneratorRx.createService(IDirectionClient.class)
                .reciveRxCartList(sign, token, time)
                // The check below may show a toast, so it runs on the main thread.
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<CartList, Observable<CartData>>() {

                    @Override
                    public Observable<CartData> apply(CartList cartList) {
                        checkCodeBackend(cartList.getCode());
                        CartData data = cartList.getData();
                        return Observable.just(data);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CartData>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(CartData cartData) {
                        // A new map on each load means products no longer in the cart lose their
                        // entry, and their cards fall back to the plain add button. For example,
                        // lines A (num 2) and B (num 1) give {A, B}, so a card for C finds null.
                        // If two lines share an spu id, the later one wins.
                        cartNum = new HashMap<>();
                        List<ListC> listLlenada = cartData.getListC();
                        if (listLlenada != null) {
                            for (ListC list : listLlenada)
                                cartNum.put(list.getSpuId(), list);
                        }
                        cartList = listLlenada;
                        // notifyDataSetChanged reruns convert for the shown cards, which now read
                        // the new map.
                        goodAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged, so the map and the shown counts stay as they
                        // were.
                        Log.w(TAG, "onError: ", e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * The code is narrowed to int by a cast. A toast appears only when verifyCode gives a
     * non-empty message, and verifyCode is called again to get the text.
     */
    private void checkCodeBackend(long statusCode) {
        int status = (int) statusCode;
        if (!BackendCode.verifyCode(CategoryDetailActivity.this, status).equals("")) {
            Toast.makeText(CategoryDetailActivity.this, BackendCode.verifyCode(CategoryDetailActivity.this, status), Toast.LENGTH_SHORT).show();
        }
    }

    private void construirRecycler() {
        miRecView = findViewById(R.id.recycler_category_detail);
        miRecView.setHasFixedSize(true);

        // Two cards per row, all bound by the shared goodAdapter.
        GridLayoutManager lmg = new GridLayoutManager(this, 2);

        miRecView.setLayoutManager(lmg);
        miRecView.setAdapter(goodAdapter);
    }

    /**
     * Used when a card's item carries no usable sku id. It fetches the product detail and adds its
     * first sku with quantity 1. If the status is not the success value, there are no skus, or the
     * first sku id is empty, nothing is added and no message is shown.
     */
    private void getDetail(final String spuId) {
        Call<ProductDetail> callD = ServiceGenerator.createService(IDirectionClient.class).reciveDetail(spuId);
        callD.enqueue(new Callback<ProductDetail>() {
            @Override
            public void onResponse(@NonNull Call<ProductDetail> call, @NonNull Response<ProductDetail> response) {
                if (response.isSuccessful()) {
                    if (response.body().getStatus().equals("SUCCESSS")) {
                        ProductDetail informacion = response.body();
                        if (!informacion.getData().getSkus().isEmpty() && !informacion.getData().getSkus().get(0).getSkuId().isEmpty()) {
                            String skuId = informacion.getData().getSkus().get(0).getSkuId();
                            String quantity = "1";
                            addToCart(quantity, key, token, skuId);
                        }
                    }
                } else {
                    Log.i(TAG, "onResponse: Fallo en la respuesta");
                }
            }

            @Override
            public void onFailure(@NonNull Call<ProductDetail> call, @NonNull Throwable t) {
                Log.w(TAG, "onFailure: ", t);
            }
        });
    }

    private void toLogin() {
        // The login screen opens on top without finishing this one, so returning triggers
        // onRestart and the cart reloads.
        Intent intent = new Intent(CategoryDetailActivity.this, LoginActivity.class);
        startActivity(intent);
    }

    /**
     * Back from another screen, such as the login that toLogin opens, the stored login is read
     * again so the cards act on it.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        refreshCart();
    }


    /**
     * The sku is signed with the key, giving the time in value[0] and the sign in value[1]. onNext
     * shows any backend code message, plus the server's msg when the status is "fail".
     */
    private void addToCart(String quantity, String key, String token, String skuId) {
        IDirectionClient addCart = ServiceGeneratorRx.createService(IDirectionClient.class);

        String[] value = BackendHelper.signAdd(skuId, key);
        String sign = value[1];
        String time = value[0];

        // subscribeOn moves the network call to io and observeOn brings the callbacks back to the
        // main thread, which the toasts need.
        addCart.addRxCart(quantity, sign, skuId, time, token)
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
                            Toast.makeText(CategoryDetailActivity.this, cartAdd.getMsg(), Toast.LENGTH_SHORT).show();
                        } else {
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(CategoryDetailActivity.this, "error", Toast.LENGTH_SHORT).show();
                    }

                    // The cart is reloaded only when the add finishes without error. onError only
                    // tells the user, so a failed add leaves the shown counts as they were.
                    @Override
                    public void onComplete() {
                        String[] value = BackendHelper.signCartList(key);
                        getCartList(value[1], token, value[0]);
                    }
                });
    }

    @SuppressLint("StaticFieldLeak")
    private void updateCart(List<ListC> listC, final String token, String spuId) {
        String[] value = BackendHelper.signUpdateCart(key, listC, spuId);

        HttpCall httpCall = new HttpCall();
        httpCall.setMethodtype(HttpCall.POST);
        httpCall.setUrl("https://api.shop.example/api/cart/renew");
        HashMap<String, String> params = new HashMap<>();
        params.put("data", value[2]);
        params.put("sign", value[1]);
        params.put("time", value[0]);
        params.put("token", token);
        httpCall.setParams(params);

        HttpRequest httpRequest = new HttpRequest() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                // The reply is checked as raw text with contains, not parsed. On success the cart
                // is reloaded; otherwise a toast shows and the reply is logged.
                if (response.contains("SUCCESSS")) {
                    String[] value2 = BackendHelper.signCartList(key);
                    getCartList(value2[1], token, value2[0]);
                } else {
                    Toast.makeText(CategoryDetailActivity.this, "error", Toast.LENGTH_SHORT).show();
                    Log.i(TAG, "onResponse: " + response);
                }
            }
        };
        httpRequest.execute(httpCall);
    }

    /**
     * Binds each DetailListCD to one card_category_detail view. Its buttons depend on the stock
     * and on the item's entry in cartNum.
     */
    public class GoodAdapter extends BaseQuickAdapter<DetailListCD, BaseViewHolder> {

        public GoodAdapter() {
            super(R.layout.card_category_detail);
        }

        @Override
        protected void convert(final BaseViewHolder helper, final DetailListCD item) {
            // The name goes through getNameInLanguaje, and the price is shown with a euro sign in
            // front.
            helper.setText(R.id.name_recommend, BackendHelper.getNameInLanguaje(item.getSpuName()));
            helper.setText(R.id.price_recommend, "€ " + item.getPrice());

            // Glide loads the cover into the card image and shows the launcher icon until it
            // arrives.
            Glide.with(CategoryDetailActivity.this).load(item.getCover())
                    .apply(new RequestOptions().placeholder(R.mipmap.ic_launcher))
                    .into((ImageView) helper.getView(R.id.image_recommend));

            final String spuId = item.getSpuId();
            // Null when this product has no line in the cart.
            final ListC cartStockProduct = cartNum.get(spuId);

            final ImageView ivLeft = helper.getView(R.id.iv_left);
            final LinearLayout llBtnAdd = helper.getView(R.id.ll_btn_add);
            final LinearLayout llBtnMinus = helper.getView(R.id.ll_btn_minus);
            final RelativeLayout rlCart = helper.getView(R.id.rl_cart);
            final TextView tvCount = helper.getView(R.id.tv_count);
            final TextView tvHasAdd = helper.getView(R.id.tv_has_add);
            final Button btnAdd = helper.getView(R.id.btn_add);
            // out of stock
            if (item.getStock().equals("0")) {
                // Only a stock string exactly equal to "0" takes this branch. Here the add button
                // shows the lack style and all cart controls are hidden.
                btnAdd.setVisibility(View.VISIBLE);
                btnAdd.setBackgroundResource(R.drawable.shape_cart_lack);
                btnAdd.setText("缺货");
                btnAdd.setTextColor(getResources().getColor(R.color.white));
                // A recycled card may still carry the add listener of the product it showed before.
                btnAdd.setOnClickListener(null);
                rlCart.setVisibility(View.GONE);
                tvHasAdd.setVisibility(View.GONE);
                tvCount.setVisibility(View.GONE);
            } else {
                // The normal look is set again each time, because a recycled card may have been
                // styled as out of stock.
                btnAdd.setBackgroundResource(R.drawable.shape_cart);
                btnAdd.setText(getString(R.string.add_cart));
                btnAdd.setTextColor(getResources().getColor(R.color.black));
                if (cartStockProduct != null) {
                    final String skuId = cartStockProduct.getSkuId();
                    final String quantity = cartStockProduct.getNum();
                    // The count comes from the cart line as a string. For example, "3" shows "3x"
                    // with the minus icon on a solid background, while "1" shows the delete icon
                    // on the outline shape.
                    int num = Integer.parseInt(quantity);
                    if (num > 0) {
                        tvHasAdd.setVisibility(View.VISIBLE);
                        tvCount.setVisibility(View.VISIBLE);
                        tvCount.setText(quantity + "x");

                        btnAdd.setVisibility(View.GONE);
                        rlCart.setVisibility(View.VISIBLE);
                        // At one item the left button shows a delete icon, since one more minus
                        // empties the line.
                        if (num == 1) {
                            ivLeft.setImageResource(R.drawable.delete);
                            llBtnMinus.setBackgroundResource(R.drawable.shape_cart);
                        } else {
                            ivLeft.setImageResource(R.drawable.minus);
                            llBtnMinus.setBackgroundResource(R.drawable.shape_cart_solid);
                        }
                        llBtnMinus.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (TextUtils.isEmpty(token)) {
                                    toLogin();
                                } else {
                                    // Minus goes through updateCart with the whole cart list and
                                    // this spu id, not through addToCart.
                                    updateCart(cartList, token, spuId);
                                }
                            }
                        });

                        llBtnAdd.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (TextUtils.isEmpty(token)) {
                                    toLogin();
                                } else {
                                    String quantity = "1";
                                    // Plus adds one more of the sku already in the cart, and the
                                    // reload in addToCart updates the count.
                                    addToCart(quantity, key, token, skuId);
                                }
                            }
                        });
                    } else {
                        // A cart line with zero or fewer items looks like an empty card, but its
                        // add button uses the cart line's sku id.
                        tvHasAdd.setVisibility(View.GONE);
                        tvCount.setVisibility(View.GONE);
                        btnAdd.setVisibility(View.VISIBLE);
                        rlCart.setVisibility(View.GONE);
                        btnAdd.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (TextUtils.isEmpty(token)) {
                                    toLogin();
                                } else {
                                    addToCart("1", key, token, skuId);
                                }
                            }
                        });
                    }
                } else {
                    // Not in the cart: the add button uses the item's first sku. It falls back to
                    // getDetail when the item lists no skus or the first sku id is empty.
                    tvHasAdd.setVisibility(View.GONE);
                    tvCount.setVisibility(View.GONE);
                    btnAdd.setVisibility(View.VISIBLE);
                    rlCart.setVisibility(View.GONE);
                    btnAdd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (TextUtils.isEmpty(token)) {
                                toLogin();
                            } else {
                                List<Sku> listSkus = item.getSkus();
                                if (listSkus == null || listSkus.size() == 0) {
                                    getDetail(spuId);
                                } else {
                                    if (TextUtils.isEmpty(listSkus.get(0).getSkuId())) {
                                        getDetail(spuId);
                                    } else {
                                        String quantity = "1";
                                        addToCart(quantity, key, token, listSkus.get(0).getSkuId());
                                    }
                                }
                            }
                        }
                    });
                }
            }

            // Tapping the card opens ProductActivity, with the spu id, cover, name, origin price
            // and price as string extras under these keys.
            helper.getView(R.id.card_recommend).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CategoryDetailActivity.this, ProductActivity.class);
                    String spuId = item.getSpuId();
                    String cover = item.getCover();
                    String nameP = item.getSpuName();
                    String priceO = item.getOriginPrice();
                    String priceD = item.getPrice();
                    intent.putExtra("value", spuId);
                    intent.putExtra("cover", cover);
                    intent.putExtra("nameP", nameP);
                    intent.putExtra("priceO", priceO);
                    intent.putExtra("priceD", priceD);
                    startActivity(intent);
                }
            });
        }
    }

    private void getCategoryDetail(String categoryId, String sort) {
        // Requests the category's items with the given sort. The callback shows any backend
        // message, copies a successful non-empty list into myLista, then hands myLista to the
        // adapter and reloads the cart.
        Call<CategoryDetail> call = ServiceGenerator.createService(IDirectionClient.class).reciveCatDetail(categoryId, "1000", sort);
        call.enqueue(new Callback<CategoryDetail>() {
            @Override
            public void onResponse(@NonNull Call<CategoryDetail> call, @NonNull Response<CategoryDetail> response) {
                // The body is null for unsuccessful responses, so the code check is guarded. The
                // status check below runs only after isSuccessful.
                if (response.body() != null) {
                    checkCodeBackend(response.body().getCode());
                }
                if (response.isSuccessful()) {
                    if (response.body().getStatus().equals("SUCCESSS")) {
                        // checks if list is not empty
                        if (response.body().getData().getListCD().size() != 0) {
                            // clear myLista
                            if (!myLista.isEmpty())
                                myLista.clear();
                            myLista.addAll(response.body().getData().getListCD());
                        }
                    }
                } else {
                    Log.d("Response errorBody", String.valueOf(response.errorBody()));
                }
                // This runs after every response, including failures, and then shows whatever
                // myLista holds. refreshCart follows so the counts match the listed items.
                goodAdapter.replaceData(myLista);
                refreshCart();
            }

            @Override
            public void onFailure(@NonNull Call<CategoryDetail> call, @NonNull Throwable t) {
                Log.w(TAG, "onFailure: ", t);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.order, menu);
        // Returning true makes the menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Each sort item reloads the list for the current categoryId with its sort value.
            // Every case, including unknown items, returns true.
            case R.id.cat_det_normal:
                getCategoryDetail(categoryId, NORMAL);
                break;
            case R.id.cat_det_price_asc:
                getCategoryDetail(categoryId, PRICE_ASC);
                break;
            case R.id.cat_det_price_desc:
                getCategoryDetail(categoryId, PRICE_DESC);
                break;
            default:
                break;
        }
        return true;
    }
}
