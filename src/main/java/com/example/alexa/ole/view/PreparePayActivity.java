/*
 * Prepares payment of an order and hands the payment form to WebPayActivity. onCreate reads the
 * order id, token, key and total from one of two bundles, signs the order id and calls orderPayRx;
 * a successful reply stores the Redsys form data and sets isPrepare. The pay button starts
 * disabled and becomes usable only when isPrepare is true and the credit-card box is checked,
 * whether the box is ticked or the request completes. Clicking the button passes the form fields
 * on. createPay first posts an order creation and then runs the same payment step, and a failed
 * creation shows a dialog that leads back to MainActivity.
 */
package com.example.alexa.ole.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.example.alexa.ole.R;
import com.example.alexa.ole.api.BackendCode;
import com.example.alexa.ole.api.BackendHelper;
import com.example.alexa.ole.api.HttpCall;
import com.example.alexa.ole.api.HttpRequest;
import com.example.alexa.ole.api.ServiceGeneratorRx;
import com.example.alexa.ole.api.service.IDirectionClient;
import com.example.alexa.ole.model.order.create.Create;
import com.example.alexa.ole.model.order.pay.Pay;
import com.example.alexa.ole.model.order.pay.Redsys;
import com.google.gson.Gson;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class PreparePayActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String USER_REMARK = "";
    private Button btnPay;
    /**
     * Starts as an empty Redsys and is replaced only by a successful pay reply; the button that
     * reads it is enabled only after that reply.
     */
    private Redsys redsys;
    private CheckBox rbCredit;
    private TextView total;
    /**
     * Set when a pay reply succeeds and never reset, so it stays true for the rest of this screen.
     */
    private boolean isPrepare = false;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prepare_pay);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        setTitle("");

        redsys = new Redsys();

        rbCredit = findViewById(R.id.rb_credit_card);
        total = findViewById(R.id.pay_total_amount);
        btnPay = findViewById(R.id.btn_conf_pay);

        btnPay.setOnClickListener(this);
        btnPay.setEnabled(false);
        btnPay.setBackgroundColor(this.getResources().getColor(R.color.gray));

        // The pending list sends "bundle" with keys ending in B, and the detail screen sends
        // "bundle_detail" without the suffix. When neither bundle exists, no pay request is made
        // and the button can never be enabled.
        if (getIntent().getExtras() != null){
            Bundle fromDetail, fromPending;
            fromDetail = new Bundle();
            if (getIntent().getExtras().getBundle("bundle") != null){
                fromPending = getIntent().getExtras().getBundle("bundle");
                String orderId = fromPending.getString("orderIdB");
                String token = fromPending.getString("usertokenB");
                String key = fromPending.getString("userkeyB");
                // The total is shown as given, after the euro sign, without parsing or formatting.
                total.setText("€ "+ fromPending.getString("totalPayB"));

                //Create orderPay params
                String[] signOrderPayReg = BackendHelper.signorderPay(orderId, key);
                //Submit orderPayRegister
                orderPayRx(orderId, signOrderPayReg[1], signOrderPayReg[0], token);

            } else if (getIntent().getExtras().getBundle("bundle_detail") != null){
                fromDetail = getIntent().getExtras().getBundle("bundle_detail");
                String orderId = fromDetail.getString("orderId");
                String token = fromDetail.getString("usertoken");
                String key = fromDetail.getString("userkey");
                total.setText("€ "+ fromDetail.getString("totalPay"));

                //Create orderPay params
                String[] signOrderPayReg = BackendHelper.signorderPay(orderId, key);
                //Submit orderPayRegister
                orderPayRx(orderId, signOrderPayReg[1], signOrderPayReg[0], token);
            }
        }

        rbCredit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean bChecked) {
                // Checking the box before the pay reply arrives shows the error toast, but
                // onComplete checks the box again later and can still enable the button.
                if (bChecked) {
                    if (isPrepare){
                        btnPay.setEnabled(true);
                        btnPay.setBackgroundColor(PreparePayActivity.this.getResources().getColor(R.color.button));
                    } else {
                        Toast.makeText(PreparePayActivity.this, "Hubo un error en su pedido", Toast.LENGTH_SHORT).show();
                        btnPay.setEnabled(false);
                    }
                } else {
                    btnPay.setBackgroundColor(PreparePayActivity.this.getResources().getColor(R.color.gray));
                    btnPay.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_conf_pay){
            goWebBrowser(redsys);
        }
    }

    /**
     * Shows BackendCode's message for the code only when that message is non-empty.
     */
    private void checkCodeBackend(long code){

        if (!BackendCode.verifyCode(this, (int) code).equals("")){
            Toast.makeText(this, BackendCode.verifyCode(this, (int) code), Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void createPay (String addressId, String carts, String sign, String time, String token, String key, String remark){

        // Sends the address id, carts, sign, time and token as POST parameters; HttpRequest hands
        // the body to onResponse.
        HttpCall httpCall = new HttpCall();
        httpCall.setMethodtype(HttpCall.POST);
        httpCall.setUrl("https://backend.example/api/order/create");
        HashMap<String, String> params = new HashMap<>();
        params.put("addressId", addressId);
        params.put("carts", carts);
        params.put("sign",sign);
        params.put("time",time);
        params.put("token",token);
        httpCall.setParams(params);

        new HttpRequest(){
            @Override
            public void onResponse(String result) {
                super.onResponse(result);
                // The body is parsed into Create before the status check, and the code check runs
                // first, so a backend toast can appear along with the dialog.
                Create orderCreateResult = new Gson().fromJson(result, Create.class);
                checkCodeBackend(orderCreateResult.getCode());
                // Only this exact status string counts as success; any other value goes to the
                // error dialog.
                if (orderCreateResult.getStatus().equals("SUCCESSS")){
                    //Create orderPay params
                    String orderId = orderCreateResult.getData().getOrderId();
                    // The new order id is signed with the same key passed in and paid through the
                    // same path onCreate uses.
                    String[] signOrderPayReg = BackendHelper.signorderPay(orderId, key);
                    //Submit orderPayRegister
                    orderPayRx(orderId, signOrderPayReg[1], signOrderPayReg[0], token);

                } else {
                    showDialog(orderCreateResult.getMessage());
                }
            }
        }.execute(httpCall);
    }

    private void showDialog(final String message) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.error));
        alert.setMessage(message);
        // Not cancelable, so the only way out is OK, which opens MainActivity with
        // FLAG_ACTIVITY_NO_HISTORY and closes this screen.
        alert.setCancelable(false);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(PreparePayActivity.this, MainActivity.class);
                intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
                finish();
            }
        });
        alert.show();
    }

    /**
     * Requests the payment form for an order on the IO scheduler and handles the reply on the main
     * thread. Callers pass index 1 of signorderPay's result as the sign and index 0 as the time.
     */
    private void orderPayRx (String orderId, String sign, String time, String token){
        ServiceGeneratorRx.createService(IDirectionClient.class)
                .payOrderRx(orderId, sign, time, token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Pay>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Pay pay) {
                        checkCodeBackend(pay.getCode());
                        // Any other status leaves redsys and isPrepare unchanged, so the button
                        // stays disabled.
                        if (pay.getStatus().equals("SUCCESSS")){
                            redsys = pay.getData().getRedsys();
                            isPrepare = true;
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // An error skips onComplete, so the button keeps its current state.
                        Toast.makeText(PreparePayActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        // The button is enabled only once the form came back and the card box is
                        // checked, without changing the button color.
                        btnPay.setEnabled(isPrepare && rbCredit.isChecked());
                    }
                });
    }

    /**
     * Copies the four form fields into a bundle under "urlWeb" and starts WebPayActivity with it.
     * This screen stays open, and it runs only from the pay button, which is enabled only after a
     * successful pay reply.
     */
    private void goWebBrowser(Redsys redsysTobrowser){
        Intent intentWeb = new Intent(this, WebPayActivity.class);
        Bundle redsysParams = new Bundle();
        redsysParams.putString("url", redsysTobrowser.getFormAction());
        redsysParams.putString("mercha", redsysTobrowser.getDsMerchantParameters());
        redsysParams.putString("signature", redsysTobrowser.getDsSignature());
        redsysParams.putString("version", redsysTobrowser.getDsSignatureVersion());
        intentWeb.putExtra("urlWeb",redsysParams);
        startActivity(intentWeb);
    }
}
