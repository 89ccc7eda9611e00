/*
 * Shows the signed-in user's saved addresses in a one-column list and lets the user edit, delete
 * or pick one. The list is fetched with a signed request from onCreate when a token is stored,
 * again on every onResume, and again after each successful delete. All responses refill the one
 * shared myListAddress in place. The recycler is built on the first response, and later responses
 * only notify its adapter. A tap on a row depends on flag: with a "carts" extra it sends the
 * chosen address id and the pending cart list to PendingActivity, and without one it opens
 * NewDirectionActivity pre-filled for editing. A delete request from the adapter goes through a
 * confirmation dialog before a signed delete call.
 */
package com.example.alexa.ole.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.alexa.ole.R;
import com.example.alexa.ole.adapter.AddressAdapter;
import com.example.alexa.ole.adapter.IAddressAdapter;
import com.example.alexa.ole.api.BackendCode;
import com.example.alexa.ole.api.BackendHelper;
import com.example.alexa.ole.api.ServiceGenerator;
import com.example.alexa.ole.api.service.IDirectionClient;
import com.example.alexa.ole.model.address.list.AddressDatum;
import com.example.alexa.ole.model.address.list.AddressL;
import com.example.alexa.ole.model.cart.ListC;
import com.example.alexa.ole.util.ActivityManagerUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DirectionActivity extends AppCompatActivity implements IAddressAdapter {

    /**
     * Cart items handed over by PendingActivity in "bundlePending". They are sent back unchanged
     * under "listProductsDir" when an address is picked. The list stays empty when no bundle
     * arrived.
     */
    private List<ListC> myCartList= new ArrayList<>();
    /**
     * The adapter's data. It is cleared and refilled in place rather than replaced, and then
     * notifyDataSetChanged is called on the adapter built from it.
     */
    private List<AddressDatum> myListAddress= new ArrayList<>();

    private RecyclerView miRecView;
    /**
     * Stays null until the first successful list response builds the recycler. getDefaultAddres
     * checks this to choose between building the recycler and notifying the adapter.
     */
    private AddressAdapter adaptador;

    /**
     * Read from the "login" preferences, where LoginActivity stores them after a successful login.
     * The key is used only to compute request signatures.
     */
    private String token;
    private String key;
    /**
     * adId is taken from the tapped row. carts holds the "carts" extra and is passed on to
     * PendingActivity as "cartsDir".
     */
    private String adId,carts;
    /**
     * 1 means the screen was opened to pick an address for a pending order. 0 means tapping a row
     * opens the address editor.
     */
    private int flag=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_direction);

        SharedPreferences sharedPreferences = getSharedPreferences("login",
                Context.MODE_PRIVATE);
        // The list is only requested here when a token is stored.
        token=sharedPreferences.getString("token",null);
        if (token != null) {
            key = sharedPreferences.getString("key", null);
            // Index 1 of the pair is passed as the sign and index 0 as the time. Every call in
            // this class uses the same order.
            String [] securityPair = BackendHelper.signCartList(key);
            getDefaultAddres(securityPair[1],securityPair[0],token);
            flag=0;
        }

        // A "carts" extra switches the screen into picking mode. This overrides the flag=0 set
        // just above.
        if(getIntent().getStringExtra("carts")!=null) {
            flag=1;

           carts = getIntent().getStringExtra("carts");

            Bundle bundlePending = getIntent().getBundleExtra("bundlePending");

            if(bundlePending!=null){
                // Replaces the empty default list with the caller's cart items.
                myCartList = (ArrayList<ListC>) bundlePending.getSerializable("listProductsPending");
            }
        }

        Button btn_new= findViewById(R.id.btn_new_direction);
        btn_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent= new Intent(DirectionActivity.this, NewDirectionActivity.class);
                startActivity(intent);
            }
        });

        // The request started above completes later in a Retrofit callback, after onCreate
        // returns, so the list is still empty here. The recycler is normally built in
        // getDefaultAddres.
        if (!myListAddress.isEmpty())
            construirRecycler();
    }


    /**
     * Casts the backend code to int and shows BackendCode's message for it as a toast. Nothing is
     * shown when verifyCode returns an empty string for that code.
     */
    private void checkCodeBackend(long code){
        int intVal=(int)code;
        if(!BackendCode.verifyCode(this,intVal).equals("")){
            Toast.makeText(this,BackendCode.verifyCode(this,intVal),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called once, when adaptador is still null, and attaches a single-column grid over
     * myListAddress. The adapter is given this activity as its IAddressAdapter, which routes
     * delete requests back to deleteAddress(message, title, id).
     */
    private void construirRecycler() {
        miRecView = findViewById(R.id.recycler_direction);
        miRecView.setHasFixedSize(true);

        adaptador = new AddressAdapter(this, myListAddress,this);
        final GridLayoutManager lManager = new GridLayoutManager(this, 1);

        miRecView.setLayoutManager(lManager);

        adaptador.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (flag==1) {
                    // Closes the existing PendingActivity first. A fresh one is then started with
                    // the cart list, the address id and the carts string, and this screen
                    // finishes.
                    ActivityManagerUtils.getInstance().finishActivity(PendingActivity.class);

                    // Maps the tapped row view back to its index in myListAddress.
                    int position = miRecView.getChildAdapterPosition(v);
                    adId = myListAddress.get(position).getAddressId();

                    Intent intent = new Intent(DirectionActivity.this, PendingActivity.class);
                    Bundle bundleDir = new Bundle();
                    bundleDir.putSerializable("listProductsDir", (Serializable) myCartList);
                    intent.putExtra("bundleDir", bundleDir);
                    intent.putExtra("adId", adId);
                    intent.putExtra("cartsDir", carts);
                    startActivity(intent);
                    finish();
                }else {
                    int position = miRecView.getChildAdapterPosition(v);
                    String name = myListAddress.get(position).getMan();
                    String phone = myListAddress.get(position).getPhone();
                    String city = myListAddress.get(position).getCityName();
                    String cityId = (String) myListAddress.get(position).getCityId();
                    String street = myListAddress.get(position).getAddress();
                    String cp = myListAddress.get(position).getPostcode();
                    String def=myListAddress.get(position).getDefaultFlag();
                    String provinceId= myListAddress.get(position).getProvinceId();
                    String province= myListAddress.get(position).getProvinceName();
                    String addressId= myListAddress.get(position).getAddressId();
                    String countryName= myListAddress.get(position).getCountryName();
                    String countryId= myListAddress.get(position).getCountryId();

                    // The backend's default flag is a string. Only "1" maps to true, and any other
                    // value gives false.
                    boolean bDef= false;
                    if(def.equals("1"))
                        bDef=true;

                    // Opens the editor pre-filled. Every field goes in the "updateAddress" bundle
                    // under an "e"-prefixed key, with eAddressId identifying the address to
                    // update.
                    Intent intent= new Intent(DirectionActivity.this, NewDirectionActivity.class);
                    Bundle bundleUpdate= new Bundle();
                    bundleUpdate.putString("eName",name);
                    bundleUpdate.putString("ePhone",phone);
                    bundleUpdate.putString("eCity",city);
                    bundleUpdate.putString("eCityId",cityId);
                    bundleUpdate.putString("eStreet",street);
                    bundleUpdate.putString("eCp",cp);
                    bundleUpdate.putString("eCountry",countryName);
                    bundleUpdate.putString("eCountryId",countryId);
                    bundleUpdate.putString("eProvinceId",provinceId);
                    bundleUpdate.putString("eProvince",province);
                    bundleUpdate.putBoolean("eDefault",bDef);
                    bundleUpdate.putString("eAddressId",addressId);
                    intent.putExtra("updateAddress",bundleUpdate);
                    startActivity(intent);
                }

            }
        });


        miRecView.setAdapter(adaptador);
    }

    /**
     * The dialog can't be dismissed by back or an outside tap, only by its buttons. The negative
     * button does nothing, and OK signs the delete with the address id and key and sends it.
     */
    private void showDialogo(String message, String title, final String addId){
        AlertDialog.Builder builder= new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.negative_btn_dialog, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String[] securityPair = BackendHelper.signDeleteAddress(addId,key);
                deleteAddress(addId,securityPair[1],securityPair[0],token);
            }
        });
        builder.show();
    }

    /**
     * After a "SUCCESSS" status, the list is reloaded with a new cart-list signature so the
     * deleted row disappears. A "fail" status shows the server's message and any other status
     * shows the generic error. A non-2xx response shows nothing, and a network failure shows the
     * generic error.
     */
    private void deleteAddress(final String addId,final String sign,final String time, final String token){
        IDirectionClient deleteDirectionClient = ServiceGenerator.createService(IDirectionClient.class);
        Call<AddressL> call = deleteDirectionClient.deleteAddress(addId,sign,time,token);
        call.enqueue(new Callback<AddressL>() {
            @Override
            public void onResponse(Call<AddressL> call, Response<AddressL> response) {
                if (response.isSuccessful()){
                    if (response.body().getStatus().equals("SUCCESSS")){
                        String [] securityPair = BackendHelper.signCartList(key);
                        getDefaultAddres(securityPair[1],securityPair[0],token);
                    } else if (response.body().getStatus().equals("fail")) {
                        Toast.makeText(DirectionActivity.this, response.body().getMsg(),
                                Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(DirectionActivity.this, R.string.error,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<AddressL> call, Throwable t) {
                Toast.makeText(DirectionActivity.this, R.string.error,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches the user's address list and updates the screen in the response callback. The backend
     * code message is shown first, and then the HTTP status and body status are checked.
     */
    private void getDefaultAddres(final String sign,final String time, final String token){
        IDirectionClient listDirectionClient = ServiceGenerator.createService(IDirectionClient.class);
        Call<AddressL> call = listDirectionClient.getListAddress(sign,time,token);
        call.enqueue(new Callback<AddressL>() {
            @Override
            public void onResponse(Call<AddressL> call, Response<AddressL> response) {
                if (response.body() != null)
                    checkCodeBackend(response.body().getCode());
                if (response.isSuccessful()){
                    // Only a "SUCCESSS" status replaces the list contents. With any other status
                    // the old rows stay, but the recycler is still built or refreshed below.
                    if(response.body().getStatus().equals("SUCCESSS")) {
                        AddressL address = response.body();
                        if (address.getData()!=null) {
                            myListAddress.clear();
                            myListAddress.addAll(address.getData());
                        } else {
                            // A null data field empties the list, so deleting the last address
                            // leaves an empty screen.
                            myListAddress.clear();
                        }
                    }
                    if(adaptador==null)
                        construirRecycler();
                    else
                        adaptador.notifyDataSetChanged();
                }else{
                    Toast.makeText(DirectionActivity.this, R.string.error,
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<AddressL> call, Throwable t) {
                // Network failures are only logged, and the list keeps its current rows.
                Log.e("DirectionActivity", "onFailure: ",t);
            }
        });

    }

    /**
     * Runs each time the screen returns to the foreground, for example after NewDirectionActivity
     * closes, so edits and new addresses appear. It also runs right after onCreate, so a first
     * launch with a stored token sends two list requests.
     */
    @Override
    protected void onResume() {
        super.onResume();
        String [] securityPair = BackendHelper.signCartList(key);
        getDefaultAddres(securityPair[1],securityPair[0],token);
    }

    /**
     * The deletion waits for the user to confirm.
     */
    @Override
    public void deleteAddress(String message, String title, final String addressId) {
        showDialogo(message, title, addressId);
    }
}
