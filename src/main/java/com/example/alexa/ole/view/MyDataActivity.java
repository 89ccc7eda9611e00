/*
 * Shows and edits the logged-in user's profile (avatar, name, gender and age) against a backend
 * reached through IDirectionClient with RxJava. onCreate reads the token and key from the "login"
 * SharedPreferences and fetches the profile. Each field row opens a dialog; the chosen value is
 * shown at once, signed with the stored key through BackendHelper, and sent by a matching update
 * method. Avatar changes are not sent to the backend here: the picked path is saved under
 * "userAvatar", and getInfo shows it in place of the server avatar. Tapping the avatar first
 * checks storage and camera permissions.
 */
package com.example.alexa.ole.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.alibaba.fastjson.JSONObject;
import com.bigkoo.alertview.AlertView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.alexa.ole.R;
import com.example.alexa.ole.api.BackendCode;
import com.example.alexa.ole.api.BackendHelper;
import com.example.alexa.ole.api.ServiceGeneratorRx;
import com.example.alexa.ole.api.service.IDirectionClient;
import com.example.alexa.ole.model.user.User;
import com.example.alexa.ole.util.AlertUtils;
import com.example.alexa.ole.util.RealPathFromUriUtils;
import com.google.android.material.snackbar.Snackbar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class MyDataActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "MyDataActivity";
    private FrameLayout flIcon;
    private FrameLayout flName;
    private FrameLayout flGenre;
    private FrameLayout flAge;
    private ImageView icon;
    private TextView name;
    private TextView genre;
    private TextView age;
    /**
     * Holds the "login" preferences file; onActivityResult writes to it, so it relies on onCreate
     * having assigned it first.
     */
    private SharedPreferences prefs;
    private String token;
    /**
     * Signing key passed to every BackendHelper.sign* call; it is read only when a token exists,
     * so it stays null otherwise.
     */
    private String key;
    /**
     * Absolute path of the last file made by creaArchivoImagen; empty until that runs.
     */
    private String fotoPathTemp = "";

    /**
     * Request codes for startActivityForResult; capturaFoto launches the camera with COD_FOTO.
     */
    final int COD_SELECCIONA = 10;
    final int COD_FOTO = 20;
    /**
     * Values accepted by creaArchivoImagen to choose the folder that holds a captured photo.
     */
    private static final int MEMORIA_INTERNA = 2;
    private static final int MEMORIA_SD = 1;

    public static final int REQUEST_PICK_IMAGE = 11101;
    /**
     * Avatar path saved on this device, or null if none was saved; when non-empty, getInfo loads
     * it instead of the server avatar.
     */
    private String imgPathLocal = "";

    private AlertView photoPickerDialog;
    private FunctionConfig functionConfig = null;

    private static final int PERMISSION_REQUEST_CODE = 12345;
    private View mLayout;
    private static final String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    private static final String CAMERA = "android.permission.CAMERA";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_data);

        mLayout = findViewById(R.id.constraint_mydata);

        flIcon = findViewById(R.id.fl_icon);
        flIcon.setOnClickListener(this);
        flName = findViewById(R.id.fl_name);
        flName.setOnClickListener(this);
        flGenre = findViewById(R.id.fl_genre);
        flGenre.setOnClickListener(this);
        flAge = findViewById(R.id.fl_age);
        flAge.setOnClickListener(this);

        Toolbar toolbar = findViewById(R.id.toolbarData);
        setSupportActionBar(toolbar);
        getSupportActionBar().show();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("");

        icon = findViewById(R.id.img_icon_profile_mydata);
        name = findViewById(R.id.txt_name_mydata);
        genre = findViewById(R.id.txt_genre_mydata);
        age = findViewById(R.id.txt_age_mydata);

        // Without a token no request is made and the text views keep their layout defaults.
        prefs = getSharedPreferences("login", Context.MODE_PRIVATE);
        token = prefs.getString("token", null);
        imgPathLocal = prefs.getString("userAvatar", null);
        if (token != null) {
            key = prefs.getString("key", null);
            // BackendHelper returns the timestamp at index 0 and the signature at index 1; the
            // same order is used at every signing call below.
            String resultado[] = BackendHelper.signCartList(key);
            String ts = resultado[0];
            String sig = resultado[1];
            getInfo(sig, ts, token);
        }
    }

    /**
     * Builds a single-image picker that always crops, then shows it. A successful pick goes to
     * displayImage; the failure callback does nothing.
     */
    private void showPicker() {
        functionConfig = new FunctionConfig.Builder()
                .setEnableCrop(true)
                .setForceCrop(true)
                .setMutiSelectMaxSize(1)
                .build();
        photoPickerDialog = AlertUtils.photoPicker(this, functionConfig, new GalleryFinal.OnHanlderResultCallback() {
            @Override
            public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
                Log.i(TAG, JSONObject.toJSONString(resultList));
                // A null or empty result list is ignored, so the avatar stays unchanged.
                if (null != resultList && resultList.size() > 0) {
                    String photoPath = resultList.get(0).getPhotoPath();
                    displayImage(photoPath);
                }
            }

            @Override
            public void onHanlderFailure(int requestCode, String errorMsg) {

            }
        }, true);
        photoPickerDialog.show();
    }

    /**
     * Shows the photo cropped to a circle and saves its path under "userAvatar", so the next
     * getInfo after a restart loads this local file and not the server avatar.
     */
    private void displayImage(String photoPath) {
        Glide.with(MyDataActivity.this)
                .load(photoPath) // or URI/path
                .apply(RequestOptions.bitmapTransform(new CropCircleTransformation())) //aplicar efectos
                .into(icon); //imageview to set thumbnail to

        prefs = getSharedPreferences("login", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("userAvatar", photoPath);
        editor.apply();

    }

    /**
     * verifyCode turns a backend result code into a message, and an empty message means nothing to
     * report; only a non-empty one is shown as a toast. The long code is narrowed to int before
     * the lookup.
     */
    private void checkCodeBackend(long resultCode) {
        if (BackendCode.verifyCode(MyDataActivity.this, (int) resultCode).equals("")) {
        } else {
            Toast.makeText(MyDataActivity.this, BackendCode.verifyCode(MyDataActivity.this, (int) resultCode), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches taps on the four field rows. The avatar row opens the picker only when both
        // permissions are already held; otherwise it goes through pedirPermisos, whose grant path
        // opens the system gallery instead.
        switch (view.getId()) {
            case R.id.fl_icon:
                if (verificaPermisos()) {
                    showPicker();
                } else {
                    pedirPermisos();
                }
                break;
            case R.id.fl_name:
                showCustomDialog("name");
                break;
            case R.id.fl_genre:
                // The labels at index 0 and 1 become the dialog items; showlistDialog decides the
                // gender code from the tapped label's text.
                String genere[] = {getString(R.string.man), getString(R.string.woman)};
                showlistDialog(genere);
                break;
            case R.id.fl_age:
                showCustomDialog("age");
                break;
            default:
                break;
        }

    }

    /**
     * Fetches the profile on an IO thread and fills the views on the main thread. onError is
     * empty, so a failed request leaves the screen as the layout set it.
     */
    private void getInfo(String sig, final String ts, String token) {
        io.reactivex.Observer<User> observer = new io.reactivex.Observer<User>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(User result) {
                // Any backend error message is shown before the fields are read; each field is
                // written only when it is non-null.
                checkCodeBackend(result.getCode());
                String gender = result.getData().getGender();
                if (gender != null) {

                    // Code "1" shows "Hombre" and any other non-null code shows "Mujer", the
                    // reverse of the mapping in showlistDialog.
                    if(gender.equals("1")){
                        genre.setText("Hombre");
                    }else{
                        genre.setText("Mujer");
                    }

                }
                String userAge = result.getData().getAge();
                if (userAge != null) {
                    age.setText(userAge);
                }
                String userName = result.getData().getName();
                if (userName != null) {
                    name.setText(userName);
                }
                String avatar = result.getData().getAvatar();
                // If imgPathLocal is null or "", the server avatar is loaded; otherwise the saved
                // local path wins, for example a file picked earlier through onActivityResult.
                Glide.with(MyDataActivity.this)
                        .load(TextUtils.isEmpty(imgPathLocal) ? avatar :imgPathLocal) // or URI/path
                        .apply(RequestOptions.bitmapTransform(new CropCircleTransformation())) //aplicar efectos
                        .into(icon); //imageview to set thumbnail to
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {

            }
        };
        IDirectionClient client = ServiceGeneratorRx.createService(IDirectionClient.class);
        client.getUserRx(sig, ts, token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Sends the new name with the signature from BackendHelper.signName. The success toast appears
     * only when the status equals the exact literal compared below; any other status shows nothing
     * beyond checkCodeBackend's message.
     */
    private void updateInfoName(String name, String sig, String ts, String token) {
        io.reactivex.Observer<User> observer = new io.reactivex.Observer<User>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(User result) {
                checkCodeBackend(result.getCode());
                if (result.getStatus().equals("SUCCESSS")) {
                    Toast.makeText(MyDataActivity.this, "actualizado con exito", Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onError(Throwable e) {
                // The new value is already on screen, so the user is told it was not saved.
                Toast.makeText(MyDataActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {

            }
        };
        IDirectionClient client = ServiceGeneratorRx.createService(IDirectionClient.class);
        client.updateUserNameRx(name, sig, ts, token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Same flow as updateInfoName for age, signed by signAge. On a request error the age text
     * already shows the new value, so the toast is the only sign that it was not saved.
     */
    private void updateInfoAge(String age, String sig, String ts, String token) {
        io.reactivex.Observer<User> observer = new io.reactivex.Observer<User>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(User result) {
                checkCodeBackend(result.getCode());
                if (result.getStatus().equals("SUCCESSS")) {
                    Toast.makeText(MyDataActivity.this, "actualizado con exito", Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(MyDataActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {

            }
        };
        IDirectionClient client = ServiceGeneratorRx.createService(IDirectionClient.class);
        client.updateUserAgeRx(age, sig, ts, token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Sends the gender code ("1" or "2") signed by signGenre and reports the result the same way
     * as the other update methods.
     */
    private void updateInfo(String gender, String sig, String ts, String token) {
        io.reactivex.Observer<User> observer = new io.reactivex.Observer<User>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(User result) {
                checkCodeBackend(result.getCode());
                if (result.getStatus().equals("SUCCESSS")) {
                    Toast.makeText(MyDataActivity.this, "actualizado con exito", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(MyDataActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {

            }
        };
        IDirectionClient client = ServiceGeneratorRx.createService(IDirectionClient.class);
            client.updateUserRx(gender, sig, ts, token)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observer);
    }


    /**
     * Offers two options matched by label text: "Cargar Imagen" opens the gallery through
     * getImage, and "Default" points the avatar view at a URI parsed from the fixed string.
     */
    private void elegirOpcionFoto() {
        final CharSequence[] opciones = {"Cargar Imagen", "Default"};
        final AlertDialog.Builder alertOpciones = new AlertDialog.Builder(this);
        alertOpciones.setTitle("Selecciona una opción para obtener tu foto Perfil");
        alertOpciones.setItems(opciones, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int opcion) {
                if (opciones[opcion].equals("Cargar Imagen")) {
                    getImage();
                } else {
                    if (opciones[opcion].equals("Default")) {
                        Toast.makeText(MyDataActivity.this, "Elegiste imagen por default", Toast.LENGTH_SHORT).show();
                        Uri icImage = Uri.parse("R.mipmap.ic_launcher_round");
                        icon.setImageURI(icImage);
                    } else {
                        dialog.dismiss();
                    }
                }
            }
        });
        alertOpciones.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Acts only on PERMISSION_REQUEST_CODE, and only when both the first and second results
        // are granted. A result array shorter than two counts as denied.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            boolean isSuccess1 = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean isSuccess2 = grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED;
            if (grantResults.length > 0 && isSuccess1 && isSuccess2) {
                getImage();
            } else {
                // Shown for any denial, including a partial one where only one of the two
                // permissions was granted.
                Toast.makeText(this, "请设置必要权限", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Single entry point for choosing a gallery image; the permission callback and
     * elegirOpcionFoto both go through it.
     */
    private void getImage(){
        cargarImagen();
    }

    /**
     * True only when external storage is mounted read-write; a read-only mount or any other state
     * returns false.
     */
    private boolean verificaSd() {
        String estado = Environment.getExternalStorageState();
        if (estado.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else if (estado.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            return false;
        } else {
            return false;
        }
    }

    /**
     * Starts the camera only if an app can handle the capture intent. If creating the target file
     * throws, the error is logged and nothing is launched.
     */
    private void capturaFoto(int seleccion) {
        Intent intentCaptura = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intentCaptura.resolveActivity(getPackageManager()) != null) {
            File archivoFoto = null;
            try {
                archivoFoto = creaArchivoImagen(seleccion);
            } catch (IOException ex) {
                Log.w(TAG, "capturaFoto: error", ex);
            }
            if (archivoFoto != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri fotoUri = FileProvider.getUriForFile(MyDataActivity.this, getApplicationContext().getPackageName() + ".provider", archivoFoto);
                    intentCaptura.putExtra(MediaStore.EXTRA_OUTPUT, fotoUri);
                    intentCaptura.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                } else
                    intentCaptura.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(archivoFoto));
                startActivityForResult(intentCaptura, COD_FOTO);
            }

        }
    }

    /**
     * Picks the target folder and creates a uniquely named empty .jpg in it. For MEMORIA_SD, index
     * 1 of getExternalFilesDirs is the second external volume, which is present only when the
     * device reports one. Any other selection value leaves the folder null, so createTempFile uses
     * the system temp directory.
     */
    private File creaArchivoImagen(int seleccion) throws IOException {
        File direcImagen = null;

        if (seleccion == MEMORIA_SD) {
            File[] externalFilcDirs = MyDataActivity.this.getExternalFilesDirs(null);
            String sdPath = externalFilcDirs[1].getAbsolutePath()
                    + File.separator + "PICTURES";
            direcImagen = new File(sdPath);
            boolean existe = direcImagen.exists();
            // mkdir creates only the last path segment; the log line prints both when the folder
            // existed and when it was just made.
            if (existe || direcImagen.mkdir()) {
                Log.w(TAG, "creaArchivoImagen: el directorio ya existe");
            }
        } else if (seleccion == MEMORIA_INTERNA) {
            direcImagen = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        }

        // The pattern yields a 17-character prefix, above the 3-character minimum that
        // createTempFile requires; createTempFile then adds random digits before ".jpg", so two
        // photos in the same second still get different names.
        SimpleDateFormat formatoFecha = new SimpleDateFormat("yyyyMMdd_HH-mm-ss");
        String fotoTomada = formatoFecha.format(new Date());
        File imagen = File.createTempFile(fotoTomada, ".jpg", direcImagen);
        fotoPathTemp = imagen.getAbsolutePath();
        return imagen;
    }

    /**
     * Opens a chooser for a gallery pick; the result comes back in onActivityResult under
     * REQUEST_PICK_IMAGE.
     */
    private void cargarImagen() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/");
        startActivityForResult(Intent.createChooser(intent, "Seleccione la aplicación"), REQUEST_PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for REQUEST_PICK_IMAGE is handled; other request codes and
        // cancelled picks are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_PICK_IMAGE) {
                if (data != null) {
                    // The helper turns the returned content URI into a file path. That path is
                    // displayed without the circle crop and saved as "userAvatar", just as
                    // displayImage saves a path.
                    String imgPath  = RealPathFromUriUtils.getRealPathFromUri(this, data.getData());
                    Log.i(TAG, "realPathFromUri--" + imgPath);
                    Glide.with(MyDataActivity.this)
                            .load(imgPath) // or URI/path
                            .into(icon); //imageview to set thumbnail to

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("userAvatar", imgPath);
                    editor.apply();


                } else {
                    Toast.makeText(this, "图片损坏，请重新选择", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Lists the gender labels. Tapping one shows it right away, then signs and sends the matching
     * code through updateInfo.
     */
    private void showlistDialog(final String[] list) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.genre_list))
                .setItems(list, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        String selection = list[which];
                        genre.setText(selection);
                        String genreS;
                        // Only a label equal to "Hombre" sends "1"; any other text, including a
                        // translated label for men, sends "2".
                        if(selection.equals("Hombre")){
                            genreS = "1";
                        }else{
                            genreS = "2";
                        }
                        String resultado[] = BackendHelper.signGenre(genreS, key);
                        String ts = resultado[0];
                        String sig = resultado[1];
                        updateInfo(genreS, sig, ts, token);
                    }
                });
        builder.create();
        builder.show();
    }


    /**
     * "name" opens the name dialog and any other value opens the age dialog. Both dialogs cannot
     * be dismissed by tapping outside, so the user must press OK or cancel.
     */
    private void showCustomDialog(String dialogType) {
        LayoutInflater inflater = getLayoutInflater();

        if (dialogType.equals("name")) {
            final View dialogLayout = inflater.inflate(R.layout.dialog_name, null);
            final EditText nameD = dialogLayout.findViewById(R.id.edtName);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.title_dialog_name));
            builder.setMessage(getString(R.string.message_dialog_name));
            builder.setCancelable(false);
            builder.setView(dialogLayout);

            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dlg, int sumthin) {
                    // The trimmed text is shown and sent even when empty, so blank input sets the
                    // name to "".
                    String nameS = nameD.getText().toString().trim();
                    name.setText(nameS);
                    String resultado[] = BackendHelper.signName(nameS, key);
                    String ts = resultado[0];
                    String sig = resultado[1];
                    updateInfoName(nameS, sig, ts, token);
                }
            });

            builder.setNegativeButton(getString(R.string.negative_btn_dialog), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dlg, int sumthin) {
                    Toast.makeText(getApplicationContext(), getString(R.string.toast_negative_dialog), Toast.LENGTH_SHORT).show();
                }
            });
            builder.show();
        } else {
            final View dialogLayout = inflater.inflate(R.layout.dialog_age, null);
            final EditText ageD = dialogLayout.findViewById(R.id.edtAge);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.title_dialog_age));
            builder.setMessage(getString(R.string.message_dialog_age));
            builder.setCancelable(false);
            builder.setView(dialogLayout);

            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dlg, int sumthin) {
                    // Age is sent as typed text after trimming; nothing here checks that it is
                    // numeric.
                    String ageS = ageD.getText().toString().trim();
                    age.setText(ageS);
                    String resultado[] = BackendHelper.signAge(ageS, key);
                    String ts = resultado[0];
                    String sig = resultado[1];
                    updateInfoAge(ageS, sig, ts, token);
                }
            });

            builder.setNegativeButton(getString(R.string.negative_btn_dialog), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dlg, int sumthin) {
                    Toast.makeText(getApplicationContext(), getString(R.string.toast_negative_dialog), Toast.LENGTH_SHORT).show();
                }
            });
            builder.show();
        }
    }

    /**
     * Before Android M permissions are granted at install, so this returns true; after that, both
     * storage write and camera must be granted.
     */
    private boolean verificaPermisos() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return (ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, CAMERA) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * If the system advises a rationale for either permission, the settings Snackbar is shown
     * (twice when both apply) and no request is made. The system dialog is requested only when
     * neither permission needs a rationale, for example on the first request.
     */
    private void pedirPermisos() {

        if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)) {
            mostrarConfiguración();
        }
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, CAMERA)) {
            mostrarConfiguración();
        }

        if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)
                || ActivityCompat.shouldShowRequestPermissionRationale(this, CAMERA)) {

        } else {
            ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE, CAMERA}, PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Shows a long Snackbar on the root layout whose action opens this app's settings page, where
     * the user can grant the permissions by hand.
     */
    private void mostrarConfiguración(){
        Snackbar.make(mLayout, "Permisos necesarios para esta funcionalidad",
                Snackbar.LENGTH_LONG)
                .setAction("Configuracion", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        abrirConfiguracion();
                    }
                }).show();
    }

    private void abrirConfiguracion(){
        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" scheme plus this package name makes the settings screen open on this
        // app's details.
        i.setData(Uri.parse("package:" + getPackageName()));
        startActivity(i);
    }

}
