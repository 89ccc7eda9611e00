/*
 * Drives the profile tab: it shows the signed-in user's name and avatar and a badge with the
 * number of pending orders. It routes each button to its screen, and sends a signed-out user to
 * login or registration instead. Login state comes from the "login" shared preferences: a stored
 * email means signed in, and the stored key and token sign each backend request. onCreate fetches
 * the user, onCreateView wires the views and fetches the pending count, and onResume repeats these
 * fetches so the tab refreshes when it becomes visible again. Both fetches run on an io thread and
 * deliver results on the main thread.
 */
package com.example.alexa.ole.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.alexa.ole.R;
import com.example.alexa.ole.api.BackendCode;
import com.example.alexa.ole.api.BackendHelper;
import com.example.alexa.ole.api.ServiceGeneratorRx;
import com.example.alexa.ole.api.service.IDirectionClient;
import com.example.alexa.ole.model.pendingPay.PendingPay;
import com.example.alexa.ole.model.pendingPay.PendingPayList;
import com.example.alexa.ole.model.user.User;
import com.example.alexa.ole.view.CommentActivity;
import com.example.alexa.ole.view.CouponActivity;
import com.example.alexa.ole.view.HelpActivity;
import com.example.alexa.ole.view.LoginActivity;
import com.example.alexa.ole.view.MyDataActivity;
import com.example.alexa.ole.view.PendingPayActivity;
import com.example.alexa.ole.view.RegisterActivity;
import com.example.alexa.ole.view.SettingActivity;
import com.example.alexa.ole.view.ShareActivity;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class ProfileFragment extends Fragment implements View.OnClickListener {
    private Button btnSetting, btnHelp, btnComments, btnFriend, btnCoupon;
    private TextView tvRegister, tvLogin, tvNumPending;
    private FrameLayout imgPendig, imgPreparing, imgSending, imgReturn, imgOrders;
    private ImageButton profileButton;
    /**
     * Read from preferences in onCreate only when an email is stored. Otherwise both stay null and
     * are passed as they are to signing and requests.
     */
    private String token, key;
    private static final String TAG = "ProfileFragment";
    /**
     * Locally stored avatar. When it is non-empty it takes precedence over the avatar the backend
     * sends, and onResume rereads it so a change made on another screen shows up.
     */
    private String avatorLocal = "";
    private SharedPreferences prefs = null;
    /**
     * The pending badge counts the pending orders (status "1") of page "1" with a limit of "20",
     * so it shows at most one page's size.
     */
    private static final String PAGE = "1";
    private static final String PAGE_LIMIT = "20";
    /**
     * Holds the last fetched page of pending orders, and only its size is used, as the badge
     * number.
     */
    private List<PendingPayList> myLista;
    /**
     * Null means signed out, and every click handler branches on it. It is set only in onCreate,
     * so it reflects the login state when the fragment was created.
     */
    private String userEmail;



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() requires the fragment to be attached, which holds in onCreate.
        prefs = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
        avatorLocal = prefs.getString("userAvatar", "");

        userEmail = prefs.getString("email", null);
        if (userEmail != null) {
            key = prefs.getString("key", null);
            token = prefs.getString("token", null);
            // The returned pair gives the timestamp at index 0 and the signature at index 1, and
            // getInfo takes them in the order sign, timestamp.
            String[] sign = BackendHelper.signCartList(key);
            getInfo(sign[1], sign[0], token);
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        tvNumPending = view.findViewById(R.id.tv_num_profile);
        tvLogin = view.findViewById(R.id.login);
        tvLogin.setOnClickListener(this);
        tvRegister = view.findViewById(R.id.register);
        tvRegister.setOnClickListener(this);

        btnCoupon = view.findViewById(R.id.btn_my_coupons);
        btnCoupon.setOnClickListener(this);
        btnFriend = view.findViewById(R.id.btn_invite_friends);
        btnFriend.setOnClickListener(this);

        imgPendig = view.findViewById(R.id.img_pending);
        imgPendig.setOnClickListener(this);
        imgPreparing = view.findViewById(R.id.img_preparing);
        imgPreparing.setOnClickListener(this);
        imgSending = view.findViewById(R.id.img_send);
        imgSending.setOnClickListener(this);
        imgReturn = view.findViewById(R.id.img_return);
        imgReturn.setOnClickListener(this);
        imgOrders = view.findViewById(R.id.img_orders);
        imgOrders.setOnClickListener(this);

        btnSetting = view.findViewById(R.id.btn_settings);
        btnSetting.setOnClickListener(this);
        btnComments = view.findViewById(R.id.btn_comments);
        btnComments.setOnClickListener(this);
        btnHelp = view.findViewById(R.id.btn_help);
        btnHelp.setOnClickListener(this);

        profileButton = view.findViewById(R.id.profile_image_button);
        profileButton.setOnClickListener(this);


        // Must run after the views above are found, because init sets tvLogin and tvRegister and
        // the pending request's onComplete updates tvNumPending.
        init();

        return view;
    }

    private void init() {
        // Starts with a fresh list on each call. The pending request then fills it, and onComplete
        // sets the badge from its size.
        myLista = new ArrayList<>();
        // Signed for status "1", which matches the status passed to the request. Index 0 is the
        // timestamp and index 1 the signature.
        String[] sign = BackendHelper.signPendingPay("1", key);
        getListPendingPay("1", sign[1], sign[0], token);
        // Sets the signed-out labels, which getInfo overwrites with the user's name when it
        // succeeds.
        tvLogin.setText(R.string.login);
        tvRegister.setText(R.string.register);
    }

    @Override
    public void onClick(View v) {
        // Each order-status tile opens PendingPayActivity, with a "flag" extra ("1", "2", "3",
        // "0", or empty for the orders tile) and a title. Signed-out clicks go to login, except
        // the register label, which opens registration.
        switch (v.getId()) {
            case R.id.img_pending:
                if (userEmail != null) {
                    Intent intentPending = new Intent(getActivity(), PendingPayActivity.class);
                    intentPending.putExtra("flag", "1");
                    intentPending.putExtra("title", "Pendientes");
                    startActivity(intentPending);
                } else {
                    Intent intentLogin = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intentLogin);

                }
                break;
            case R.id.img_preparing:
                if (userEmail != null) {
                    Intent intentPrepare = new Intent(getActivity(), PendingPayActivity.class);
                    intentPrepare.putExtra("flag", "2");
                    intentPrepare.putExtra("title", "Pagados");
                    startActivity(intentPrepare);
                } else {
                    Intent intentLogin = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intentLogin);

                }
                break;
            case R.id.img_send:
                if (userEmail != null) {
                    Intent intentSend = new Intent(getActivity(), PendingPayActivity.class);
                    intentSend.putExtra("flag", "3");
                    intentSend.putExtra("title", "Envios");
                    startActivity(intentSend);
                } else {
                    Intent intentLogin = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intentLogin);

                }
                break;
            case R.id.img_return:
                if (userEmail != null) {
                    Intent intentReturn = new Intent(getActivity(), PendingPayActivity.class);
                    intentReturn.putExtra("flag", "0");
                    intentReturn.putExtra("title", "Devoluciones");
                    startActivity(intentReturn);
                } else {
                    Intent intentLogin = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intentLogin);

                }
                break;
            case R.id.img_orders:
                if (userEmail != null) {
                    Intent intentOrders = new Intent(getActivity(), PendingPayActivity.class);
                    intentOrders.putExtra("flag", "");
                    intentOrders.putExtra("title", "Pedidos");
                    startActivity(intentOrders);
                } else {
                    Intent intentLogin = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intentLogin);

                }

                break;
            case R.id.btn_invite_friends:
                if (userEmail != null) {
                    Intent intentShare = new Intent(getActivity(), ShareActivity.class);
                    startActivity(intentShare);
                } else {
                    Intent intentLogin = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intentLogin);

                }
                break;
            case R.id.btn_my_coupons:
                if (userEmail != null) {
                    Intent intentCoupon = new Intent(getActivity(), CouponActivity.class);
                    startActivity(intentCoupon);
                } else {
                    Intent intentLogin = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intentLogin);
                }
                break;
            case R.id.btn_settings:
                if (userEmail != null) {
                    startActivity(new Intent(getActivity(), SettingActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.btn_comments:
                if (userEmail != null) {
                    startActivity(new Intent(getActivity(), CommentActivity.class));

                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.btn_help:
                if (userEmail != null) {
                    startActivity(new Intent(getActivity(), HelpActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.profile_image_button:
                if (userEmail != null) {

                    Intent intent = new Intent(getActivity(), MyDataActivity.class);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    // Only this signed-out path also finishes the host activity, so going back
                    // does not return to it.
                    getActivity().finish();
                }
                break;
            case R.id.register:
                if (userEmail != null) {
                    Intent intent = new Intent(getActivity(), MyDataActivity.class);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getActivity(), RegisterActivity.class));
                }
                break;
            case R.id.login:
                if (userEmail != null) {
                    Intent intent = new Intent(getActivity(), MyDataActivity.class);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
        }
    }

    /**
     * Fetches the user profile and fills the name label and the avatar. Errors are only logged, so
     * the labels keep their current text.
     */
    private void getInfo(String sign, String timestamp, String token) {
        ServiceGeneratorRx.createService(IDirectionClient.class)
                .getUserRx(sign, timestamp, token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<User>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(User user) {
                        // The tab may already be gone, and with it the context for Glide and toasts.
                        if (getActivity() == null) return;
                        // Shows any backend message for the code before the data is checked.
                        checkCodeBackend(user.getCode());
                        if (user.getData() == null) return;
                        // If there is no name, the label falls back to the part of the email
                        // before the first "@", so "buyer@host" shows "buyer". With neither a name
                        // nor an email, the labels keep their previous text.
                        if (user.getData().getName() != null) {

                            tvLogin.setText(user.getData().getName());
                            tvRegister.setText("");
                        } else if (userEmail != null) {
                            String[] userNickName = userEmail.split("@");
                            tvLogin.setText(userNickName[0]);
                            tvRegister.setText("");
                        }
                        // Glide is bound to the activity, and the chosen image is cropped to a
                        // circle and loaded into the profile button.
                        Glide.with(getActivity())
                                .load(TextUtils.isEmpty(avatorLocal) ? user.getData().getAvatar() : avatorLocal)
                                .apply(RequestOptions.bitmapTransform(new CropCircleTransformation()))
                                .into(profileButton);
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "onError: ", e);
                    }
                });
    }

    /**
     * Same mapping as on the category screen: an empty message from BackendCode.verifyCode means
     * no toast.
     */
    private void checkCodeBackend(long statusCode) {
        int code = (int) statusCode;
        String codeDisplay = BackendCode.verifyCode(getActivity(), code);
        if (!codeDisplay.equals("")) {
            Toast.makeText(getActivity(), BackendCode.verifyCode(getActivity(), code), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches page PAGE of the orders with the given status, and only a response whose status is
     * not "fail" replaces the list. The badge is set in onComplete, after the stream ends. By the
     * RxJava contract onComplete does not follow onError, so after an error the badge keeps its
     * state.
     */
    private void getListPendingPay(String status, String sign, String timestamp, String token) {
        ServiceGeneratorRx.createService(IDirectionClient.class)
                .reciveRxListPendingPay(status, PAGE, PAGE_LIMIT, sign, timestamp, token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PendingPay>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(PendingPay pendingPay) {
                        checkCodeBackend(pendingPay.getCode());
                        if (!pendingPay.getStatus().equals("fail")) {
                            // Clearing before adding keeps repeated refreshes from onResume from
                            // piling up entries.
                            myLista.clear();
                            myLista.addAll(pendingPay.getData().getList());

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                        // An empty list hides the badge, and otherwise the badge shows the size as
                        // text: 3 orders display as "3".
                        if (myLista.isEmpty()) {
                            tvNumPending.setVisibility(View.GONE);
                        } else {
                            tvNumPending.setVisibility(View.VISIBLE);
                            String count = "" + myLista.size();
                            tvNumPending.setText(count);
                        }

                    }
                });
    }


    @Override
    public void onResume() {
        // onResume also runs after the first onCreateView, so the pending list and user data are
        // requested both on first display and on every return to this tab.
        super.onResume();

        String[] sign = BackendHelper.signPendingPay("1", key);
        getListPendingPay("1", sign[1], sign[0], token);

        avatorLocal = prefs.getString("userAvatar", "");
        // With no token, init resets the labels to the signed-out text and requests the pending
        // list again.
        if (token != null) {
            String[] sign1 = BackendHelper.signCartList(key);
            getInfo(sign1[1], sign1[0], token);
        } else {

            init();
        }

    }
}
