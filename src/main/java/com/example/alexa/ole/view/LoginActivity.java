/*
 * Email and password login screen. Both register controls open RegisterActivity. The check button
 * validates the fields and sends the credentials. On a "SUCCESSS" status the email, token and
 * secret key are saved in the "login" preferences, which other screens such as DirectionActivity
 * read, and MainActivity is opened. Touch input to the window is blocked while the request runs
 * and is restored in both callbacks.
 */
package com.example.alexa.ole.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.example.alexa.ole.R;
import com.example.alexa.ole.api.BackendCode;
import com.example.alexa.ole.api.ServiceGenerator;
import com.example.alexa.ole.api.service.IDirectionClient;
import com.example.alexa.ole.model.emailLogin.login.LoginEmail;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener{
    private static final String TAG="LoginActivity";
    private TextView link, tvLinkRegister;
    private Button btnCheck, btn_register;
    private EditText edtEmail, edtPassword;
    private Toolbar toolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        toolbar=findViewById(R.id.toolbarLog);
        setSupportActionBar(toolbar);
        getSupportActionBar().show();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Login");

        btnCheck=findViewById(R.id.btn_check_number);
        btn_register=findViewById(R.id.btn_register);

        btnCheck.setOnClickListener(this);
        btn_register.setOnClickListener(this);

        link=findViewById(R.id.link);
        link.setOnClickListener(this);

        tvLinkRegister=findViewById(R.id.link_register);
        tvLinkRegister.setOnClickListener(this);

        edtEmail=findViewById(R.id.edt_login_email);
        edtPassword=findViewById(R.id.edt_login_password);

    }

    private void checkCodeBackend(long code){
        int intVal=(int)code;
        if(!BackendCode.verifyCode(this,intVal).equals("")){
            Toast.makeText(this,BackendCode.verifyCode(this,intVal),Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {

        Intent intent;
        // The button and the text link both lead to registration through the shared case below.
        switch(v.getId()){
            case R.id.btn_check_number:
                verifyFields();
                break;
            case R.id.btn_register:
            case R.id.link_register:
                intent= new Intent(LoginActivity.this,RegisterActivity.class);
                startActivity(intent);
                break;
        }
    }
    private void verifyFields(){
        String email= edtEmail.getText().toString();
        String password=edtPassword.getText().toString();

        // An empty field stops the login here. A field of only spaces isn't empty and passes this
        // check.
        if(email.equals("") || password.equals("")){
            Toast.makeText(LoginActivity.this,getString(R.string.blanck_fields),Toast.LENGTH_SHORT).show();
        }else {
            // An address is rejected only when it has neither '@' nor '.'. For example "userhost"
            // is rejected, while "user@host" and "user.host" both go on to login.
            if(!email.contains("@") && !email.contains(".")){
                Toast.makeText(LoginActivity.this,getString(R.string.email_invalid),Toast.LENGTH_SHORT).show();
            }else{
                login(email,password);
            }
        }
    }

    private void login(String email, String password){
        // Blocks touches before the request starts, so repeated taps can't send a second login.
        setVisibleInterface(true);
        IDirectionClient emailLoginClient = ServiceGenerator.createService(IDirectionClient.class);
        Call<LoginEmail> call = emailLoginClient.emailLogin(email,password);
        call.enqueue(new Callback<LoginEmail>() {
            @Override
            public void onResponse(Call<LoginEmail> call, Response<LoginEmail> response) {
                // A non-2xx response has no parsed body, so the code message is only shown when a
                // body exists.
                if (response.body() != null)
                    checkCodeBackend(response.body().getCode());
                if (response.isSuccessful()) {
                    if (response.body().getStatus().equals("SUCCESSS")) {
                        LoginEmail loginResponse = response.body();
                        String loginEmail = loginResponse.getLoginData().getEmail();
                        String token = loginResponse.getLoginData().getToken();
                        String key = loginResponse.getLoginData().getSecretKey();

                        // These three values form the session. token and key are what
                        // DirectionActivity reads to sign its requests.
                        SharedPreferences settings = getSharedPreferences("login",
                                Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("email", loginEmail);
                        editor.putString("token", token);
                        editor.putString("key", key);
                        editor.apply();
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        // If MainActivity is already in the task, CLEAR_TOP removes every activity
                        // above it, this login screen included.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else if (response.body().getStatus().equals("fail")) {
                        Toast.makeText(LoginActivity.this, response.body().getMsg(),
                                Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(LoginActivity.this, "Problema al iniciar sesión",
                                Toast.LENGTH_SHORT).show();
                    }
                }else{
                    // A non-2xx response is only logged, and the user sees no message.
                    Log.d("Response errorBody", String.valueOf(response.errorBody()));
                }
                // Restores touch input after any response, whatever its status.
                setVisibleInterface(false);
            }

            @Override
            public void onFailure(Call<LoginEmail> call, Throwable t) {
                Log.w(TAG, "onFailure: ",t);
                // Also restores touch input after a network failure, otherwise the screen would
                // stay untouchable.
                setVisibleInterface(false);
            }
        });
    }

    // Blocks touch input while a request is running
    private void setVisibleInterface(boolean visible){
        if (visible){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }else{
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }
}
