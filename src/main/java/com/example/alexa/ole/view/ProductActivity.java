/*
 * Shows one product (an SPU) whose id comes from the launching intent: a picture banner, labels,
 * an HTML description, recommended products and, for a logged-in user, how many units of it the
 * cart holds. onCreate fills the name and prices from the intent extras at once, then getDetail
 * fills the rest asynchronously and stores the SKU and video URL that onClick later uses. Cart
 * changes go through addToCart or updateCart, and each success path ends in getCartList, which
 * refreshes listCart and the units text. Touches are blocked on the window before each cart
 * request and restored when getCartList ends or an add or update reports an error. The stored
 * token and key are read in both onCreate and onRestart, so a login made on another screen counts
 * on return.
 */
package com.example.alexa.ole.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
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
import com.example.alexa.ole.model.categoryDetail.FeeIntro;
import com.example.alexa.ole.model.productDetail.ProductDetail;
import com.example.alexa.ole.model.productDetail.ProductLabel;
import com.example.alexa.ole.model.productDetail.RecommendSpus;
import com.zhpan.bannerview.BannerViewPager;
import com.zhpan.bannerview.BaseBannerAdapter;
import com.zhpan.bannerview.BaseViewHolder;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles clicks for the add, subtract and play buttons; the back button has its own listener that
 * just finishes the activity.
 */
public class ProductActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "ProductActivity";

    /**
     * uds holds the unit count shown for this SPU, and onClick reads its text to decide whether
     * subtract is enabled or sends a request.
     */
    private TextView tv_title, tv_sn, name, priceOrigin, priceDiscount, comment, uds;
    private ImageButton img_btn_back, img_btn_play;

    private Button add, subtract;

    /**
     * sku stays null until getDetail sets it, and videoUrl starts empty, so a tap on play does
     * nothing until the detail brings a non-empty video URL.
     */
    private String sku, key, spuId, token, videoUrl = "";
    private Integer count = 0;
    private BannerViewPager bannerView;
    private RecyclerView recycle_recommend, recycle_intro, recycle_label;

    private WebView webComments;
    /**
     * Cart lines from the latest getCartList; onNext clears and refills this same list object, and
     * updateCart passes it to the signing helper when subtracting.
     */
    private List<ListC> listCart;

    /**
     * Binds each picture URL to the image of item_banner through Glide, using the launcher icon
     * while loading and on error, caching every form on disk and skipping the fade animation.
     */
    private BaseBannerAdapter bannerAdapter = new BaseBannerAdapter<String>() {

        @Override
        protected void bindData(BaseViewHolder holder, String model, int position, int pageSize) {
            ImageView img = holder.findViewById(R.id.iv_banner);

            RequestOptions options = new RequestOptions();
            options.placeholder(R.mipmap.ic_launcher);
            options.error(R.mipmap.ic_launcher);
            options.diskCacheStrategy(DiskCacheStrategy.ALL);
            options.dontAnimate();

            Glide.with(ProductActivity.this).load(model).apply(options).into(img);
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.item_banner;
        }
    };

    /**
     * The recommend and label adapters start empty and receive their data through replaceData when
     * getDetail succeeds.
     */
    private RecommendAdapter recommendAdapter = new RecommendAdapter();
    private LabelAdapter labelAdapter = new LabelAdapter();
    private IntroAdapter introAdapter = new IntroAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);

        listCart = new ArrayList<>();

        bannerView = findViewById(R.id.banner_view);
        img_btn_play = findViewById(R.id.img_btn_play);

        // The banner pages only move when swiped, and the last page wraps around to the first.
        bannerView.setAdapter(bannerAdapter);
        bannerView.setAutoPlay(false);
        bannerView.setCanLoop(true);

        tv_title = findViewById(R.id.tv_title);
        tv_sn = findViewById(R.id.tv_sn);
        img_btn_back = findViewById(R.id.img_btn_back);
        recycle_recommend = findViewById(R.id.recycle_recommend);
        recycle_intro = findViewById(R.id.recycle_intro);
        recycle_label = findViewById(R.id.recycle_label);

        // Labels and intro items stack vertically, while recommendations scroll sideways; nested
        // scrolling is turned off for the intro list.
        recycle_label.setLayoutManager(new LinearLayoutManager(this));
        recycle_intro.setLayoutManager(new LinearLayoutManager(this));

        recycle_label.setAdapter(labelAdapter);
        recycle_intro.setAdapter(introAdapter);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycle_recommend.setLayoutManager(linearLayoutManager);
        recycle_recommend.setAdapter(recommendAdapter);
        recycle_intro.setNestedScrollingEnabled(false);

        name = findViewById(R.id.name_detail);
        priceOrigin = findViewById(R.id.price_origin_detail);
        priceDiscount = findViewById(R.id.price_discount_detail);
        webComments = findViewById(R.id.web_detail);
        comment = findViewById(R.id.detail);
        uds = findViewById(R.id.uds_fragment_detail);

        add = findViewById(R.id.btn_add_cart);
        add.setOnClickListener(this);

        img_btn_play.setOnClickListener(this);

        subtract = findViewById(R.id.btn_subtract_cart);
        subtract.setOnClickListener(this);

        img_btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The header, prices and detail request are set up only when the "value" extra carries the
        // SPU id; without it spuId stays null, yet the cart still loads below if a token is
        // stored.
        if (getIntent().getStringExtra("value") != null) {
            spuId = getIntent().getStringExtra("value");
            String nameP = getIntent().getStringExtra("nameP");
            tv_title.setText(R.string.good_detail);
            nameP = BackendHelper.getNameInLanguaje(nameP);
            String cover = getIntent().getStringExtra("cover");
            String priceO = getIntent().getStringExtra("priceO");
            String priceD = getIntent().getStringExtra("priceD");

            name.setText(nameP);

            // Example: priceO "12.50" with priceD "9.99" shows "€12.50" struck through next to
            // "€9.99"; a priceO that is empty, equal to priceD or "0.00" hides the original price.
            if (!TextUtils.isEmpty(priceO) && !priceO.equals(priceD) && !priceO.equals("0.00")) {
                priceO = "€" + priceO;
                priceOrigin.setText(priceO);
                priceOrigin.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                priceOrigin.setVisibility(View.GONE);
            }

            priceD = "€" + priceD;

            priceDiscount.setText(priceD);
            getDetail(spuId);
        }

        // A null token means no stored login; then no cart is loaded and both cart buttons open
        // LoginActivity instead of sending requests.
        SharedPreferences prf = getSharedPreferences("login", MODE_PRIVATE);
        token = prf.getString("token", null);

        if (token != null) {
            key = prf.getString("key", null);
            // The helper returns the time in sign[0] and the signature in sign[1], which is why
            // they are passed to getCartList in reverse order.
            String[] sign = BackendHelper.signCartList(key);
            // Blocked here, touches come back when getCartList completes or fails.
            setVisibleInterface(true);
            getCartList(sign[1], token, sign[0]);
        }
    }

    /**
     * Back from another screen, such as the login that the cart buttons open, the stored login is
     * read again and the cart reloaded as onCreate does.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        SharedPreferences prf = getSharedPreferences("login", MODE_PRIVATE);
        token = prf.getString("token", null);
        if (token != null) {
            key = prf.getString("key", null);
            String[] sign = BackendHelper.signCartList(key);
            setVisibleInterface(true);
            getCartList(sign[1], token, sign[0]);
        }
    }

    /**
     * verifyCode turns a backend code into a message; a non-empty message is toasted, and an empty
     * one means there is nothing to report.
     */
    private void checkCodeBackend(long response) {
        if (!BackendCode.verifyCode(ProductActivity.this, (int) response).equals(""))
            Toast.makeText(ProductActivity.this, BackendCode.verifyCode(ProductActivity.this, (int) response), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_cart:
                if (token != null) {
                    setVisibleInterface(true);
                    // The text test matches any count that contains the digit 0, so "0" and "10"
                    // both re-enable subtract, which is disabled when a subtract tap finds exactly
                    // "0".
                    if (uds.getText().toString().contains("0")){
                        subtract.setEnabled(true);
                    }
                    // Always adds one unit of the product's first SKU; touches stay blocked until
                    // the cart reload that addToCart starts on completion.
                    addToCart("1", key, token, sku);
                } else
                    startActivity(new Intent(this, LoginActivity.class));
                break;
            case R.id.btn_subtract_cart:
                if (token != null) {
                    // At exactly "0" no request is sent and subtract is disabled; any other count
                    // sends the cart update for this SPU.
                    if (uds.getText().toString().equals("0")) {
                        subtract.setEnabled(false);
                    } else {
                        updateCart(listCart, token);
                    }
                } else startActivity(new Intent(this, LoginActivity.class));
                break;
            case R.id.img_btn_play:
                // Returning here skips the switch just as break would, leaving the play tap
                // without effect until a video URL is known.
                if (TextUtils.isEmpty(videoUrl))
                    return;
                Intent intent = new Intent(this, VideoActivity.class);
                intent.putExtra("path", videoUrl);
                startActivity(intent);
                break;
        }
    }

    /**
     * Setting and clearing a single window flag, so the calls are not counted: one call with false
     * undoes any number of calls with true.
     */
    private void setVisibleInterface(boolean visible) {
        if (visible)
            //User Interaction Disable
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        else
            //User Interaction Enable
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Loads the cart and shows how many units of this SPU it holds. onComplete, or onError, is what
     * restores touches after add, subtract and the first load.
     */
    private void getCartList(String signature, String token, String time) {
        // A new Rx service is created for every call, so each load is independent of earlier ones.
        IDirectionClient iDirectionClient = ServiceGeneratorRx.createService(IDirectionClient.class);
        // The check in the flatMap may show a toast, so it runs on the main thread.
        Observable<CartData> cartObservable = iDirectionClient.reciveRxCartList(signature, token, time).observeOn(AndroidSchedulers.mainThread()).flatMap(
                new Function<CartList, Observable<CartData>>() {
                    @Override
                    public Observable<CartData> apply(CartList cartList) {
                        checkCodeBackend(cartList.getCode());
                        return Observable.just(cartList.getData());
                    }
                }
        );

        // The request runs on an IO thread, and results come back on the main thread because
        // onNext writes to views.
        cartObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CartData>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull CartData cartData) {
                        // The list object is refilled in place, so every holder of listCart sees
                        // the new cart lines.
                        listCart.clear();
                        listCart.addAll(cartData.getListC());
                        // getUdsProduct reads the units of spuId from the cart lines, and its
                        // string form becomes the shown count.
                        String uds_s = BackendHelper.getUdsProduct(listCart, spuId).toString();
                        uds.setText(uds_s);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Log.w(TAG, "onError: ", e);
                        setVisibleInterface(false);
                    }

                    @Override
                    public void onComplete() {
                        setVisibleInterface(false);
                    }
                });
    }

    /**
     * Sends the add request with a signature made from sku and key, then reloads the cart when the
     * request completes.
     */
    private void addToCart(String quantity, String key, String token, String sku) {
        IDirectionClient iDirectionClient = ServiceGeneratorRx.createService(IDirectionClient.class);
        String[] sign = BackendHelper.signAdd(sku, key);

        iDirectionClient.addRxCart(quantity, sign[1], sku, sign[0], token).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CartAdd>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
            }

            @Override
            public void onNext(@NonNull CartAdd cartAdd) {
                // A "fail" status only adds a toast with the server message; onComplete still
                // reloads the cart, which is what restores touches.
                checkCodeBackend(cartAdd.getCode());
                if (cartAdd.getStatus().equals("fail"))
                    Toast.makeText(ProductActivity.this, cartAdd.getMsg(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // An error skips onComplete and so the cart reload, so touches must be restored
                // here.
                setVisibleInterface(false);
                Toast.makeText(ProductActivity.this, "error", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {
                // A fresh signature is made for the reload rather than reusing the one from
                // onCreate.
                String[] sign = BackendHelper.signCartList(key);
                getCartList(sign[1], token, sign[0]);
            }
        });
    }

    /**
     * Fetches the product detail through a plain Retrofit call; the callbacks run on the main
     * thread, so they update views directly.
     */
    private void getDetail(String value) {
        IDirectionClient iDirectionClient = ServiceGenerator.createService(IDirectionClient.class);

        Call<ProductDetail> getDetail = iDirectionClient.reciveDetail(value);

        getDetail.enqueue(new Callback<ProductDetail>() {

            @Override
            public void onResponse(@NonNull Call<ProductDetail> call, @NonNull Response<ProductDetail> response) {
                if (response.isSuccessful()) {
                    // Only the "SUCCESSS" status updates the screen; any other status, a failed
                    // HTTP response or a network failure leaves it as onCreate set it.
                    if (response.body().getStatus().equals("SUCCESSS")) {
                        ProductDetail productDetail = response.body();
                        // The first SKU is always the one added to the cart. No SKU, or an empty
                        // id, shows a toast and leaves any earlier sku unchanged.
                        if (!productDetail.getData().getSkus().isEmpty() && !productDetail.getData().getSkus().get(0).getSkuId().isEmpty()) {
                            sku = productDetail.getData().getSkus().get(0).getSkuId();
                        } else {
                            Toast.makeText(ProductActivity.this, "No está disponible", Toast.LENGTH_SHORT).show();
                        }

                        // A null label list keeps whatever the label adapter already shows.
                        List<ProductLabel> productLabels = productDetail.getData().getLabels();
                        if (productLabels != null)
                            labelAdapter.replaceData(productLabels);

                        // The detail value replaces videoUrl even when it is null or empty; the
                        // play button is only made visible for a non-empty URL and is never hidden
                        // again here.
                        videoUrl = productDetail.getData().getVideo();
                        if (!TextUtils.isEmpty(videoUrl)) {
                            img_btn_play.setVisibility(View.VISIBLE);
                        }

                        // With no HTML content the plain comment view is shown instead of the web
                        // view.
                        if (TextUtils.isEmpty(productDetail.getData().getContent())) {
                            comment.setVisibility(View.VISIBLE);
                            webComments.setVisibility(View.GONE);
                        } else {
                            comment.setVisibility(View.GONE);
                            webComments.setVisibility(View.VISIBLE);
                            final String mimeType = "text/html";
                            final String encoding = "UTF-8";
                            String html = productDetail.getData().getContent();
                            String text = BackendHelper.getCommentInLanguaje(html);
                            Log.i(TAG, "TEXT-->" + text);

                            // Every img tag gets width="100%" so pictures fit the web view's
                            // width; for example "<img src=a.png>" becomes "<img  width="100%"
                            // src=a.png>". The base and history URLs are empty.
                            webComments.loadDataWithBaseURL("", text.replace("<img", "<img  width=\"100%\""),
                                    mimeType, encoding, "");
                        }

                        List<RecommendSpus> recommendSpus = productDetail.getData().getRecommendSpus();
                        if (recommendSpus != null)
                            recommendAdapter.replaceData(recommendSpus);
                        // The serial number is shown after the localized prefix string.
                        tv_sn.setText(getString(R.string.sn) + productDetail.getData().getSn());

                        // The cover is appended after the pictures, so it is always the banner's
                        // last page; with no picture list the banner shows only the cover.
                        List<String> list = productDetail.getData().getPics();
                        String cover = productDetail.getData().getCover();
                        if (list == null)
                            list = new ArrayList<>();
                        list.add(cover);
                        bannerView.create(list);
                    }
                } else {
                    // A failed HTTP response is only logged, and the user sees no message.
                    Log.i(TAG, "onResponse: Fallo en la respuesta");
                }
            }

            @Override
            public void onFailure(@NonNull Call<ProductDetail> call, @NonNull Throwable t) {
                Log.w(TAG, "onFailure: ", t);
            }
        });
    }

    /**
     * Sends the cart update through HttpCall and HttpRequest instead of Retrofit; the signing
     * helper returns the time, signature and data in positions 0, 1 and 2, and each goes under its
     * own POST parameter.
     */
    @SuppressLint("StaticFieldLeak")
    private void updateCart(List<ListC> listCart, String token) {
        setVisibleInterface(true);
        String[] sign = BackendHelper.signUpdateCart(key, listCart, spuId);
        HttpCall httpCall = new HttpCall();
        httpCall.setMethodtype(HttpCall.POST);
        httpCall.setUrl("https://backend.example/api/cart/renew");
        HashMap<String, String> params = new HashMap<>();
        params.put("data", sign[2]);
        params.put("sign", sign[1]);
        params.put("time", sign[0]);
        params.put("token", token);
        httpCall.setParams(params);

        HttpRequest httpRequest = new HttpRequest() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                // Success is judged by the raw response text containing "SUCCESSS", and then the
                // cart is reloaded, whose end restores touches.
                if (response.contains("SUCCESSS")) {
                    String[] sign = BackendHelper.signCartList(key);
                    getCartList(sign[1], token, sign[0]);
                } else {
                    // Any other response restores touches at once, toasts an error and logs the
                    // body.
                    setVisibleInterface(false);
                    Toast.makeText(ProductActivity.this, "error", Toast.LENGTH_SHORT).show();
                    Log.i(TAG, "onResponse: " + response);
                }
            }
        };
        httpRequest.execute(httpCall);
    }

    /**
     * Fills each recommendation card with its localized name, a "€ "-prefixed price, a
     * struck-through original price and the cover image.
     */
    public class RecommendAdapter extends BaseQuickAdapter<RecommendSpus, com.chad.library.adapter.base.BaseViewHolder> {

        public RecommendAdapter() {
            super(R.layout.good_recommend);
        }

        @Override
        protected void convert(com.chad.library.adapter.base.BaseViewHolder helper, RecommendSpus item) {
            String price_recommend = "€ ".concat(item.getPrice());
            String price_origin = "€ ".concat(item.getOriginPrice());
            helper.setText(R.id.name_recommend, BackendHelper.getNameInLanguaje(item.getSpuName()));
            helper.setText(R.id.price_recommend, price_recommend);
            TextView textView = helper.getView(R.id.price_origin_init);
            // Example: price "5.00" and origin "5.00" give equal strings, so the original price is
            // hidden, as it is when the origin is "0.00".
            if (price_recommend.equals(price_origin) || price_origin.equals("€ 0.00")) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setText(price_origin);
                textView.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }

            ImageView imageView = helper.getView(R.id.image_recommend);

            Glide.with(ProductActivity.this).load(item.getCover())
                    .apply(new RequestOptions().placeholder(R.drawable.icon_defalut)).into(imageView);

            // A tap on the card opens the detail of the recommended product.
            View view = helper.getView(R.id.card_recommend);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toDetail(item);
                }
            });
        }
    }

    /**
     * Shows each label's name with its icon loaded by Glide, using the default icon while it
     * loads.
     */
    public class LabelAdapter extends BaseQuickAdapter<ProductLabel, com.chad.library.adapter.base.BaseViewHolder> {
        public LabelAdapter() {
            super(R.layout.item_label);
        }

        @Override
        protected void convert(com.chad.library.adapter.base.BaseViewHolder holder, ProductLabel item) {
            holder.setText(R.id.tv_label, item.getLabelName());
            ImageView img = holder.getView(R.id.iv_label);

            Glide.with(ProductActivity.this).load(item.getIcon())
                    .apply(new RequestOptions().placeholder(R.drawable.icon_defalut)).into(img);

        }
    }

    /**
     * Each item holds resource ids, and the drawable, title and content strings are resolved here.
     */
    public class IntroAdapter extends BaseQuickAdapter<FeeIntro, com.chad.library.adapter.base.BaseViewHolder> {
        public IntroAdapter() {
            super(R.layout.item_intro);
        }

        @Override
        protected void convert(com.chad.library.adapter.base.BaseViewHolder holder, FeeIntro item) {
            ImageView img = holder.getView(R.id.iv_tro);
            img.setImageResource(item.getDrawableId());

            holder.setText(R.id.tv_title, getString(item.getTitleId())).
                    setText(R.id.tv_content, getString(item.getContentId()));

        }
    }

    /**
     * Starts a new ProductActivity with the same extras that onCreate reads; this screen is not
     * finished, so back returns to it.
     */
    private void toDetail(RecommendSpus recommendSpus) {
        Intent intent = new Intent(this, ProductActivity.class);
        String spuId = recommendSpus.getSpuId();
        String cover = recommendSpus.getCover();
        String spuName = recommendSpus.getSpuName();
        String priceOrigin = recommendSpus.getOriginPrice();
        String priceDiscount = recommendSpus.getPrice();
        intent.putExtra("value", spuId);
        intent.putExtra("cover", cover);
        intent.putExtra("nameP", spuName);
        intent.putExtra("priceO", priceOrigin);
        intent.putExtra("priceD", priceDiscount);
        startActivity(intent);
    }
}
