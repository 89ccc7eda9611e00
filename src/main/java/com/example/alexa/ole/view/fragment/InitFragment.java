/*
 * Builds the shop's home screen: an ad banner, a grid of category shortcuts, and two product grids
 * whose cards add items to the cart or change their quantity. Data loads as a chain of callbacks:
 * getAd fills the banner and starts getCategory and getTj. getCategory leads to the recommend grid
 * load, which leads to the discount grid load, which ends with getCartList. getCartList builds the
 * cartNum map, which GoodAdapter reads to bind each card, so every cart change reloads the cart
 * and re-binds both grids. Meanwhile startLocation asks for location permission, turns a location
 * fix into a postal code and checks it against the list of served codes.
 */
package com.example.alexa.ole.view.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.alexa.ole.App;
import com.example.alexa.ole.R;
import com.example.alexa.ole.adapter.TjAdapter;
import com.example.alexa.ole.api.BackendCode;
import com.example.alexa.ole.api.BackendHelper;
import com.example.alexa.ole.api.HttpCall;
import com.example.alexa.ole.api.HttpRequest;
import com.example.alexa.ole.api.ServiceGenerator;
import com.example.alexa.ole.api.ServiceGeneratorRx;
import com.example.alexa.ole.api.service.IDirectionClient;
import com.example.alexa.ole.model.ad.Ad;
import com.example.alexa.ole.model.ad.AdDatum;
import com.example.alexa.ole.model.cart.CartData;
import com.example.alexa.ole.model.cart.CartList;
import com.example.alexa.ole.model.cart.ListC;
import com.example.alexa.ole.model.cart.add.CartAdd;
import com.example.alexa.ole.model.category.Category;
import com.example.alexa.ole.model.category.CategorySon;
import com.example.alexa.ole.model.category.MessageEvent;
import com.example.alexa.ole.model.category.Sku;
import com.example.alexa.ole.model.category.TjBean;
import com.example.alexa.ole.model.categoryDetail.CategoryDetail;
import com.example.alexa.ole.model.categoryDetail.DetailListCD;
import com.example.alexa.ole.model.post.PostCode;
import com.example.alexa.ole.model.productDetail.ProductDetail;
import com.example.alexa.ole.util.LocationUtils;
import com.example.alexa.ole.util.MyGlideImageLoader;
import com.example.alexa.ole.view.CategoryDetailActivity;
import com.example.alexa.ole.view.LoginActivity;
import com.example.alexa.ole.view.PostCodeActivity;
import com.example.alexa.ole.view.ProductActivity;
import com.example.alexa.ole.view.SearchActivity;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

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

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InitFragment extends Fragment {

    private static final String TAG = "InitFragment";
    /**
     * Ad type sent to reciveAd on the first load and on every pull-to-refresh.
     */
    private static final String TYPE = "index";
    private static final String SHOP_ID = "";
    /**
     * Root view inflated in onCreateView; construirRecycler finds the main grid through it, so it
     * must be set before that call.
     */
    private View thisFragment;
    private Banner banner;
    private ProgressBar progressBar;
    private RxPermissions rxPermissions;
    /**
     * tv_location shows the locating text, then a postal code, and also acts as a button;
     * tv_not_in_range is shown when the code is not served or permission was refused, and tapping
     * it opens PostCodeActivity.
     */
    private TextView tv_location, tv_not_in_range;
    /**
     * Banner image URLs, rebuilt in the same order as myAds, so one banner position indexes both
     * lists.
     */
    private List<String> mlist = new ArrayList<>();
    /**
     * Shortcuts for the five-column grid: at most nine from the server plus a trailing "all" entry
     * added by getTj; refilled in place on each successful load.
     */
    private List<TjBean.DataBean> tjlist = new ArrayList<>();
    private RecyclerView miRecView, rcv_tj, miRecView_discount;

    private List<DetailListCD> allGoodsList = new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * JSON array text of the served postal codes from the last successful getPostCodes response,
     * passed as the "data" extra to PostCodeActivity; empty until that response arrives.
     */
    private String postCode = "";
    private TjAdapter tjAdapter;
    /**
     * Becomes true once the permission request has answered, whether granted or not; from then on
     * tapping the location text opens PostCodeActivity instead of asking again.
     */
    private boolean ifRequire = false;
    private LinearLayout ll_recommed, ll_discount;
    private FrameLayout fl_search;
    /**
     * One adapter class for both product sections; the first instance serves the recommend grid,
     * the second the discount grid, and getCartList re-binds both.
     */
    private GoodAdapter goodAdapter = new GoodAdapter();
    private GoodAdapter goodAdapterdiscount = new GoodAdapter();
    private List<DetailListCD> recommendList;
    /**
     * Ads behind the banner; OnBannerClick reads the link id and the name at the clicked position.
     */
    private List<AdDatum> myAds;
    /**
     * Read from the "login" preferences in onResume, and key only when a token is stored;
     * getCartList needs both to be non-empty, and an empty token makes every card button open the
     * login screen.
     */
    private String key, token;
    private List<ListC> cartList;//购物车列表
    /**
     * getCartList replaces this map with a new one instead of editing it; if the cart holds two
     * rows for one SPU, the later row wins.
     */
    private Map<String, ListC> cartNum = new HashMap<>();//用于存放购物车里面的商品 <SpuId, ListC>

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset each time the view is created; getCartList later replaces it with the server's
        // list, which can be null.
        cartList = new ArrayList<>();
        // Inflate the layout for this fragment
        thisFragment = inflater.inflate(R.layout.fragment_init, container, false);
        progressBar = thisFragment.findViewById(R.id.progressBarInit);
        banner = thisFragment.findViewById(R.id.home_banner);
        tv_not_in_range = thisFragment.findViewById(R.id.tv_not_in_range);
        tv_location = thisFragment.findViewById(R.id.tv_location);
        rcv_tj = thisFragment.findViewById(R.id.home_fg_flrcv);
        ll_discount = thisFragment.findViewById(R.id.ll_discount);
        ll_recommed = thisFragment.findViewById(R.id.ll_recommed);
        miRecView_discount = thisFragment.findViewById(R.id.recycler_discount);
        fl_search = thisFragment.findViewById(R.id.fr_search_category);

        //设置默认图片加载器
        banner.setImageLoader(new MyGlideImageLoader());
        //设置banner样式
        banner.setBannerStyle(1);
        //设置指示器位置（当banner模式中有指示器时）
        banner.setIndicatorGravity(6);


        swipeRefreshLayout = thisFragment.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        // Before the permission request has answered, a tap asks again; after that it opens the
        // code picker with the stored list.
        tv_location.setOnClickListener(view -> {
            if (ifRequire) {
                startActivity(new Intent(getActivity(), PostCodeActivity.class).putExtra("data", postCode));
            } else {
                startLocation();
            }
        });
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.colorAccent);
        // Pull-to-refresh restarts the whole chain from getAd; the spinner is stopped by whichever
        // later step ends the chain or fails.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                recommendList.clear();
                getAd(TYPE, SHOP_ID);
            }
        });


        // Five columns, so the up to ten entries from getTj fill two rows.
        rcv_tj.setLayoutManager(new GridLayoutManager(getActivity(), 5));
        tjAdapter = new TjAdapter(tjlist, getActivity());
        rcv_tj.setAdapter(tjAdapter);
        recommendList = new ArrayList<>();
        myAds = new ArrayList<>();
        // Asynchronous: Retrofit delivers the response on the main thread after this method
        // returns, so the adapters set up by construirRecycler are in place before any data
        // arrives.
        getAd(TYPE, SHOP_ID);

        tv_not_in_range.setOnClickListener(view -> {
            startActivity(new Intent(getActivity(), PostCodeActivity.class).putExtra("data", postCode));
        });

        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                Intent intent = new Intent(getActivity(), CategoryDetailActivity.class);
                // position indexes myAds directly; this works because mlist was built from myAds
                // in the same order.
                String id = myAds.get(position).getLinkId();
                String name = BackendHelper.getNameInLanguaje(myAds.get(position).getAdName());
                Bundle bundle = new Bundle();
                bundle.putString("id", id);
                bundle.putString("name", name);
                intent.putExtra("categoryDetail", bundle);
                startActivity(intent);

            }
        });
        tjAdapter.setOnItemClickListener(new TjAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                // 最后一个是"全部"
                if (pos == tjlist.size() - 1) {
                    // The "all" entry opens no category; it posts a MessageEvent carrying "re" on
                    // the default EventBus, and whoever subscribes decides what happens.
                    EventBus.getDefault().post(new MessageEvent("re"));
                } else {
                    Intent intent = new Intent(getActivity(), CategoryDetailActivity.class);
                    String id = tjlist.get(pos).getCategoryId();
                    String name = BackendHelper.getNameInLanguaje(tjlist.get(pos).getCategoryName());
                    Bundle bundle = new Bundle();
                    bundle.putString("id", id);
                    bundle.putString("name", name);
                    intent.putExtra("categoryDetail", bundle);
                    startActivity(intent);
                }
            }
        });
        fl_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent);
            }
        });
        // construirRecycler attaches the product adapters; startLocation then runs the permission
        // prompt alongside the data chain already started.
        construirRecycler();
        startLocation();
        return thisFragment;
    }

    private void startLocation() {
        rxPermissions = new RxPermissions(this);//这里的this不能是context
        // RxPermissions emits one boolean that is true only when both location permissions are
        // granted.
        rxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        ).subscribe(isAllgranted -> {
            ifRequire = true;
            if (isAllgranted) {
                getWz();
            } else {
                // Without permission no local code is known, so the list of served codes is still
                // fetched for the picker and the out-of-range notice is shown at once.
                getPostCodes("");
                tv_not_in_range.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Shows the locating text, then registers a listener through LocationUtils; only the
     * last-known-location callback acts, and the other two only log.
     */
    @SuppressLint("MissingPermission")
    private void getWz() {
        tv_location.setText(R.string.location);
        boolean registered = LocationUtils.register(0, 500, new LocationUtils.OnLocationChangeListener() {
            @Override
            public void getLastKnownLocation(Location location) {
                Log.i(TAG, "getLastKnownLocation");
                Log.i(TAG, "location---" + location.toString());
                // Turns the coordinates into an address; if none comes back, the method returns
                // and the label keeps the locating text.
                Address address = LocationUtils.getAddress(location.getLatitude(), location.getLongitude());
                Log.i(TAG, "address--" + JSONObject.toJSONString(address));
                if (address == null)
                    return;
                String countryName = address.getCountryName();
                String adminArea = address.getAdminArea();     //获取省份,如陕西省
                String postalCode = address.getPostalCode();
                // The postal code is shown at once and then checked against the served list.
                tv_location.setText(postalCode);
                getPostCodes(postalCode);
            }
            @Override
            public void onLocationChanged(Location location) {
                Log.i(TAG, "onLocationChanged");
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                Log.i(TAG, "onStatusChanged");
            }
        });
        Log.i(TAG, "register---" + registered);
    }

    /**
     * Fetches the postal codes the shop serves and decides whether nowPostCode is among them. The
     * list is kept as JSON in postCode, the result is stored through App.setIfInRange, and it
     * shows or hides the out-of-range notice. Example: the list ["11111","22222"] with nowPostCode
     * "22222" gives true and hides the notice; a null or empty list gives false.
     */
    private void getPostCodes(String nowPostCode) {
        ServiceGenerator.createService(IDirectionClient.class).getPostCodes("").enqueue(new Callback<PostCode>() {
            @Override
            public void onResponse(Call<PostCode> call, Response<PostCode> response) {
                if (response.isSuccessful()) {
                    // Only the status "SUCCESSS" counts; any other status leaves the label, the
                    // stored result and the notice unchanged.
                    if (response.body().getStatus().equals("SUCCESSS")) {
                        List<String> ifInRangeList = response.body().getData();
                        postCode = JSONArray.toJSONString(ifInRangeList);
                        boolean ifInRange = ifInRangeList != null && ifInRangeList.size() > 0 ? ifInRangeList.contains(nowPostCode) : false;
                        tv_location.setText(nowPostCode);
                        App.setIfInRange(ifInRange);
                        tv_not_in_range.setVisibility(ifInRange ? View.GONE : View.VISIBLE);
                    }

                } else {
                    Log.d("Response errorBody", String.valueOf(response.errorBody()));
                }
            }

            @Override
            public void onFailure(Call<PostCode> call, Throwable t) {
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "Algo fallo", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Head of the load chain. After any HTTP response, successful or not, it goes on to
     * getCategory and getTj; only a transport failure, handled in onFailure, stops the chain here.
     */
    private void getAd(String type, String id) {

        setVisibleInterface(true);
        progressBar.setVisibility(View.VISIBLE);

        ServiceGenerator.createService(IDirectionClient.class).reciveAd(type).enqueue(new Callback<Ad>() {
            @Override
            public void onResponse(Call<Ad> call, Response<Ad> response) {
                if (response.body() != null) {
                    // A backend code in the body is reported before the branch below, whichever
                    // way that branch goes.
                    checkCodeBackend(response.body().getCode());
                }
                if (response.isSuccessful()) {
                    // An empty ad list keeps the banner's previous images; only a non-empty list
                    // replaces myAds and mlist, and always both together.
                    if (response.body().getStatus().equals("SUCCESSS") && response.body().getData().size() != 0) {
                        myAds.clear();
                        mlist.clear();
                        Ad ad = response.body();
                        myAds.addAll(ad.getData());
                        for (int i = 0; i < myAds.size(); i++) {
                            mlist.add(myAds.get(i).getImg());
                        }
                        // setImages followed by start reloads the banner with the new URLs.
                        banner.setImages(mlist);
                        banner.start();
                    }

                } else {
                    Log.d("Response errorBody", String.valueOf(response.errorBody()));
                    swipeRefreshLayout.setRefreshing(false);
                    setVisibleInterface(false);
                    progressBar.setVisibility(View.GONE);
                }
                getCategory();
                getTj();

            }

            @Override
            public void onFailure(Call<Ad> call, Throwable t) {
                // The screen may already be gone, and with it the context for the toast.
                if (getActivity() == null) return;
                swipeRefreshLayout.setRefreshing(false);
                setVisibleInterface(false);
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "Algo fallo", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Maps the code to a message with BackendCode.verifyCode and shows it as a toast when the
     * message is not empty; verifyCode is called twice, once to test the message and once to show
     * it.
     */
    private void checkCodeBackend(long code) {
        if (!BackendCode.verifyCode(getActivity(), (int) code).equals("")) {
            Toast.makeText(getActivity(), BackendCode.verifyCode(getActivity(), (int) code), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads the shortcut grid. At most nine server entries are kept, and a local "all" entry,
     * named from R.string.allmore with no picture, is appended last. Example: 12 entries come
     * back, the first 9 are kept and "all" sits at index 9; 4 entries give indices 0 to 3 with
     * "all" at 4. The click listener in onCreateView relies on "all" being last.
     */
    private void getTj() {
        setVisibleInterface(true);
        ServiceGenerator.createService(IDirectionClient.class).tjList("all", "5").enqueue(new Callback<TjBean>() {
            @Override
            public void onResponse(Call<TjBean> call, Response<TjBean> response) {
                // The screen may already be gone, and with it the resources for the "all" entry.
                if (getActivity() == null) return;
                if (response.isSuccessful()) {
                    // Cleared only after a successful response, so a failed call keeps the current
                    // shortcuts.
                    tjlist.clear();
                    //最多拿出9个数据
                    if (response.body().getData().size() > 9) {
                        for (int i = 0; i < 9; i++) {
                            tjlist.add(response.body().getData().get(i));
                        }
                    } else {
                        tjlist.addAll(response.body().getData());
                    }
                    TjBean.DataBean dataBean = new TjBean.DataBean();
                    dataBean.setCategoryName(getActivity().getResources().getString(R.string.allmore));
                    dataBean.setRecommendPic("");
                    tjlist.add(dataBean);
                    Log.i(TAG, "tjlist--" + JSONObject.toJSONString(tjlist));
                    //最多10个数据，最后一个用来显示所有
                    tjAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<TjBean> call, Throwable t) {

            }
        });
    }

    /**
     * Runs each time the screen returns, for example from the login screen opened by a card, so
     * the cart and the card counters are reloaded then. With no stored token, nothing is loaded
     * and key keeps its last value.
     */
    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences sharedPreferences = this.getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
        token = sharedPreferences.getString("token", null);
        if (token != null) {
            key = sharedPreferences.getString("key", null);
            getCartList();
        }
    }

    /**
     * Second step of the chain; the grid data itself comes from getCategoryDetal, which this
     * method starts when the body carries data.
     */
    private void getCategory() {
        setVisibleInterface(true);
        progressBar.setVisibility(View.VISIBLE);
        ServiceGenerator.createService(IDirectionClient.class).reciveCategory().enqueue(new Callback<Category>() {
            @Override
            public void onResponse(Call<Category> call, Response<Category> response) {
                // This caller passes the HTTP status, while the other callers pass a code from the
                // response body.
                checkCodeBackend(response.code());
                if (response.isSuccessful()) {
                    Category category = response.body();
                    List<CategorySon> sons = new ArrayList<>();
                    // When data is present the chain goes on to the recommend grid; when it is
                    // null the chain ends here and only the spinners are stopped.
                    if (category.getData() != null) {

                        if (category.getData().size() > 0 && category.getData().get(0) != null && category.getData().get(0).getSons() != null && !category.getData().get(0).getSons().isEmpty() && category.getData().get(0).getSons().get(0) != null && category.getData().get(0).getSons().get(0).getSons() != null) {
                            sons.addAll(category.getData().get(0).getSons().get(0).getSons());
                        }
                        getCategoryDetal();

                    } else {
                        progressBar.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                } else {
                    Log.d("Response errorBody", String.valueOf(response.errorBody()));
                    setVisibleInterface(false);
                    progressBar.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                }

            }

            @Override
            public void onFailure(Call<Category> call, Throwable t) {
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "Algo fallo", Toast.LENGTH_SHORT).show();
                setVisibleInterface(false);
                progressBar.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Fills the recommend grid from reciveHomeCatDetail with "2" as first argument; the section is
     * hidden when the returned list is null or empty.
     */
    private List<DetailListCD> getCategoryDetal() {
        List<DetailListCD> listC = new ArrayList<>();
        ServiceGenerator.createService(IDirectionClient.class).reciveHomeCatDetail("2", "1000").enqueue(new Callback<CategoryDetail>() {
            @Override
            public void onResponse(Call<CategoryDetail> call, Response<CategoryDetail> response) {
                if (response.isSuccessful()) {
                    List<DetailListCD> detailListCD = response.body().getData().getListCD();
                    if (detailListCD != null && detailListCD.size() > 0) {
                        ll_recommed.setVisibility(View.VISIBLE);
                        // replaceData swaps the adapter's whole list, so items from a previous
                        // load do not stay.
                        goodAdapter.replaceData(detailListCD);
                    } else {
                        ll_recommed.setVisibility(View.GONE);
                    }
                }
                // The spinners stop and the discount load starts on any HTTP response, successful
                // or not.
                progressBar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                getCategoryDetalDiscount();
            }

            @Override
            public void onFailure(Call<CategoryDetail> call, Throwable t) {
                // As after a failed ad request, the chain stops and the indicators are reset.
                if (getActivity() == null) return;
                progressBar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                Toast.makeText(getActivity(), "Algo fallo", Toast.LENGTH_SHORT).show();
            }
        });
        return listC;
    }

    /**
     * Last product step: fills the discount grid the same way with "1" as first argument, then
     * loads the cart only when the call succeeded, so the card buttons can show cart counts.
     */
    private List<DetailListCD> getCategoryDetalDiscount() {
        List<DetailListCD> listC = new ArrayList<>();
        ServiceGenerator.createService(IDirectionClient.class).reciveHomeCatDetail("1", "1000").enqueue(new Callback<CategoryDetail>() {
            @Override
            public void onResponse(Call<CategoryDetail> call, Response<CategoryDetail> response) {
                if (response.isSuccessful()) {
                    List<DetailListCD> detailListCD = response.body().getData().getListCD();
                    if (detailListCD != null && detailListCD.size() > 0) {
                        ll_discount.setVisibility(View.VISIBLE);
                        goodAdapterdiscount.replaceData(detailListCD);

                    } else {
                        ll_discount.setVisibility(View.GONE);
                    }
                    // The cart loads after both grids have data, so the notify in getCartList
                    // re-binds filled grids.
                    getCartList();
                }
                progressBar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<CategoryDetail> call, Throwable t) {

            }
        });
        return listC;
    }

    /**
     * Two-column grids for both product sections. Each RecyclerView gets its own
     * GridLayoutManager, because a layout manager can be attached to only one RecyclerView at a
     * time.
     */
    private void construirRecycler() {
        miRecView = thisFragment.findViewById(R.id.recycler_init);
        miRecView.setHasFixedSize(true);
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
        GridLayoutManager mLayoutManager1 = new GridLayoutManager(getActivity(), 2);
        miRecView.setLayoutManager(mLayoutManager1);
        miRecView.setAdapter(goodAdapter);

        miRecView_discount.setLayoutManager(mLayoutManager);
        miRecView_discount.setAdapter(goodAdapterdiscount);
        progressBar.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Sends the whole cart list and spuId, signed with key by BackendHelper.signUpdateCart, as a
     * POST through HttpRequest. The returned array holds time, signature and data at indices 0, 1
     * and 2. How the quantity changes is decided by the signed data, not here.
     */
    @SuppressLint("StaticFieldLeak")
    private void updateCart(List<ListC> carList, String token, String spuId) {
        String[] sign = BackendHelper.signUpdateCart(key, carList, spuId);
        HttpCall httpCall = new HttpCall();
        httpCall.setMethodtype(HttpCall.POST);
        httpCall.setUrl("https://adm.shop.example/api/cart/renew");
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("data", sign[2]);
        hashMap.put("sign", sign[1]);
        hashMap.put("time", sign[0]);
        hashMap.put("token", token);
        httpCall.setParams(hashMap);

        new HttpRequest() {
            @Override
            public void onResponse(String res) {
                super.onResponse(res);
                // Success is judged by a substring match on the raw body, not by parsing it; a
                // match reloads the cart, anything else shows "error" and logs the body.
                if (res.contains("SUCCESSS")) {
                    getCartList();
                } else {
                    Toast.makeText(getActivity(), "error", Toast.LENGTH_SHORT).show();
                    Log.i(TAG, "onResponse: " + res);
                }
            }
        }.execute(httpCall);
    }

    /**
     * Used when a list item carries no usable SKU id: fetches the product and adds one unit of its
     * first SKU. If there is none, or its id is empty, nothing is added.
     */
    private void getDetail(String spuId) {
        ServiceGenerator.createService(IDirectionClient.class).reciveDetail(spuId).enqueue(new Callback<ProductDetail>() {
            @Override
            public void onResponse(Call<ProductDetail> call, Response<ProductDetail> response) {
                if (response.isSuccessful()) {
                    if (response.body().getStatus().equals("SUCCESSS")) {
                        ProductDetail product = response.body();
                        if (!product.getData().getSkus().isEmpty() && !product.getData().getSkus().get(0).getSkuId().isEmpty()) {
                            String skuId = product.getData().getSkus().get(0).getSkuId();
                            addToCart("1", key, token, skuId);
                        }
                    }
                } else {
                    Log.i(TAG, "onResponse: Fallo en la respuesta");
                }
            }

            @Override
            public void onFailure(Call<ProductDetail> call, Throwable t) {
                Log.w(TAG, "onFailure: ", t);
            }
        });
    }

    //添加商品到购物车
    private void addToCart(String qty, String key, String token, String skuId) {
        // After the add call completes, the cart is reloaded whatever status came back. On error
        // nothing is refreshed; a refusal or an error is told to the user.
        IDirectionClient iDirectionClient = ServiceGeneratorRx.createService(IDirectionClient.class);
        // The signature array's second element goes into addRxCart before skuId and its first
        // element after it.
        String[] sign = BackendHelper.signAdd(skuId, key);
        // The request runs on the io scheduler and the callbacks on the main thread, because they
        // show toasts and reload the cart.
        iDirectionClient.addRxCart(qty, sign[1], skuId, sign[0], token).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CartAdd>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(CartAdd cartAdd) {

                checkCodeBackend(cartAdd.getCode());
                // A "fail" status shows the server's own message, and the toast is skipped once
                // the fragment has no activity.
                if (cartAdd.getStatus().equals("fail") && getActivity() != null)
                    Toast.makeText(getActivity(), cartAdd.getMsg(), Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onError(Throwable e) {
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "Algo fallo", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {
                getCartList();
            }
        });
    }

    /**
     * Loads the cart and rebuilds cartNum, the map GoodAdapter reads for each card's counter and
     * buttons. Does nothing unless key and token are both set; onResume reads them from
     * preferences. The request is signed with BackendHelper.signCartList(key), and the two
     * signature elements are passed on either side of the token.
     */
    private void getCartList() {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(token)) {
            String[] sign = BackendHelper.signCartList(key);
            IDirectionClient iDirectionClient = ServiceGeneratorRx.createService(IDirectionClient.class);
            // The check in the flatMap may show a toast, so it runs on the main thread.
            iDirectionClient.reciveRxCartList(sign[1], token, sign[0]).observeOn(AndroidSchedulers.mainThread()).flatMap(new Function<CartList, Observable<CartData>>() {
                @Override
                public Observable<CartData> apply(CartList data) {
                    checkCodeBackend(data.getCode());
                    return Observable.just(data.getData());
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CartData>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(CartData data) {
                    // A fresh map for each result means items removed from the cart lose their
                    // counter on the next bind. Example: cart rows for spuIds A with num 2 and B
                    // with num 1 give two keys; the card for A shows "2x" with a minus icon, and B
                    // shows "1x" with a delete icon.
                    cartNum = new HashMap<>();
                    List<ListC> listC = data.getListC();
                    if (listC != null) {
                        for (ListC c : listC) {
                            cartNum.put(c.getSpuId(), c);
                        }
                    }
                    cartList = listC;
                    // The notify calls are what make the new quantities appear, because convert
                    // reads cartNum again; the product lists themselves stay the same.
                    goodAdapter.notifyDataSetChanged();
                    goodAdapterdiscount.notifyDataSetChanged();
                }

                @Override
                public void onError(Throwable e) {
                    Log.w(TAG, "onError: ", e);
                }

                @Override
                public void onComplete() {
                    // The spinners stop only when the stream completes; onError just logs.
                    progressBar.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    /**
     * Opened by any card button while no token is stored.
     */
    private void toLogin() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
    }

    private void setVisibleInterface(boolean visible) {
    }

    /**
     * Binds one product card. The button state depends on stock and on the cartNum entry for the
     * item's spuId, so it changes whenever getCartList replaces that map and notifies. Out of
     * stock shows a marked button with no action; an item in the cart with a positive count shows
     * the counter controls; otherwise the plain add button appears.
     */
    public class GoodAdapter extends BaseQuickAdapter<DetailListCD, BaseViewHolder> {
        public GoodAdapter() {
            super(R.layout.card_category_detail);
        }

        @Override
        protected void convert(BaseViewHolder helper, DetailListCD item) {
            helper.setText(R.id.name_recommend, BackendHelper.getNameInLanguaje(item.getSpuName()));
            // The price is shown after a euro sign, e.g. "2.50" becomes "€ 2.50".
            helper.setText(R.id.price_recommend, "\u20ac " + item.getPrice());
            // Glide is given the fragment's activity, so binding expects the fragment to be
            // attached; the launcher icon shows while the cover loads.
            Glide.with(getActivity()).load(item.getCover()).apply(new RequestOptions().placeholder(R.mipmap.ic_launcher)).into((ImageView) helper.getView(R.id.image_recommend));

            String spuId = item.getSpuId();
            // Null when the product is not in the cart, which selects the last branch below.
            ListC c = cartNum.get(spuId);
            ImageView iv_left = helper.getView(R.id.iv_left);//减号或者删除按钮
            LinearLayout ll_btn_add = helper.getView(R.id.ll_btn_add);//添加
            LinearLayout ll_btn_minus = helper.getView(R.id.ll_btn_minus);
            RelativeLayout rl_cart = helper.getView(R.id.rl_cart);
            TextView tv_count = helper.getView(R.id.tv_count);
            TextView tv_has_add = helper.getView(R.id.tv_has_add);

            Button btnAdd = helper.getView(R.id.btn_add);
            // Stock is compared as text, so only the exact string "0" counts as out of stock.
            if (item.getStock().equals("0")) {
                btnAdd.setVisibility(View.VISIBLE);
                btnAdd.setBackgroundResource(R.drawable.shape_cart_lack);
                btnAdd.setText("缺货");
                btnAdd.setTextColor(getResources().getColor(R.color.white));
                // A recycled card may still carry the add listener of the product it showed before.
                btnAdd.setOnClickListener(null);

                rl_cart.setVisibility(View.GONE);
                tv_has_add.setVisibility(View.GONE);
                tv_count.setVisibility(View.GONE);

            } else {
                btnAdd.setBackgroundResource(R.drawable.shape_cart);
                btnAdd.setText(getString(R.string.add_cart));
                btnAdd.setTextColor(getResources().getColor(R.color.black));

                if (c != null) {
                    String skuId = c.getSkuId();
                    String num = c.getNum();
                    // num must be a decimal integer string; Integer.parseInt throws
                    // NumberFormatException otherwise.
                    int i = Integer.parseInt(num);
                    if (i > 0) {
                        // 只要数量大于0 就显示 否则不显示
                        tv_has_add.setVisibility(View.VISIBLE);
                        tv_count.setVisibility(View.VISIBLE);
                        tv_count.setText(num + "x");

                        btnAdd.setVisibility(View.GONE);
                        rl_cart.setVisibility(View.VISIBLE);
                        // At quantity 1 the minus control shows a delete icon on a plain
                        // background; at 2 or more it shows a minus icon on a solid one. Example:
                        // num "1" gives the delete icon and "1x", while "3" gives the minus icon
                        // and "3x".
                        if (i == 1) {
                            iv_left.setImageResource(R.drawable.delete);
                            ll_btn_minus.setBackgroundResource(R.drawable.shape_cart);
                        } else {
                            iv_left.setImageResource(R.drawable.minus);
                            ll_btn_minus.setBackgroundResource(R.drawable.shape_cart_solid);
                        }
                        // The minus control hands the whole cart list and this spuId to
                        // updateCart, which reloads the cart on success.
                        ll_btn_minus.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (TextUtils.isEmpty(token)) {
                                    toLogin();
                                } else {
                                    updateCart(cartList, token, spuId);

                                }


                            }
                        });
                        ll_btn_add.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (TextUtils.isEmpty(token)) {
                                    toLogin();
                                } else {
                                    // The plus control adds one unit of the SKU already in the
                                    // cart, not the item's first listed SKU.
                                    addToCart("1", key, token, skuId);
                                }
                            }
                        });
                    } else {
                        //如果数量为0 隐藏按钮 显示添加
                        tv_has_add.setVisibility(View.GONE);
                        tv_count.setVisibility(View.GONE);
                        btnAdd.setVisibility(View.VISIBLE);
                        rl_cart.setVisibility(View.GONE);
                        // With a count of zero the entry is still in cartNum, so adding reuses its
                        // skuId.
                        btnAdd.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (TextUtils.isEmpty(token)) {
                                    toLogin();
                                } else {
                                    addToCart("1", key, token, skuId);
                                }

                            }
                        });

                    }
                } else {
                    tv_has_add.setVisibility(View.GONE);
                    tv_count.setVisibility(View.GONE);
                    btnAdd.setVisibility(View.VISIBLE);
                    rl_cart.setVisibility(View.GONE);
                    // Not in the cart: the add button picks a SKU from the list item itself,
                    // because there is no cart entry to take one from.
                    btnAdd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (TextUtils.isEmpty(token)) {
                                toLogin();
                            } else {
                                // One unit of the item's first SKU is added; if the item lists no
                                // SKU, or the first one has an empty id, getDetail fetches the
                                // product to find one.
                                List<Sku> skus = item.getSkus();
                                if (skus != null && skus.size() != 0) {
                                    if (TextUtils.isEmpty(skus.get(0).getSkuId())) {
                                        getDetail(spuId);
                                    } else {
                                        addToCart("1", key, token, skus.get(0).getSkuId());
                                    }
                                } else {
                                    getDetail(spuId);
                                }

                            }
                        }
                    });
                }

            }
            // A tap anywhere on the card opens ProductActivity with the spuId, cover, name and
            // both prices under the keys value, cover, nameP, priceO and priceD, taken from the
            // list item without a new request.
            helper.getView(R.id.card_recommend).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent my_intent = new Intent(getActivity(), ProductActivity.class);
                    String value = item.getSpuId();
                    String cover = item.getCover();
                    String nameP = item.getSpuName();
                    String priceO = item.getOriginPrice();
                    String priceD = item.getPrice();
                    my_intent.putExtra("value", value);
                    my_intent.putExtra("cover", cover);
                    my_intent.putExtra("nameP", nameP);
                    my_intent.putExtra("priceO", priceO);
                    my_intent.putExtra("priceD", priceD);
                    startActivity(my_intent);
                }
            });


        }
    }
}
