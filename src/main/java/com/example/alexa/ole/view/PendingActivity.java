/*
 * Shows the order-confirmation screen for a cart checkout. It takes the chosen cart items and a
 * cart string from intent extras, gets a delivery address either from an extra or from the
 * backend's default address, and asks the backend to prepare the order so the fees, totals,
 * recipient details and coupon count can be shown. Each request is signed with the key stored at
 * login, and each successful prepare starts a postcode check that sets the in-range flag. Paying
 * creates the order only when an address is known and that flag is set, then passes the order id
 * to the payment screen.
 */
package com.example.alexa.ole.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.alexa.ole.R;
import com.example.alexa.ole.adapter.PendingAdapter;
import com.example.alexa.ole.api.BackendCode;
import com.example.alexa.ole.api.BackendHelper;
import com.example.alexa.ole.api.HttpCall;
import com.example.alexa.ole.api.HttpRequest;
import com.example.alexa.ole.api.ServiceGenerator;
import com.example.alexa.ole.api.service.IDirectionClient;
import com.example.alexa.ole.model.address.Address;
import com.example.alexa.ole.model.cart.ListC;
import com.example.alexa.ole.model.order.Prepare;
import com.example.alexa.ole.model.order.create.Create;
import com.example.alexa.ole.model.post.PostCode;
import com.example.alexa.ole.util.ActivityManagerUtils;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One click listener serves the pay button, the address frame and both coupon views, dispatching
 * on the clicked view's id.
 */
public class PendingActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "PendingActivityTest";
    private Button btnPreparePay;
    private EditText message;
    /**
     * Items shown by the adapter. The Dir extras replace this reference rather than changing the
     * list in place, so construirRecycler must run after any replacement.
     */
    private List<ListC> myCartList;
    private RecyclerView miRecView;
    private PendingAdapter adaptador;
    private FrameLayout direction;
    private TextView txMan, txPhone, txArea, txAddress, txExpressFee, txTotalAmount, nCoupons, sumCoupon, tvCoupon;
    /**
     * carts is the cart string sent in every signed request. addressFinal holds the chosen address
     * id. couponId stays null until a coupon comes back from the picker. token and key come from
     * the login preferences.
     */
    private String carts, addressFinal, couponId, token, key, totalSum;
    /**
     * Set true only when an address id arrives as an extra or the default-address lookup returns
     * address data. Pay is blocked while it is false.
     */
    private boolean hasAddress = false;
    private static final int COUPON_REQUEST = 1;
    private static final String USER_REMARK = "";
    /**
     * Written only by the postcode callback, so it stays false until that asynchronous check
     * succeeds. Pressing pay before then shows the not-in-range toast.
     */
    private boolean ifInrange = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        setContentView(R.layout.activity_pending);
        ActivityManagerUtils.getInstance().addActivity(this);
        myCartList = new ArrayList<>();
        message = findViewById(R.id.edt_message);
        message.setMovementMethod(new ScrollingMovementMethod());
        btnPreparePay = findViewById(R.id.btn_prepare_pay);
        nCoupons = findViewById(R.id.total_coupons);
        nCoupons.setOnClickListener(this);
        tvCoupon = findViewById(R.id.tv_total_coupons);
        tvCoupon.setOnClickListener(this);
        sumCoupon = findViewById(R.id.total_sum_coupons);
        txMan = findViewById(R.id.txt_man);
        txPhone = findViewById(R.id.txt_phone);
        txArea = findViewById(R.id.txt_area);
        txAddress = findViewById(R.id.txt_address);
        txExpressFee = findViewById(R.id.txt_expressFee);
        txTotalAmount = findViewById(R.id.txt_total_amount);
        btnPreparePay.setOnClickListener(this);
        direction = findViewById(R.id.frame_direction_pending);
        direction.setOnClickListener(this);

        SharedPreferences loginPrefs = getSharedPreferences("login", MODE_PRIVATE);
        token = loginPrefs.getString("token", null);

        // The key is read only when a token exists. Without a token, key stays null and is handed
        // to the signing helpers as null.
        if (token != null) key = loginPrefs.getString("key", null);
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            // The cart screen supplies the items, the cart string and a display total. The list is
            // built at once so the items show before any network reply.
            myCartList = (ArrayList<ListC>) bundle.getSerializable("listProducts");
            carts = getIntent().getStringExtra("cartsFrag");
            totalSum = getIntent().getStringExtra("totalAmount");
            construirRecycler();
        }
        // An adId extra supplies the address directly, with the cart string and item list under
        // the Dir keys. It skips the default-address lookup and prepares the order straight away.
        if (getIntent().getStringExtra("adId") != null) {
            addressFinal = getIntent().getStringExtra("adId");
            Log.i(TAG, "addressFinal---" + addressFinal);
            hasAddress = true;
            carts = getIntent().getStringExtra("cartsDir");
            Bundle bundle1 = getIntent().getBundleExtra("bundleDir");
            if (bundle1 != null) {
                // Empties the list object the earlier bundle put in place before the reference is
                // swapped for the Dir list.
                myCartList.clear();
                myCartList = (ArrayList<ListC>) bundle1.getSerializable("listProductsDir");
            }
            // The signing helpers return a pair: index 0 is the timestamp and index 1 the
            // signature. They are sent as time and sign.
            String[] securityPair = BackendHelper.signPreparePay(addressFinal, carts, key);
            HashMap<String, String> param = new HashMap<>();
            param.put("addressId", addressFinal);
            param.put("carts", carts);
            param.put("sign", securityPair[1]);
            param.put("time", securityPair[0]);
            param.put("token", token);
            getPrepareList(param);

            // The adapter is rebuilt here so it wraps the Dir list. The prepare callback later
            // calls notifyDataSetChanged on this adapter.
            construirRecycler();
        } else {
            // No address is known yet. The default-address lookup may start a prepare request, and
            // until that reply arrives the total comes from the cart screen's extra.
            getAddr(); // 获取默认地址
            // Example: with a totalAmount extra of 12.50 the label is followed directly by 12.50.
            // A later prepare reply replaces it with the label, " € " and the server total.
            String total = getString(R.string.total_fragment_cart) + totalSum;
            txTotalAmount.setText(total);
        }
    }

    /**
     * verifyCode maps the backend code to a message, and an empty string means there is nothing to
     * show. It is called a second time to get the toast text.
     */
    private void checkCodeBackend(long code) {
        int xCode = (int) code;
        if (!BackendCode.verifyCode(this, xCode).equals("")) {
            Toast.makeText(this, BackendCode.verifyCode(this, xCode), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The default-address request is signed with signCartList, which uses only the key.
     */
    private void getAddr() {
        String[] securityPair = BackendHelper.signCartList(key);
        getDefaultAddres(securityPair[1], securityPair[0], token, carts);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_prepare_pay:
                // Checks run in order: address known, then postcode in range, then the coupon
                // choice. That choice picks the signing helper, and signPreparePayC also covers
                // the coupon id.
                if (hasAddress) {
                    if (ifInrange) {
                        if (couponId != null) {
                            String[] securityPair = BackendHelper.signPreparePayC(couponId, addressFinal, carts, key);
                            // LinkedHashMap keeps the parameters in insertion order and is
                            // accepted by createPay because it extends HashMap.
                            LinkedHashMap<String, String> params = new LinkedHashMap<>();
                            params.put("addressId", addressFinal);
                            params.put("carts", carts);
                            params.put("couponUserId", couponId);
                            params.put("sign", securityPair[1]);
                            params.put("time", securityPair[0]);
                            params.put("token", token);
                            createPay(params);
                        } else {
                            String[] securityPair = BackendHelper.signPreparePay(addressFinal, carts, key);
                            LinkedHashMap<String, String> params = new LinkedHashMap<>();
                            params.put("addressId", addressFinal);
                            params.put("carts", carts);
                            params.put("sign", securityPair[1]);
                            params.put("time", securityPair[0]);
                            params.put("token", token);
                            createPay(params);
                        }
                    } else {
                        Toast.makeText(this, getString(R.string.not_in_range), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, getString(R.string.enter_address), Toast.LENGTH_SHORT).show();
                }
                break;
            // Opens the address screen and hands it the current items and cart string, so both can
            // travel with a newly chosen address.
            case R.id.frame_direction_pending:
                Intent intent = new Intent(this, DirectionActivity.class);
                Bundle bundle = new Bundle();
                // The cast holds because myCartList is either the ArrayList made on creation or
                // one read from a bundle as ArrayList.
                bundle.putSerializable("listProductsPending", (Serializable) myCartList);
                intent.putExtra("bundlePending", bundle);
                intent.putExtra("carts", carts);
                startActivity(intent);
                break;
            case R.id.total_coupons:
                // Coupon availability is read from the "(n)" text written by the prepare callback.
                // For example "(0)" shows the no-coupon toast, while "(2)" opens the picker for a
                // result.
                if (nCoupons.getText().toString().equals("(0)")) {
                    Toast.makeText(this, getString(R.string.without_coupon), Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent2 = new Intent(this, CouponActivity.class);
                    intent2.putExtra("1", true);
                    startActivityForResult(intent2, COUPON_REQUEST);
                }
                break;
            // Same behaviour as the coupon count view, so tapping either the label or the count
            // opens the picker.
            case R.id.tv_total_coupons:
                if (nCoupons.getText().toString().equals("(0)")) {
                    Toast.makeText(this, getString(R.string.without_coupon), Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent2 = new Intent(this, CouponActivity.class);
                    intent2.putExtra("1", true);
                    startActivityForResult(intent2, COUPON_REQUEST);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A chosen coupon stores its id, shows its sum, and re-runs prepare with the coupon so the
        // fee and total shown include it.
        if (requestCode == COUPON_REQUEST) {
            if (resultCode == RESULT_OK) {
                data.getStringExtra("num");
                String couponSum = data.getStringExtra("total");
                couponId = data.getStringExtra("couponId");
                // Example: a total extra of 5 is shown as €5.
                sumCoupon.setText("€" + couponSum);

                String[] securityPair = BackendHelper.signPreparePayC(couponId, addressFinal, carts, key);
                LinkedHashMap<String, String> param = new LinkedHashMap<>();
                param.put("addressId", addressFinal);
                param.put("carts", carts);
                param.put("couponUserId", couponId);
                param.put("sign", securityPair[1]);
                param.put("time", securityPair[0]);
                param.put("token", token);
                getPrepareList(param);
            }
        }
    }

    /**
     * A one-column GridLayoutManager lays the items out like a vertical list. setHasFixedSize
     * tells the RecyclerView that item changes do not resize it.
     */
    private void construirRecycler() {
        miRecView = findViewById(R.id.recycler_pending);
        miRecView.setHasFixedSize(true);
        adaptador = new PendingAdapter(this, myCartList);
        RecyclerView.LayoutManager lManager = new GridLayoutManager(this, 1);
        miRecView.setLayoutManager(lManager);
        miRecView.setAdapter(adaptador);
    }

    /**
     * Posts the signed parameters to the order-create endpoint. A SUCCESSS status opens the
     * payment screen with the order id, token, key and total. Any other status shows the server
     * message in a blocking dialog.
     */
    @SuppressLint("StaticFieldLeak")
    private void createPay(HashMap<String, String> params) {
        HttpCall httpCall = new HttpCall();
        httpCall.setMethodtype(HttpCall.POST);
        httpCall.setUrl("https://api.shop.example/api/order/create");
        httpCall.setParams(params);
        HttpRequest mHttpRequest = new HttpRequest() {
            @Override
            public void onResponse(String result) {
                super.onResponse(result);
                Log.i("PendingActivity", "response=--->" + result);
                Gson gson = new Gson();
                Create create = gson.fromJson(result, Create.class);
                checkCodeBackend(create.getCode());
                // The status is compared literally with the string SUCCESSS, which every response
                // handler here uses as its success marker.
                if (create.getStatus().equals("SUCCESSS")) {
                    String orderId = create.getData().getOrderId();
                    String totalPay = create.getData().getTotalAmount();
                    Intent intent1 = new Intent(PendingActivity.this, PreparePayActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("orderIdB", orderId);
                    bundle.putString("usertokenB", token);
                    bundle.putString("userkeyB", key);
                    bundle.putString("totalPayB", totalPay);
                    intent1.putExtra("bundle", bundle);
                    PendingActivity.this.startActivity(intent1);
                    // Finishing removes this screen, so Back from the payment screen does not
                    // return to an already created order.
                    PendingActivity.this.finish();
                } else {
                    showDialog(create.getMessage());
                }
            }
        };
        mHttpRequest.execute(httpCall);
    }

    /**
     * The dialog cannot be cancelled, so OK is the only way out. It opens MainActivity with
     * FLAG_ACTIVITY_NO_HISTORY, which keeps that instance off the history once left, and finishes
     * this screen.
     */
    private void showDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.error));
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(PendingActivity.this, MainActivity.class);
                intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
                finish();
            }
        });
        builder.show();
    }

    /**
     * Retrofit's enqueue runs the request in the background and delivers both callbacks on the
     * main thread, so they can update views and fields directly.
     */
    private void getDefaultAddres(String sign, String time, String token, String carts) {
        IDirectionClient service = ServiceGenerator.createService(IDirectionClient.class);
        Call<Address> call = service.getDefaultAddress(sign, time, token);
        call.enqueue(new Callback<Address>() {
            @Override
            public void onResponse(Call<Address> call, Response<Address> response) {
                // an unsuccessful response has no body
                if (response.body() != null) {
                    checkCodeBackend(response.body().getCode());
                }
                // If the status is SUCCESSS and address data is present, the address id is stored,
                // used to sign and start a prepare request, and hasAddress is set. With no address
                // data, hasAddress stays false and pay asks for an address.
                if (response.isSuccessful()) {
                    if (response.body().getStatus().equals("SUCCESSS")) {
                        Address data = response.body();
                        if (data.getAddressData() != null) {
                            addressFinal = data.getAddressData().getAddressId();
                            String addressId = data.getAddressData().getAddressId();
                            String[] securityPair = BackendHelper.signPreparePay(addressId, PendingActivity.this.carts, key);
                            HashMap<String, String> params = new HashMap<>();
                            params.put("addressId", addressId);
                            params.put("carts", PendingActivity.this.carts);
                            params.put("sign", securityPair[1]);
                            params.put("time", securityPair[0]);
                            params.put("token", token);
                            getPrepareList(params);
                            hasAddress = true;
                        }
                    }
                } else {
                    Toast.makeText(PendingActivity.this, "Ocurrio un error", Toast.LENGTH_SHORT).show();
                }
                // Runs for every response that reaches onResponse, whatever its status, and uses
                // the adapter made by construirRecycler.
                adaptador.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<Address> call, Throwable t) {
                // On a network failure no address is set, so the screen keeps the cart total and
                // pay stays blocked.
                Log.w("PendingActivity", "onFailure: ", t);
                Toast.makeText(PendingActivity.this, "Ocurrio un error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts to the order-prepare endpoint from three places: an address extra, the default-address
     * lookup and a coupon result. On SUCCESSS it fills the fee, total, recipient and coupon-count
     * views and starts the postcode check.
     */
    @SuppressLint("StaticFieldLeak")
    private void getPrepareList(HashMap<String, String> params) {
        HttpCall httpCall = new HttpCall();
        httpCall.setMethodtype(HttpCall.POST);
        httpCall.setUrl("https://api.shop.example/api/order/prepare");
        httpCall.setParams(params);
        HttpRequest mHttpRequest = new HttpRequest() {
            @Override
            public void onResponse(String result) {
                super.onResponse(result);
                Gson gson = new Gson();
                Prepare prepare = gson.fromJson(result, Prepare.class);
                checkCodeBackend(prepare.getCode());
                if (prepare.getStatus().equals("SUCCESSS")) {

                    // Example: an express fee of 3.00 shows as the sends label followed by "€
                    // 3.00".
                    String expressFee = getString(R.string.sends) + "€ " + prepare.getData().getExpressFee();
                    txExpressFee.setText(expressFee);
                    String totalAmount = getString(R.string.total_fragment_cart) + " € " + prepare.getData().getTotalAmount();
                    txTotalAmount.setText(totalAmount);

                    String receiveMan = prepare.getData().getReceiveMan();
                    String receivePhone = prepare.getData().getReceivePhone();
                    String receiveAddress = prepare.getData().getReceiveAddress();
                    // The coupon count is the size of the returned coupon list. For example, two
                    // coupons give "(2)", which is what the coupon clicks compare with "(0)".
                    String totalCoupons = String.valueOf(prepare.getData().getCoupons().size());
                    String receiveCountry = prepare.getData().getReceiveCountry();
                    String receiveProvince = prepare.getData().getReceiveProvince();
                    String receiveCityName = prepare.getData().getReceiveCityName();
                    String receivePostcode = prepare.getData().getReceivePostcode();
                    // Each successful prepare starts a fresh range check. A new address or coupon
                    // therefore recomputes ifInrange from the latest recipient postcode.
                    getPostCodes(receivePostcode);
                    txMan.setText(receiveMan);
                    txPhone.setText(receivePhone);
                    txArea.setText(receiveCountry + "," + receiveProvince + "," + receiveCityName);
                    txAddress.setText(receiveAddress);
                    nCoupons.setText("(" + totalCoupons + ")");
                    adaptador.notifyDataSetChanged();
                } else {
                    Toast.makeText(PendingActivity.this, "Error al descargar datos", Toast.LENGTH_SHORT).show();
                }
            }
        };
        mHttpRequest.execute(httpCall);
    }

    /**
     * Fetches the list of served postcodes and sets ifInrange when it contains the recipient's
     * postcode. If the status is not SUCCESSS, the request fails or the response is unsuccessful,
     * the previous flag value is kept.
     */
    private void getPostCodes(String receivePostcode) {
        IDirectionClient service = ServiceGenerator.createService(IDirectionClient.class);
        String storeCode = "";
        Call<PostCode> call = service.getPostCodes(storeCode);
        call.enqueue(new Callback<PostCode>() {
            @Override
            public void onResponse(Call<PostCode> call, Response<PostCode> response) {
                if (response.isSuccessful()) {
                    if (response.body().getStatus().equals("SUCCESSS")) {
                        List<String> postCodes = response.body().getData();
                        // the address is deliverable only if its postcode is served
                        ifInrange = postCodes != null && postCodes.size() > 0 && postCodes.contains(receivePostcode);
                    }
                } else {
                    // Unsuccessful responses are only logged, so the flag keeps its earlier value
                    // and no message reaches the user.
                    Log.d("Response errorBody", String.valueOf(response.errorBody()));
                }
            }

            @Override
            public void onFailure(Call<PostCode> call, Throwable t) {
                // A failed check shows a toast but leaves ifInrange unchanged, so a false flag
                // still blocks pay until a later prepare succeeds.
                Toast.makeText(PendingActivity.this, "Ocurrio un error", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
