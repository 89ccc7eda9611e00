/*
 * Loads one order's detail with the stored login token and signing key, and fills the header texts
 * and product list from the reply. The pay button is shown only for orders whose status is the
 * pending code. Tapping it starts PreparePayActivity with the order id, token, key and total taken
 * from this screen's fields. orderId, token and key are set in onCreate, while totalPay stays null
 * until showDetail runs.
 */
package com.example.alexa.ole.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.alexa.ole.R;
import com.example.alexa.ole.adapter.PendingPayAdapter;
import com.example.alexa.ole.api.BackendCode;
import com.example.alexa.ole.api.BackendHelper;
import com.example.alexa.ole.api.ServiceGenerator;
import com.example.alexa.ole.api.service.IDirectionClient;
import com.example.alexa.ole.model.order.detail.OrderDetail;
import com.example.alexa.ole.model.order.detail.OrderDetailData;
import com.example.alexa.ole.model.order.detail.OrderProduct;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The detail of the order in the extra "orderId". A pending order ("1") offers payment through
 * PreparePayActivity's bundle "bundle_detail" {orderId, usertoken, userkey, totalPay}.
 */
public class DetailPayActivity extends AppCompatActivity {

    private static final String TAG = "DetailPayActivity";
    /**
     * The status code that marks an order as awaiting payment. Only this value makes the pay
     * button visible.
     */
    private static final String STATUS_PENDING = "1";
    /**
     * Shared between onCreate, showDetail and toPay, which reads all four to build the pay bundle.
     */
    private String orderId, token, key, totalPay;
    private TextView tvSn, tvStatus, tvTime, tvMan, tvAddress, tvGoods, tvFee, tvCoupon, tvTotal;
    private Button btnPay;
    private final ProductAdapter adapter = new ProductAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_pay);

        Toolbar toolbar = findViewById(R.id.toolbarDetailPay);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.detail_pay_title);
        toolbar.setNavigationOnClickListener(v -> finish());

        tvSn = findViewById(R.id.tv_detail_sn);
        tvStatus = findViewById(R.id.tv_detail_status);
        tvTime = findViewById(R.id.tv_detail_time);
        tvMan = findViewById(R.id.tv_detail_man);
        tvAddress = findViewById(R.id.tv_detail_address);
        tvGoods = findViewById(R.id.tv_detail_goods);
        tvFee = findViewById(R.id.tv_detail_fee);
        tvCoupon = findViewById(R.id.tv_detail_coupon);
        tvTotal = findViewById(R.id.tv_detail_total);
        btnPay = findViewById(R.id.btn_detail_pay);
        btnPay.setOnClickListener(v -> toPay());
        RecyclerView recyclerView = findViewById(R.id.recycler_detail);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // A missing extra leaves orderId null, which skips the request below.
        orderId = getIntent().getStringExtra("orderId");
        SharedPreferences prefs = getSharedPreferences("login", MODE_PRIVATE);
        token = prefs.getString("token", null);
        // Without a token or an order id no request is made and the texts keep their layout
        // defaults. key is also read only in this case.
        if (token != null && orderId != null) {
            key = prefs.getString("key", null);
            // Element 1 is passed as the sign and element 0 as the time, matching getDetail's
            // parameters.
            String[] sign = BackendHelper.signOrderDetail(orderId, key);
            getDetail(sign[1], sign[0]);
        }
    }

    /**
     * Toasts BackendCode's text for a code and stays silent when it has none.
     */
    private void checkCodeBackend(int code) {
        String message = BackendCode.verifyCode(this, code);
        if (!message.equals("")) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    private void getDetail(String sign, String time) {
        ServiceGenerator.createService(IDirectionClient.class).orderDetail(orderId, sign, time, token).enqueue(new Callback<OrderDetail>() {
            @Override
            public void onResponse(Call<OrderDetail> call, Response<OrderDetail> response) {
                OrderDetail body = response.body();
                // The body's own code is checked when there is a body, otherwise the HTTP status.
                checkCodeBackend(body != null ? body.getCode() : response.code());
                // No body: only the status-code toast, and the screen stays unfilled.
                if (body == null) return;
                // Needs the exact success status and non-null data. Any other reply toasts its
                // msg, which can follow a toast from the code check.
                if ("SUCCESSS".equals(body.getStatus()) && body.getData() != null) {
                    showDetail(body.getData());
                } else {
                    Toast.makeText(DetailPayActivity.this, body.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<OrderDetail> call, Throwable t) {
                // Failure is only logged; the user sees no message and the fields stay empty.
                Log.w(TAG, "onFailure: ", t);
            }
        });
    }

    private void showDetail(OrderDetailData data) {
        // Kept as the string the backend sent, so it goes unchanged into the pay bundle and the
        // total text.
        totalPay = data.getTotalAmount();
        tvSn.setText(getString(R.string.order_number, data.getOrderSn()));
        // The status code is turned into text by the same helper the pending-order list uses.
        tvStatus.setText(PendingPayAdapter.statusText(this, data.getStatus()));
        tvTime.setText(data.getCreateTime());
        // Name and phone are joined by two spaces. A null part prints as "null" through string
        // concatenation.
        tvMan.setText(data.getReceiveMan() + "  " + data.getReceivePhone());
        // Built as street, postcode and city, then province, then country. For example "Main St 1,
        // 28001 Madrid, Madrid, Spain".
        tvAddress.setText(data.getReceiveAddress() + ", " + data.getReceivePostcode() + " " + data.getReceiveCityName()
                + ", " + data.getReceiveProvince() + ", " + data.getReceiveCountry());
        tvGoods.setText(getString(R.string.detail_goods) + "\u20ac " + data.getGoodsAmount());
        tvFee.setText(getString(R.string.sends) + "\u20ac " + data.getExpressFee());
        // The coupon line is shown as a deduction, with "- €" before the amount.
        tvCoupon.setText(getString(R.string.detail_coupon) + "- \u20ac " + data.getCouponAmount());
        tvTotal.setText(getString(R.string.total_fragment_cart) + "\u20ac " + totalPay);
        // The product rows are replaced by the order's products from the same reply.
        adapter.replaceData(data.getProducts());
        // Hidden for every status other than pending, so a paid order cannot be paid again from
        // here.
        btnPay.setVisibility(STATUS_PENDING.equals(data.getStatus()) ? View.VISIBLE : View.GONE);
    }

    /**
     * The bundle keys must match what PreparePayActivity reads. This screen is not finished, so
     * back returns to it.
     */
    private void toPay() {
        Intent intent = new Intent(this, PreparePayActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("orderId", orderId);
        bundle.putString("usertoken", token);
        bundle.putString("userkey", key);
        bundle.putString("totalPay", totalPay);
        intent.putExtra("bundle_detail", bundle);
        startActivity(intent);
    }

    private class ProductAdapter extends BaseQuickAdapter<OrderProduct, BaseViewHolder> {
        ProductAdapter() {
            // Reuses the pending-order row layout and its view ids for each product.
            super(R.layout.item_pending);
        }

        @Override
        protected void convert(BaseViewHolder helper, OrderProduct item) {
            // The name goes through BackendHelper.getNameInLanguaje before display; the price gets
            // a euro sign, and the units count goes through a format string.
            helper.setText(R.id.txt_pending_name, BackendHelper.getNameInLanguaje(item.getSpuName()))
                    .setText(R.id.txt_pending_price, "\u20ac " + item.getPrice())
                    .setText(R.id.txt_pending_units, getString(R.string.pending_units, item.getNum()));
            // Glide is bound to this activity, so loads stop with it, and the launcher icon shows
            // until the cover arrives.
            Glide.with(DetailPayActivity.this).load(item.getCover())
                    .apply(new RequestOptions().placeholder(R.mipmap.ic_launcher))
                    .into((ImageView) helper.getView(R.id.img_pending_line));
        }
    }
}
