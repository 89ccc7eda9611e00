/*
 * A screen with one button that hands a plain-text invite to the system share picker. The
 * toolbar's up arrow closes the screen.
 */
package com.example.alexa.ole.view;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.example.alexa.ole.R;

/**
 * Invite a friend: the button opens the share sheet with the invite text.
 */
public class ShareActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        Toolbar toolbar = findViewById(R.id.toolbarShare);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.invite_friends);
        toolbar.setNavigationOnClickListener(v -> finish());

        Button btnShare = findViewById(R.id.btn_share);
        btnShare.setOnClickListener(v -> {
            // ACTION_SEND with type text/plain offers every app that accepts plain text. The
            // subject is the app name and the body is the share_invite string.
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            send.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_invite));
            // createChooser makes the system show the picker each time, titled with share_chooser,
            // instead of reusing a remembered default app.
            startActivity(Intent.createChooser(send, getString(R.string.share_chooser)));
        });
    }
}
