/*
 * Shows the logged-in user's cart, lets each line go up or down by one, and starts checkout. Every
 * onResume and every "cart" MessageEvent runs loadCart. It reads token and key from the "login"
 * preferences, then either shows the logged-out panel or calls getCartList. The result replaces
 * cartList, and showCart rebinds the rows, sums the total and reports the line count to the host.
 * Plus and minus both reload after the server answers. token, key and cartList are shared by all
 * requests, so loadCart has to run first.
 */
package com.example.alexa.ole.view.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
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
import com.example.alexa.ole.api.ServiceGeneratorRx;
import com.example.alexa.ole.api.service.IDirectionClient;
import com.example.alexa.ole.model.cart.CartList;
import com.example.alexa.ole.model.cart.ListC;
import com.example.alexa.ole.model.cart.add.CartAdd;
import com.example.alexa.ole.model.category.MessageEvent;
import com.example.alexa.ole.view.LoginActivity;
import com.example.alexa.ole.view.PendingActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The cart tab: the cart's lines with plus and minus, the total and the checkout. The host hears
 * the number of lines after every load ("off" when logged out).
 */
public class CartFragment extends Fragment {

    private static final String TAG = "CartFragment";

    /**
     * The host activity, set only when it implements OnFragmentInteractionListener. It is null
     * otherwise and after detach, which tell checks.
     */
    private OnFragmentInteractionListener mListener;
    private LinearLayout llLogged, llLogout;
    private TextView tvEmpty, tvTotal;
    private Button btnCheckout;
    private RecyclerView recyclerView;
    /**
     * Created once with the fragment and attached to each new RecyclerView in onCreateView.
     */
    private final CartAdapter cartAdapter = new CartAdapter();
    /**
     * The last lines from the server. It is reassigned on every load and emptied when there is no
     * token.
     */
    private ArrayList<ListC> cartList = new ArrayList<>();
    /**
     * token and key come from preferences on each loadCart. total is the two-decimal string from
     * the last showCart and reads "0.00" before any load.
     */
    private String token, key, total = "0.00";

    /**
     * Receives the number of cart lines as a string after each load, or "off" when there is no
     * token.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String content);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cart, container, false);
        llLogged = view.findViewById(R.id.ll_cart_logged);
        llLogout = view.findViewById(R.id.ll_cart_logout);
        tvEmpty = view.findViewById(R.id.tv_cart_empty);
        tvTotal = view.findViewById(R.id.tv_cart_total);
        btnCheckout = view.findViewById(R.id.btn_cart_checkout);
        recyclerView = view.findViewById(R.id.recycler_cart);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(cartAdapter);

        view.findViewById(R.id.btn_cart_login).setOnClickListener(v -> startActivity(new Intent(getActivity(), LoginActivity.class)));
        btnCheckout.setOnClickListener(v -> toCheckout());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The check avoids registering twice, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Events arrive only between onStart and onStop. A "cart" event sent while the fragment is
        // stopped is missed, but onResume reloads anyway.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadCart();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if ("cart".equals(event.getMessage())) loadCart();
    }

    private void loadCart() {
        // Skips the load while detached, or before onCreateView has found the views.
        if (getActivity() == null || llLogged == null) return;
        SharedPreferences prefs = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
        token = prefs.getString("token", null);
        // With no token, the login panel is shown and cartList is emptied so checkout finds
        // nothing. The host hears "off" instead of a count.
        if (TextUtils.isEmpty(token)) {
            llLogged.setVisibility(View.GONE);
            llLogout.setVisibility(View.VISIBLE);
            cartList.clear();
            tell("off");
            return;
        }
        // key is read only when logged in and is used to sign the cart requests.
        key = prefs.getString("key", null);
        llLogout.setVisibility(View.GONE);
        llLogged.setVisibility(View.VISIBLE);
        getCartList();
    }

    private void getCartList() {
        // Of the two signing values, sign[1] goes first and sign[0] last, with the token between
        // them.
        String[] sign = BackendHelper.signCartList(key);
        ServiceGeneratorRx.createService(IDirectionClient.class)
                .reciveRxCartList(sign[1], token, sign[0])
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CartList>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(CartList data) {
                        checkCodeBackend(data.getCode());
                        // The backend code is toasted first. The rows change only when data is
                        // present, and a null line list counts as an empty cart.
                        if (data.getData() != null) {
                            List<ListC> lines = data.getData().getListC();
                            cartList = lines == null ? new ArrayList<>() : new ArrayList<>(lines);
                            showCart();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged. The old rows stay on screen and the host is not
                        // told.
                        Log.w(TAG, "onError: ", e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void showCart() {
        if (getActivity() == null) return;
        cartAdapter.replaceData(cartList);
        // Sums price times quantity with BigDecimal, then rounds half up to two places. Lines of
        // "2.50" x "3" and "1.20" x "1" give 8.70, and a single "0.005" x "1" gives "0.01". Values
        // that cannot be parsed count as 0.
        BigDecimal sum = BigDecimal.ZERO;
        for (ListC c : cartList) {
            sum = sum.add(toDecimal(c.getPrice()).multiply(toDecimal(c.getNum())));
        }
        total = sum.setScale(2, RoundingMode.HALF_UP).toPlainString();
        tvTotal.setText(getString(R.string.total_fragment_cart) + "\u20ac " + total);
        boolean empty = cartList.isEmpty();
        tvEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
        // An empty cart disables checkout, and toCheckout repeats the check.
        btnCheckout.setEnabled(!empty);
        // The host gets the number of lines, not units: two lines of 3 units each send "2".
        tell(String.valueOf(cartList.size()));
    }

    private void tell(String content) {
        if (mListener != null) mListener.onFragmentInteraction(content);
    }

    /** PendingActivity reads bundle/listProducts, cartsFrag and totalAmount. */
    private void toCheckout() {
        if (cartList.isEmpty()) {
            Toast.makeText(getActivity(), R.string.cart_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(getActivity(), PendingActivity.class);
        Bundle bundle = new Bundle();
        // A copy goes into the bundle, so a later reload does not change the lines being sent.
        bundle.putSerializable("listProducts", new ArrayList<>(cartList));
        intent.putExtra("bundle", bundle);
        intent.putExtra("cartsFrag", carts(cartList));
        // This is the rounded string from the last showCart, so it matches what the screen shows.
        intent.putExtra("totalAmount", total);
        startActivity(intent);
    }

    // The order's lines as the backend takes them: [{"skuId":..,"num":n}].
    private static String carts(List<ListC> list) {
        JsonArray array = new JsonArray();
        for (ListC c : list) {
            JsonObject line = new JsonObject();
            line.addProperty("skuId", c.getSkuId());
            // intValue drops any fraction, so "2.7" is sent as 2, and an unparseable quantity is
            // sent as 0.
            line.addProperty("num", toDecimal(c.getNum()).intValue());
            array.add(line);
        }
        return array.toString();
    }

    private static BigDecimal toDecimal(String value) {
        try {
            // null, empty and malformed strings all give 0. For example, "" throws after trim and
            // is caught. Surrounding spaces are allowed, so " 3 " gives 3.
            return value == null ? BigDecimal.ZERO : new BigDecimal(value.trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    /** Toasts the code's message; true when there was one. */
    private boolean checkCodeBackend(int code) {
        // While detached, nothing is toasted and the result is false.
        if (getActivity() == null) return false;
        String message = BackendCode.verifyCode(getActivity(), code);
        if (message.equals("")) return false;
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        return true;
    }

    private void addToCart(String skuId) {
        // Adds one unit of skuId, the "1" in the call. The signing values are passed in the same
        // order as in getCartList.
        String[] sign = BackendHelper.signAdd(skuId, key);
        ServiceGeneratorRx.createService(IDirectionClient.class)
                .addRxCart("1", sign[1], skuId, sign[0], token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CartAdd>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(CartAdd cartAdd) {
                        // msg is toasted only when the code produced no message and the status is
                        // not "SUCCESSS", so one failure never gives two toasts.
                        if (!checkCodeBackend(cartAdd.getCode()) && !"SUCCESSS".equals(cartAdd.getStatus())
                                && getActivity() != null) {
                            Toast.makeText(getActivity(), cartAdd.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.w(TAG, "onError: ", e);
                    }

                    @Override
                    public void onComplete() {
                        // onComplete follows onNext only when there is no error, so a failed add
                        // does not reload the list.
                        getCartList();
                    }
                });
    }

    /** One unit of spuId off through the renew call (index 2 of the sign is the data). */
    @SuppressLint("StaticFieldLeak")
    private void updateCart(String spuId) {
        // The data is built from the currently loaded cartList, so minus depends on a previous
        // load having filled it.
        String[] sign = BackendHelper.signUpdateCart(key, cartList, spuId);
        HttpCall httpCall = new HttpCall();
        httpCall.setMethodtype(HttpCall.POST);
        httpCall.setUrl("https://api.shop.example/api/cart/renew");
        HashMap<String, String> params = new HashMap<>();
        params.put("data", sign[2]);
        params.put("sign", sign[1]);
        params.put("time", sign[0]);
        params.put("token", token);
        httpCall.setParams(params);
        new HttpRequest() {
            @Override
            public void onResponse(String res) {
                super.onResponse(res);
                // Success is found by a substring match on the raw response text. Anything else
                // toasts "error" and logs the whole response, and the list is not reloaded.
                if (res.contains("SUCCESSS")) {
                    getCartList();
                } else {
                    if (getActivity() != null) Toast.makeText(getActivity(), "error", Toast.LENGTH_SHORT).show();
                    Log.i(TAG, "onResponse: " + res);
                }
            }
        }.execute(httpCall);
    }

    /**
     * Each row's plus and minus listeners capture that row's item, so they act on the line that
     * was bound.
     */
    private class CartAdapter extends BaseQuickAdapter<ListC, BaseViewHolder> {
        CartAdapter() {
            super(R.layout.item_cart);
        }

        @Override
        protected void convert(BaseViewHolder helper, ListC item) {
            helper.setText(R.id.tv_cart_name, BackendHelper.getNameInLanguaje(item.getSpuName()))
                    .setText(R.id.tv_cart_price, "\u20ac " + item.getPrice())
                    .setText(R.id.tv_cart_num, item.getNum());
            Glide.with(helper.itemView.getContext()).load(item.getCover())
                    .apply(new RequestOptions().placeholder(R.mipmap.ic_launcher))
                    .into((ImageView) helper.getView(R.id.iv_cart_cover));
            helper.getView(R.id.btn_cart_plus).setOnClickListener(v -> addToCart(item.getSkuId()));
            // Plus sends the line's skuId, while minus sends its spuId.
            helper.getView(R.id.btn_cart_minus).setOnClickListener(v -> updateCart(item.getSpuId()));
        }
    }
}
