/*
 * Posts a comment. send trims the text, needs a stored login token and signs the content with the
 * stored key. It calls the backend with the send button disabled so a second tap cannot send a
 * duplicate. On success a toast appears and the screen closes. Otherwise a message for the backend
 * code, or the reply's own msg, is shown, and the button is enabled again on every outcome.
 */
package com.example.alexa.ole.view;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.example.alexa.ole.R;
import com.example.alexa.ole.api.BackendCode;
import com.example.alexa.ole.api.BackendHelper;
import com.example.alexa.ole.api.ServiceGenerator;
import com.example.alexa.ole.api.service.IDirectionClient;
import com.example.alexa.ole.model.comment.CommentResult;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends the user's comment, signed with the login token and key; an empty one is refused.
 */
public class CommentActivity extends AppCompatActivity {

    private EditText edtComment;
    private Button btnSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);

        Toolbar toolbar = findViewById(R.id.toolbarComment);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.comments);
        toolbar.setNavigationOnClickListener(v -> finish());

        edtComment = findViewById(R.id.edt_comment);
        btnSend = findViewById(R.id.btn_send_comment);
        btnSend.setOnClickListener(v -> send());
    }

    private void send() {
        // Trimmed first, so whitespace-only text counts as empty and the sent text has no outer
        // spaces.
        String content = edtComment.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, R.string.comment_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // The "login" preferences hold the token and signing key saved at login. The key may be
        // null if none was saved.
        SharedPreferences preferences = getSharedPreferences("login", MODE_PRIVATE);
        String token = preferences.getString("token", null);
        if (token == null) {
            Toast.makeText(this, R.string.comment_login, Toast.LENGTH_SHORT).show();
            return;
        }
        // Element 1 is passed before element 0, the same sign-then-time order that the coupon and
        // order screens use for their signed calls.
        String[] signParams = BackendHelper.signComment(content, preferences.getString("key", null));

        // Disabled before enqueueing, so repeated taps during the request do nothing.
        btnSend.setEnabled(false);
        IDirectionClient client = ServiceGenerator.createService(IDirectionClient.class);
        client.sendComment(content, signParams[1], signParams[0], token).enqueue(new Callback<CommentResult>() {
            @Override
            public void onResponse(@NonNull Call<CommentResult> call, @NonNull Response<CommentResult> response) {
                // Re-enabled first, so every response path leaves the button usable again.
                btnSend.setEnabled(true);
                CommentResult result = response.body();
                // An HTTP error or empty body is reported through the HTTP status code instead of
                // the reply.
                if (!response.isSuccessful() || result == null) {
                    toastCode(response.code());
                    return;
                }
                // Success is recognised only by the exact status string compared here. Any other
                // status falls to the code check.
                if ("SUCCESSS".equals(result.getStatus())) {
                    Toast.makeText(CommentActivity.this, R.string.comment_sent, Toast.LENGTH_SHORT).show();
                    finish();
                } else if (!toastCode(result.getCode())) {
                    Toast.makeText(CommentActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<CommentResult> call, @NonNull Throwable t) {
                // Network or parsing failure: a generic error toast, and the typed text stays for
                // a retry.
                btnSend.setEnabled(true);
                Toast.makeText(CommentActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Toasts the code's message, if any; true when one was shown. */
    private boolean toastCode(int code) {
        String text = BackendCode.verifyCode(this, code);
        if (text.equals("")) return false;
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
        return true;
    }
}
