/*
 * Lets the user create an address or edit an existing one, picking a country and then a province
 * from an area list fetched from the backend. onCreate reads the stored token and key, signs a
 * request and loads the area list. getProvinces turns its top-level entries into a name-to-id map
 * for the country picker, and getCities lists the children of the chosen country for the province
 * picker. When the activity is started with an "updateAddress" bundle, the form is prefilled and
 * saving goes through the update call instead of the create call. checkFields validates the form,
 * signs the values with the stored key and sends them, and the screen closes when the request
 * completes.
 */
package com.example.alexa.ole.view;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.example.alexa.ole.R;
import com.example.alexa.ole.api.BackendCode;
import com.example.alexa.ole.api.BackendHelper;
import com.example.alexa.ole.api.ServiceGeneratorRx;
import com.example.alexa.ole.api.service.IDirectionClient;
import com.example.alexa.ole.model.address.Address;
import com.example.alexa.ole.model.address.area.AreaAddress;
import com.example.alexa.ole.model.address.area.DatumArea;
import com.example.alexa.ole.model.address.area.SonArea;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NewDirectionActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The two dialog modes passed to showDialog: true fills the province field from mapCities,
     * false fills the country field from map.
     */
    private static final boolean TYPE_CITY = true;
    private static final boolean TYPE_PROVINCE = false;
    /**
     * Set by a choice in either dialog and cleared when the province picker opens, so that picker
     * needs a country chosen first and, if dismissed without a choice, stays shut until another
     * choice is made.
     */
    private boolean provinceReady = false;
    private String cityName;
    private String provinceName;
    private String countryId;
    private String addessId;
    /**
     * Id of the chosen country, which getCities searches for; it is not restored in edit mode, so
     * the province picker stays shut there until a country is picked.
     */
    private String areaId;
    /**
     * True when started with an address to edit; checkFields then calls updateAddress with
     * addessId instead of saveAddress.
     */
    private boolean isUpdate = false;
    private String provinceId;
    private String countryName;
    private Switch swDefault;
    private TextView edtProvince;
    private TextView edtCity;
    private EditText edtCiy;
    private EditText edtName;
    private EditText edtPhone;
    private EditText edtStreet;
    private EditText edtCP;
    private TextView edt_country;
    private FrameLayout flProvince;
    private FrameLayout frame_country;
    /**
     * Country name to area id, in server order, filled by getProvinces; it stays empty until the
     * area list arrives, and while empty the country picker does not open.
     */
    private LinkedHashMap<String, String> map;
    /**
     * Province name to area id for the current country, rebuilt by each getCities call and read
     * back by the dialog's click handler.
     */
    private LinkedHashMap<String, String> mapCities;
    private AreaAddress area;
    private String name;
    private String phone;
    private String postalCode;
    private String address;
    /**
     * Token and key from the "login" preferences; the key is read only when a token exists, and
     * without a token no area list is requested.
     */
    private String token;
    private String key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_direction);

        map = new LinkedHashMap<>();
        mapCities = new LinkedHashMap<>();
        name = "";
        phone = "";
        address = "";
        postalCode = "";

        SharedPreferences preferences = getSharedPreferences("login",MODE_PRIVATE);
        token=preferences.getString("token",null);
        if(token!=null){
            key=preferences.getString("key",null);
            // Index 1 goes in as the signature and index 0 as the time; the same split is used for
            // both address calls.
            String[] signSing=BackendHelper.signCartList( key );
            getAreaList(signSing[1],signSing[0],token);

        }

        findViewById(R.id.btn_save_direction).setOnClickListener(this);


        edt_country = findViewById(R.id.edt_country);
        edtName = findViewById(R.id.edt_receiver);
        edtPhone = findViewById(R.id.edt_phone);
        edtProvince = findViewById(R.id.edt_province);
        edtCity = findViewById(R.id.edt_city);
        edtStreet = findViewById(R.id.edt_street);
        edtCP = findViewById(R.id.edt_postal_code);
        edtCiy = findViewById(R.id.edt_city);
        flProvince = findViewById(R.id.frame_province);
        flProvince.setOnClickListener(this);
        frame_country = findViewById(R.id.frame_country);
        frame_country.setOnClickListener(this);


        swDefault = findViewById(R.id.switch_address);
        swDefault.setChecked(false);

        // Extras mean edit mode: the "updateAddress" bundle prefills the form and restores the
        // country and province ids, so checkFields can pass without reopening the pickers.
        if (getIntent().getExtras()!=null) {
            Bundle address =getIntent().getExtras().getBundle("updateAddress");
            String eName =address.getString("eName");
            String ePhone =address.getString("ePhone");
            String eCountry =address.getString("eCountry");
            String eCountryId =address.getString("eCountryId");
            String eCity =address.getString("eCity");
            String eCityId =address.getString("eCityId");
            String eStreet =address.getString("eStreet");
            this.address = eStreet;
            String eCP =address.getString("eCp");
            String eProvince =address.getString("eProvince");
            String eProvinceId =address.getString("eProvinceId");
            boolean eDefault = address.getBoolean("eDefault");
            addessId =address.getString("eAddressId");

            edtName.setText(eName);
            edtPhone.setText(ePhone);
            edtCity.setText(eCity);
            edtStreet.setText(eStreet);
            edtCP.setText(eCP);
            edt_country.setText(eCountry);
            edtProvince.setText(eProvince);
            swDefault.setChecked(eDefault);
            countryId=eCountryId;
            provinceId=eProvinceId;
            isUpdate =true;
        }





    }

    /**
     * verifyCode maps a backend code to a message; an empty message means there is nothing to
     * report, otherwise the message is shown as a toast.
     */
    private void checkCodeBackend(long code){
        if(!BackendCode.verifyCode( this,(int)code ).equals( "" )){
            Toast.makeText( this, BackendCode.verifyCode(this, (int)code), Toast.LENGTH_SHORT ).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.frame_country: {
                // The city text is cleared as soon as the country picker opens, even if the dialog
                // is then dismissed.
                if (map!=null && map.size()>0) {
                    edtCity.setText( "" );
                    showDialog( new ArrayList<>( map.keySet() ), TYPE_PROVINCE );
                }
                break;
            }
            case R.id.frame_province: {
                if (provinceReady){
                    // Lists the children of areaId; readiness is used up here and comes back only
                    // with a choice in a dialog.
                    showDialog( new ArrayList<>(getCities(areaId).keySet()), TYPE_CITY );
                    provinceReady = false;
                }

                break;
            }
            case R.id.btn_save_direction: {

                checkFields();
                break;

            }
        }
    }

    /**
     * Requests the area list with the signature and time from onCreate and "0" as the last
     * argument; on success the response is kept in area and its top level becomes the country map.
     */
    private void getAreaList(String signing, String time,String token) {
        IDirectionClient client = ServiceGeneratorRx.createService(IDirectionClient.class);
        Observable<AreaAddress> listObservable= client.areaListRx(signing, time,
                token, "0");


        // The request runs on the io scheduler and results arrive on the main thread, so onNext
        // can touch views and fields directly. An error leaves map empty and the country picker
        // inert, and is told to the user.
        listObservable.subscribeOn( Schedulers.io() )
                .observeOn( AndroidSchedulers.mainThread() )
                .subscribe( new Observer<AreaAddress>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(AreaAddress areaAddress) {
                        checkCodeBackend(areaAddress.getCode());
                        // Only a success status stores the response; any other status leaves map
                        // empty after whatever message checkCodeBackend shows.
                        if(areaAddress.getStatus().equals("SUCCESSS")){
                            area=areaAddress;
                            getProvinces();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText( NewDirectionActivity.this, R.string.error, Toast.LENGTH_SHORT ).show();
                    }

                    @Override
                    public void onComplete() {

                    }
                } );
    }

    /**
     * Each top-level entry becomes a country name mapped to its id; entries sharing a name keep
     * the last id and appear once in the picker, so two entries named A with ids 1 and 2 leave A
     * mapped to 2.
     */
    private void getProvinces() {

        for (int i=0;i< area.getData().size();i++){
            String nameProvince = area.getData().get( i ).getName();
            String idProvince = area.getData().get( i ).getAreaId();
            map.put( nameProvince,idProvince );
        }
    }

    private Map<String,String> getCities(String areaId){
        // Only the chosen country's provinces are offered, not those of an earlier choice.
        mapCities.clear();
        // Looks for the entry whose id equals areaId and adds its children's names and ids; if no
        // entry matches, the map stays empty and the dialog shows no items.
        for (int i=0;i< area.getData().size();i++){
            if (area.getData().get( i ).getAreaId().equals( areaId ))
                if (area.getData().get( i ).getSons()!=null){
                    for (int j=0;j<area.getData().get( i ).getSons().size();j++){
                        String name = area.getData().get( i ).getSons().get( j ).getName();
                        String nameId = area.getData().get( i ).getSons().get( j ).getAreaId();
                        mapCities.put( name,nameId );
                    }
                }else{
                    // an area without sons is offered as its own city
                    String name = area.getData().get( i ).getName();
                    String nameId = area.getData().get( i ).getAreaId();
                    mapCities.put( name,nameId );
                }
        }

        return mapCities;
    }


    /**
     * Builds a list dialog over the given names; the chosen name is looked up in map or mapCities
     * to find its id, so the list has to come from that map's keys.
     */
    private void showDialog(List<String> list,boolean type) {
        final CharSequence[] items = list.toArray(new CharSequence[list.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.select_city);
        builder.setItems( items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String name = (String) items[i];
                if (type){
                    edtProvince.setText( name );
                    // mapCities still holds the list just shown, so the lookup returns that
                    // entry's id; if it yields none, provinceName falls back to the country text.
                    provinceId = mapCities.get( name );
                    provinceName=name;
                    if (provinceId==null){
                        provinceName = edt_country.getText().toString();
                    }
                }else{
                    edt_country.setText( name );
                    // The chosen country's id becomes both countryId and the areaId that getCities
                    // will search.
                    countryId = map.get( name );
                    areaId = countryId;
                    // A province of the previous country no longer applies.
                    provinceId = null;
                    edtProvince.setText( "" );
                }

                // Either choice reopens the province picker.
                provinceReady = true;
            }
        } );
        builder.create();
        builder.show();
    }

    /**
     * Reads the form, requires a non-empty name, phone, street, postal code and city text and set
     * country and province ids, then signs and sends either an update or a create.
     */
    private void checkFields() {
        String isDefault;

        // The default flag is sent as the string "1" or "0".
        if(swDefault.isChecked())
            isDefault="1";
        else
            isDefault="0";

        name = edtName.getText().toString();
        cityName = edtCity.getText().toString();
        phone = edtPhone.getText().toString();
        address = edtStreet.getText().toString();
        postalCode = edtCP.getText().toString();

        // A prefilled edit passes with the restored ids; a new address needs a choice in both
        // pickers, because choosing a country resets provinceId to null.
        if (! name.equals( "" ) && ! phone.equals( "" ) &&
                (provinceId!=null) && (countryId!=null) && ! address.equals( "" ) && ! postalCode.equals( "" )&&
                !TextUtils.isEmpty( cityName )){
            if (isUpdate){
                // The values signed here are the ones sent below, partly through the fields
                // countryId, provinceId and cityName, which updateAddress reads directly.
                String[] signSing = BackendHelper.signUpdateAddress( countryId, address, addessId,cityName, isDefault, name, phone, postalCode,
                        provinceId,key );
                updateAddress(address, addessId,isDefault, name, phone, postalCode, signSing[1], signSing[0],token);
            }else{
                // The create signature covers neither an address id nor the city name, while
                // saveAddress still sends cityName.
                String[] signSing = BackendHelper.signNewAddress( address,countryId, isDefault,  name, phone, postalCode,
                        provinceId,key );
                saveAddress(address,isDefault, name, phone, postalCode, signSing[1], signSing[0],token);
            }

        }else {
            Toast.makeText( this, getString( R.string.blanck_fields ), Toast.LENGTH_SHORT ).show();
        }
    }

    /**
     * Sends the edited address; countryId, provinceId and cityName come from fields set by the
     * pickers and checkFields, not from parameters.
     */
    private void updateAddress(String address, String addessId, String isDefault,  String name, String phone, String postalCode, String signing,
                               String time, String token) {

        IDirectionClient client = ServiceGeneratorRx.createService(IDirectionClient.class);
        Observable<Address > listObservable= client.updateAddressRx( address,countryId,addessId, isDefault, name, phone, postalCode,
                provinceId,cityName,signing,
                time, token );

        listObservable.subscribeOn( Schedulers.io() )
                .observeOn( AndroidSchedulers.mainThread() )
                .subscribe( new Observer <Address>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Address address) {
                        checkCodeBackend(address.getCode());
                        // Success and failure differ only in the toast; checkCodeBackend may
                        // already have shown the backend's own message.
                        if(address.getStatus().equals("SUCCESSS")){
                            Toast.makeText( NewDirectionActivity.this,"Dirección actualizada",Toast.LENGTH_SHORT ).show();
                        }
                        else {
                            Toast.makeText( NewDirectionActivity.this,"Error al actualizar información",Toast.LENGTH_SHORT ).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText( NewDirectionActivity.this,"Error al actualizar información",Toast.LENGTH_SHORT ).show();
                    }

                    @Override
                    public void onComplete() {
                        // onComplete follows onNext whatever the status, so the screen closes
                        // after a failure toast too. After onError it stays open with the
                        // failure toast.
                        finish();

                    }
                } );
    }

    /**
     * Creates an address the same way updateAddress edits one, but without an address id; it uses
     * the same fields for country, province and city.
     */
    private void saveAddress(String address, String isDefault, String name, String phone, String postalCode, String signing, String time,String token) {
        IDirectionClient client = ServiceGeneratorRx.createService(IDirectionClient.class);
        Observable<Address > listObservable= client.createAddressRx( address,countryId, isDefault, name, phone, postalCode,
                provinceId,cityName,signing,
                time, token );

        listObservable.subscribeOn( Schedulers.io() )
                .observeOn( AndroidSchedulers.mainThread() )
                .subscribe( new Observer <Address>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Address address) {
                        checkCodeBackend(address.getCode());
                        // A success status is recognised by the same literal used for the area
                        // list, and any other value gives the failure toast.
                        if(address.getStatus().equals("SUCCESSS")){
                            Toast.makeText( NewDirectionActivity.this,"Dirección guardada",Toast.LENGTH_SHORT ).show();
                        }
                        else {
                            Toast.makeText( NewDirectionActivity.this,"Error al guardar información",Toast.LENGTH_SHORT ).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText( NewDirectionActivity.this,"Error al guardar información",Toast.LENGTH_SHORT ).show();
                    }

                    @Override
                    public void onComplete() {
                        // Closes the screen once the call completes, whatever the status; after
                        // onError it stays open with only the failure toast.
                        finish();

                    }
                } );
    }
}
