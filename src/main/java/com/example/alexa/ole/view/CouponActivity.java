/*
 * Loads the logged-in user's coupons into a list with a count and an empty-state text. Without a
 * stored token no request is made and the empty state shows at once. The coupons list is the
 * single source that the adapter, counter and empty view are filled from, and showCoupons runs
 * after every outcome: success, error or network failure. In choosing mode a row tap returns that
 * coupon to the caller and closes the screen.
 */
package com.example.alexa.ole.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.alexa.ole.R;
import com.example.alexa.ole.api.BackendCode;
import com.example.alexa.ole.api.BackendHelper;
import com.example.alexa.ole.api.ServiceGenerator;
import com.example.alexa.ole.api.service.IDirectionClient;
import com.example.alexa.ole.model.coupon.Coupon;
import com.example.alexa.ole.model.coupon.CouponDatum;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The user's coupons. With the extra "1" true (PendingActivity) a tap hands the coupon back:
 * RESULT_OK with couponId, total (its amount) and num (coupons chosen), all strings.
 */
public class CouponActivity extends AppCompatActivity {

    private static final String TAG = "CouponActivity";
    /**
     * Set once in onCreate from the extra "1" and read by the adapter on every bind.
     */
    private boolean choosing;
    private TextView tvCount, tvEmpty;
    private RecyclerView recyclerView;
    private final CouponAdapter adapter = new CouponAdapter();
    /**
     * Starts empty and is replaced only by a successful reply, so an error or failure leaves the
     * earlier contents shown.
     */
    private final List<CouponDatum> coupons = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);

        Toolbar toolbar = findViewById(R.id.toolbarCoupon);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.my_coupons);
        toolbar.setNavigationOnClickListener(v -> finish());

        // A missing extra means plain viewing, with rows that do nothing on tap.
        choosing = getIntent().getBooleanExtra("1", false);
        tvCount = findViewById(R.id.tv_coupon_count);
        tvEmpty = findViewById(R.id.tv_coupon_empty);
        recyclerView = findViewById(R.id.recycler_coupon);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        SharedPreferences prefs = getSharedPreferences("login", MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token != null) {
            // Element 1 goes where getCoupons expects the sign and element 0 where it expects the
            // time.
            String[] sign = BackendHelper.signCouponList(prefs.getString("key", null));
            getCoupons(sign[1], sign[0], token);
        } else {
            // No token: zero coupons and the empty text, with no network call.
            showCoupons();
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

    private void getCoupons(String sign, String time, String token) {
        ServiceGenerator.createService(IDirectionClient.class).couponList(sign, time, token).enqueue(new Callback<Coupon>() {
            @Override
            public void onResponse(Call<Coupon> call, Response<Coupon> response) {
                Coupon body = response.body();
                // The body's own code is checked when there is a body, otherwise the HTTP status,
                // for example an error status with no body.
                checkCodeBackend(body != null ? body.getCode() : response.code());
                // Only an exact success status replaces the list. A null data list leaves it
                // empty, which shows the empty text.
                if (body != null && "SUCCESSS".equals(body.getStatus())) {
                    coupons.clear();
                    if (body.getData() != null) coupons.addAll(body.getData());
                }
                // Runs on every response, so count and visibility always match the list.
                showCoupons();
            }

            @Override
            public void onFailure(Call<Coupon> call, Throwable t) {
                // Failure is only logged; the screen still refreshes from the unchanged list.
                Log.w(TAG, "onFailure: ", t);
                showCoupons();
            }
        });
    }

    private void showCoupons() {
        // Count, empty text and list all come from the same coupons list, so they agree. For
        // example, 0 coupons shows "0", shows the empty text and hides the list.
        adapter.replaceData(coupons);
        tvCount.setText(getString(R.string.coupon_count, coupons.size()));
        tvEmpty.setVisibility(coupons.isEmpty() ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(coupons.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * One tap picks one coupon, which is why num is fixed at "1". The result is set before finish
     * so the caller receives it.
     */
    private void choose(CouponDatum coupon) {
        Intent data = new Intent();
        data.putExtra("couponId", coupon.getCouponUserId());
        data.putExtra("total", coupon.getAmount());
        data.putExtra("num", "1");
        setResult(RESULT_OK, data);
        finish();
    }

    private class CouponAdapter extends BaseQuickAdapter<CouponDatum, BaseViewHolder> {
        CouponAdapter() {
            super(R.layout.item_coupon);
        }

        @Override
        protected void convert(BaseViewHolder helper, CouponDatum item) {
            // The amount gets a euro sign prefix; the minimum amount and end time go through
            // format strings.
            helper.setText(R.id.tv_coupon_amount, "\u20ac " + item.getAmount())
                    .setText(R.id.tv_coupon_name, item.getCouponName())
                    .setText(R.id.tv_coupon_condition, getString(R.string.coupon_min, item.getMinAmount()))
                    .setText(R.id.tv_coupon_end, getString(R.string.coupon_end, item.getEndTime()));
            // Outside choosing mode the row gets no click handler, so a tap does nothing.
            helper.itemView.setOnClickListener(choosing ? v -> choose(item) : null);
        }
    }
}
