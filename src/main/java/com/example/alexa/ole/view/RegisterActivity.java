/*
 * Registers an account by email: the three trimmed fields must all be non-empty, then they are
 * sent in one request while touches are blocked. A "SUCCESSS" status opens CheckRegisterActivity
 * with the email and closes this screen, a "fail" status toasts the server message, and any other
 * outcome shows a generic problem toast.
 */
package com.example.alexa.ole.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.example.alexa.ole.R;
import com.example.alexa.ole.api.BackendCode;
import com.example.alexa.ole.api.ServiceGenerator;
import com.example.alexa.ole.api.service.IDirectionClient;
import com.example.alexa.ole.model.emailLogin.RegisterOle;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterActivity extends AppCompatActivity {

    private EditText email, password, passwordR;
    private Button btn_Reg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        email = findViewById(R.id.edt_reg_email);
        password = findViewById(R.id.edt_reg_password);
        passwordR = findViewById(R.id.edt_reg_passwordR);
        btn_Reg = findViewById(R.id.btn_register);

        btn_Reg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyFields();
            }
        });
    }

    /**
     * Trimming makes a field of only spaces count as blank, so it gets the blank-fields toast
     * instead of a request.
     */
    private void verifyFields() {
        String strEmail = email.getText().toString().trim();
        String strPassword = password.getText().toString().trim();
        String strPasswordR = passwordR.getText().toString().trim();

        if (!strEmail.equals("") && !strPassword.equals("") && !strPasswordR.equals("")) {
            register(strEmail, strPassword, strPasswordR);
        } else {
            Toast.makeText(this, getString(R.string.blanck_fields), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Here the HTTP status code is passed in, and a non-empty message from verifyCode is shown as
     * a toast.
     */
    private void checkCodeBackend(long response) {
        if (!BackendCode.verifyCode(RegisterActivity.this, (int) response).equals(""))
            Toast.makeText(RegisterActivity.this, BackendCode.verifyCode(RegisterActivity.this, (int) response), Toast.LENGTH_SHORT).show();
    }

    private void register(String strEmail, String strPassword, String strPasswordR) {
        IDirectionClient iDirectionClient = ServiceGenerator.createService(IDirectionClient.class);
        Call<RegisterOle> getRegister = iDirectionClient.registerEmail(strEmail, strPassword, strPasswordR);
        // Touches are blocked until the answer, so a second tap sends no second request.
        setVisibleInterface(true);

        getRegister.enqueue(new Callback<RegisterOle>() {
            @Override
            public void onResponse(@NonNull Call<RegisterOle> call, @NonNull Response<RegisterOle> response) {

                // The code is checked before isSuccessful, so an error status can still produce a
                // toast even though no body is read.
                checkCodeBackend(response.code());

                if (response.isSuccessful()) {
                    if (response.body().getStatus().equals("SUCCESSS")) {
                        Intent intent = new Intent(RegisterActivity.this, CheckRegisterActivity.class);
                        intent.putExtra("emailReg", strEmail);
                        startActivity(intent);
                        // Finishing means back from the check screen does not return to the form.
                        finish();
                    } else if (response.body().getStatus().equals("fail")) {
                        Toast.makeText(RegisterActivity.this, response.body().getMsg(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(RegisterActivity.this, "Ocurrio un problema", Toast.LENGTH_SHORT).show();
                    }
                }

                // Touches come back after any response, including an unsuccessful HTTP one, which
                // shows nothing beyond the code toast.
                setVisibleInterface(false);
            }

            @Override
            public void onFailure(@NonNull Call<RegisterOle> call, @NonNull Throwable t) {
                Log.w("RegisterActivity", "onFailure: ", t);
                setVisibleInterface(false);
                Toast.makeText(RegisterActivity.this, "Ocurrio un problema", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * True blocks every touch on the window and false restores them; one false call undoes any
     * number of true calls.
     */
    private void setVisibleInterface(boolean visible) {
        if (visible)
            //User Interaction Disable
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        else
            //User Interaction Enable
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
}
