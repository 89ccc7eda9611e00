/*
 * Fetches a list of orders from the backend and shows it as a one-column list, choosing one of
 * three request variants by the "flag" intent extra. A flag of "0" asks for refunds, an empty flag
 * asks without a filter, and any other value is sent as the filter itself. onCreate reads the
 * token and key from the "login" preferences, signs the flag with BackendHelper.signPendingPay and
 * fires the request. Each response observer replaces myLista and, on completion, switches between
 * the list and the placeholder image, building the adapter when needed. The adapter calls back
 * through onUpdateUI to rerun the same choice, and tapping a row opens DetailPayActivity for that
 * order and closes this screen.
 */
package com.example.alexa.ole.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.alexa.ole.R;
import com.example.alexa.ole.adapter.IPendingPayCallback;
import com.example.alexa.ole.adapter.PendingPayAdapter;
import com.example.alexa.ole.api.BackendCode;
import com.example.alexa.ole.api.BackendHelper;
import com.example.alexa.ole.api.ServiceGeneratorRx;
import com.example.alexa.ole.api.service.IDirectionClient;
import com.example.alexa.ole.model.pendingPay.PendingPay;
import com.example.alexa.ole.model.pendingPay.PendingPayList;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class PendingPayActivity extends AppCompatActivity implements IPendingPayCallback {

    /**
     * Sent as the filter by the refund variant, while the signature sent with it is computed from
     * the flag value "0".
     */
    private static final String REFOUND_FLAG = "refound";
    /**
     * Every variant requests this page only; nothing here asks for later pages.
     */
    private static final String PAGE = "1"; //Current page
    private static final String PAGE_LIMIT = "20"; //Maximum number per page

    private RecyclerView miRecView;
    /**
     * Filled only by the onNext handlers, which replace its contents; the row click handler reads
     * order ids from it by the clicked row's adapter position.
     */
    private List<PendingPayList> myLista;
    private PendingPayAdapter adaptador;
    private ImageView placeholder;
    private String token;//token
    /**
     * Stays empty unless the intent carries a "flag" extra, and the empty value selects the
     * unfiltered request.
     */
    private String flag = "";//order status / refoundflag
    /**
     * Read from preferences only when a token exists, and passed to both the signer and the
     * adapter.
     */
    private String key;//key

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending_pay);

        placeholder = findViewById(R.id.placeholder_recycler_pending);
        miRecView = findViewById(R.id.recycler_pending_pay);

        Toolbar myToolbar = findViewById(R.id.toolbarPending_pay);
        setSupportActionBar(myToolbar);

        myLista = new ArrayList<>();

        // The title changes only together with the flag, so an intent without "flag" keeps the
        // default title and gets the unfiltered request.
        if (getIntent().getStringExtra("flag") != null){
            flag = getIntent().getStringExtra("flag");
            setTitle(getIntent().getStringExtra("title"));
        }

        // Without a stored token nothing is requested and no adapter is built, so the screen keeps
        // the visibility set in the layout.
        SharedPreferences sharedPreferences = getSharedPreferences("login", MODE_PRIVATE);
        token = sharedPreferences.getString("token", null);
        if (token != null) {
            key = sharedPreferences.getString("key", null);
            // Example: flag "0" signs "0" and calls the refund variant, flag "" calls the
            // unfiltered one, and flag "2" signs "2" and sends "2" as the filter. In every branch,
            // index 1 of the signer's result goes in as the sign and index 0 as the time.
            if (flag.equals("0")) {
                String[] signParams = BackendHelper.signPendingPay(flag, key);
                //Request
                getListPendingPayReturn(signParams[1], signParams[0], token);
            } else if (flag.equals("")){
                String[] signParams = BackendHelper.signPendingPay(flag, key);
                //Request
                getListPendingPayNoFlag(signParams[1], signParams[0], token);

            } else {
                String[] signParams = BackendHelper.signPendingPay(flag, key);
                //Request
                getListPendingPay(flag, signParams[1], signParams[0], token);
            }
            // The requests above deliver their results later on the main thread, after onCreate
            // returns, so on first entry the list is still empty here. The placeholder therefore
            // shows until an onComplete handler makes the choice again.
            if (myLista.isEmpty()) {
                miRecView.setVisibility(View.GONE);
                placeholder.setVisibility(View.VISIBLE);
            } else {
                miRecView.setVisibility(View.VISIBLE);
                placeholder.setVisibility(View.GONE);
                construirRecycler();
            }
        }
    }

    /**
     * Shows the message BackendCode returns for a response code as a toast; an empty message means
     * nothing is shown. The long code is narrowed to int before the lookup.
     */
    private void checkCodeBackend(long code){

        if (!BackendCode.verifyCode(this, (int) code).equals("")){
            Toast.makeText(this, BackendCode.verifyCode(this, (int) code), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each call builds a new adapter over myLista with the current flag, token and key, replacing
     * any earlier one. The span count of 1 lays the rows out in a single column.
     */
    private void construirRecycler(){
        miRecView.setHasFixedSize(true);
        miRecView.setHasTransientState(true);
        adaptador = new PendingPayAdapter(PendingPayActivity.this, this, myLista, flag, token, key);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this,1);
        miRecView.setLayoutManager(gridLayoutManager);

        adaptador.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = miRecView.getChildAdapterPosition(view);
                Intent intent = new Intent (PendingPayActivity.this, DetailPayActivity.class);
                intent.putExtra("orderId", myLista.get(position).getOrderId());
                startActivity(intent);
                // Closing this screen means going back from the detail screen does not return to
                // this list.
                finish();
            }
        });
        miRecView.setAdapter(adaptador);
    }

    /**
     * Sends the given flag with the fixed page and limit. Unlike the other two variants, its
     * onComplete rebuilds the adapter on every non-empty result instead of reusing it.
     */
    private void getListPendingPay(String flag, String sign, String time, String token) {

        ServiceGeneratorRx.createService(IDirectionClient.class)
                .reciveRxListPendingPay(flag, PAGE, PAGE_LIMIT, sign, time, token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PendingPay>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }
                    @Override
                    public void onNext(PendingPay pendingPay) {
                        checkCodeBackend(pendingPay.getCode());
                        // A "fail" status keeps the previous list. The code check above runs
                        // first, so a backend message and this toast can both appear.
                        if (pendingPay.getStatus().equals("fail")) {
                            Toast.makeText(PendingPayActivity.this, "Error en la peticion", Toast.LENGTH_SHORT).show();
                        } else {
                            // Every variant clears before adding, so a reload replaces entries.
                            myLista.clear();
                            myLista.addAll(pendingPay.getData().getList());
                        }
                    }
                    @Override
                    public void onError(Throwable throwable) {
                        // An error ends the stream without onComplete, so the list and placeholder
                        // keep their current visibility.
                        throwable.printStackTrace();
                        Toast.makeText(PendingPayActivity.this, "Error en la peticion", Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onComplete() {
                        // Runs on the main thread after onNext, so it sees the replaced list; an
                        // empty result hides the list and shows the placeholder.
                        if (myLista.isEmpty()) {
                            miRecView.setVisibility(View.GONE);
                            placeholder.setVisibility(View.VISIBLE);
                        } else {
                            miRecView.setVisibility(View.VISIBLE);
                            placeholder.setVisibility(View.GONE);
                            construirRecycler();
                            // construirRecycler has just set adaptador, so this check always
                            // passes here.
                            if (adaptador != null){
                                adaptador.notifyDataSetChanged();
                            }
                        }
                    }
                });
    }

    /**
     * Unfiltered request. Its result replaces the current list.
     */
    private void getListPendingPayNoFlag(String sign, String time, String token) {

        ServiceGeneratorRx.createService(IDirectionClient.class)
                .reciveRxListPendingPayNoFlag(PAGE, PAGE_LIMIT, sign, time, token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PendingPay>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(PendingPay pendingPayNoFlag) {

                        checkCodeBackend(pendingPayNoFlag.getCode());
                        if (pendingPayNoFlag.getStatus().equals("fail")) {
                            Toast.makeText(PendingPayActivity.this, "Error en la peticion", Toast.LENGTH_SHORT).show();
                        } else {
                            myLista.clear();
                            myLista.addAll(pendingPayNoFlag.getData().getList());
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Toast.makeText(PendingPayActivity.this, "Error en la peticion", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        if (myLista.isEmpty()) {
                            miRecView.setVisibility(View.GONE);
                            placeholder.setVisibility(View.VISIBLE);
                        } else {
                            miRecView.setVisibility(View.VISIBLE);
                            placeholder.setVisibility(View.GONE);
                            // The first non-empty result builds the adapter; later results reuse
                            // it and only notify it of the change.
                            if (adaptador != null){
                                adaptador.notifyDataSetChanged();
                            } else {
                                construirRecycler();
                            }
                        }
                    }
                });
    }

    /**
     * Refund request, sending REFOUND_FLAG as the filter. Its result replaces the current list.
     */
    private void getListPendingPayReturn(String sign, String time, String token) {

        // Page, limit and REFOUND_FLAG are sent, but the flag field is not.
        ServiceGeneratorRx.createService(IDirectionClient.class)
                .reciveRxListPendingPayReturn(PAGE, PAGE_LIMIT, REFOUND_FLAG, sign, time, token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PendingPay>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(PendingPay pendingPayReturn) {

                        checkCodeBackend(pendingPayReturn.getCode());
                        if (pendingPayReturn.getStatus().equals("fail")) {
                            Toast.makeText(PendingPayActivity.this, "Error en la peticion", Toast.LENGTH_SHORT).show();
                        } else {
                            myLista.clear();
                            myLista.addAll(pendingPayReturn.getData().getList());
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Toast.makeText(PendingPayActivity.this, "Error en la peticion", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        if (myLista.isEmpty()) {
                            miRecView.setVisibility(View.GONE);
                            placeholder.setVisibility(View.VISIBLE);
                        } else {
                            miRecView.setVisibility(View.VISIBLE);
                            placeholder.setVisibility(View.GONE);
                            // Same reuse rule as the unfiltered variant: notify an existing
                            // adapter, otherwise build one.
                            if (adaptador != null){
                                adaptador.notifyDataSetChanged();
                            } else {
                                construirRecycler();
                            }
                        }
                    }
                });
    }

    /**
     * Called by the adapter through IPendingPayCallback. The parameter shadows the field, so the
     * variant is chosen by the passed flag, while the field flag stays unchanged and
     * construirRecycler keeps building adapters with it.
     */
    @Override
    public void onUpdateUI(String flag) {
        if (flag.equals("0")) {
            String[] signParams = BackendHelper.signPendingPay(flag, key);
            //Request
            getListPendingPayReturn(signParams[1], signParams[0], token);
        } else if (flag.equals("")){
            String[] signParams = BackendHelper.signPendingPay(flag, key);
            //Request
            getListPendingPayNoFlag(signParams[1], signParams[0], token);

        } else {
            String[] signParams = BackendHelper.signPendingPay(flag, key);
            //Request
            getListPendingPay(flag, signParams[1], signParams[0], token);
        }
    }
}
