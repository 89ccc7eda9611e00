/*
 * Fetches one help text from the backend, by the id in the "text" intent extra, and shows it as
 * formatted HTML. The request runs on an RxJava IO thread. Its result comes back on the main
 * thread, where the backend code message is shown and the content is set on the TextView. Nothing
 * is requested when the extra is absent.
 */
package com.example.alexa.ole.view;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.alexa.ole.R;
import com.example.alexa.ole.api.BackendCode;
import com.example.alexa.ole.api.ServiceGeneratorRx;
import com.example.alexa.ole.api.service.IDirectionClient;
import com.example.alexa.ole.model.help.detail.HelpDetail;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class HelpDetailActivity extends AppCompatActivity {
    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_detail);
        textView= findViewById(R.id.text_detail_help);

        String idText=getIntent().getStringExtra("text");
        if (idText!=null){
            getTextFromBackend(idText);
        }
    }

    /**
     * Shows BackendCode's message for the response code as a toast, and shows nothing when the
     * message is empty.
     */
    private void checkCodeBackend(long code){
        int intVal=(int)code;
        if(!BackendCode.verifyCode(HelpDetailActivity.this,intVal).equals("")){
            Toast.makeText(HelpDetailActivity.this,BackendCode.verifyCode(HelpDetailActivity.this,intVal),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * subscribeOn moves the network call to the IO scheduler. observeOn delivers onNext and
     * onError on the main thread, which the TextView and toasts require.
     */
    private void getTextFromBackend(String id){
        IDirectionClient helpTextClient = ServiceGeneratorRx.createService(IDirectionClient.class);
        helpTextClient.helpDetailRx(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<HelpDetail>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(HelpDetail helpDetail) {
                        checkCodeBackend(helpDetail.getCode());
                        // API 24 and later take the flags overload of fromHtml, and older releases
                        // only have the single-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            textView.setText(Html.fromHtml(helpDetail.getData().getContent(),Html.FROM_HTML_MODE_COMPACT));
                        } else {
                            textView.setText(Html.fromHtml(helpDetail.getData().getContent()));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request only shows the generic error, and the text view keeps
                        // its layout content.
                        Toast.makeText(HelpDetailActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
