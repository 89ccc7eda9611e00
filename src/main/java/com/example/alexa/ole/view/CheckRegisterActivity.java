/*
 * Shows a confirmation message with the registered email, and a button that opens the login screen
 * and closes this one.
 */
package com.example.alexa.ole.view;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.alexa.ole.R;

/**
 * Confirms the account made for the email in the "emailReg" extra and leads to the login.
 */
public class CheckRegisterActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_register);

        String email = getIntent().getStringExtra("emailReg");
        TextView tvMessage = findViewById(R.id.tv_check_register);
        // A missing extra shows the message with an empty email instead of "null".
        tvMessage.setText(getString(R.string.check_register_msg, email == null ? "" : email));

        Button btnLogin = findViewById(R.id.btn_check_login);
        btnLogin.setOnClickListener(v -> {
            startActivity(new Intent(CheckRegisterActivity.this, LoginActivity.class));
            // Finishing removes this screen, so going back from login does not return here.
            finish();
        });
    }
}
