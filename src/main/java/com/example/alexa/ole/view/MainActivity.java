/*
 * Hosts four tab fragments under a bottom RadioGroup and keeps the cart tab's badge in step with
 * the user's cart. A tab change maps the checked button to an index into the fragments list, and
 * switchFragment hides the fragment on screen and then adds or shows the target. When a login
 * token is stored, the cart is fetched in onCreate and again in each onResume, and the badge shows
 * the number of entries returned. Fragments and EventBus messages can also reset the badge or
 * return the user to the category tab. The local broadcast receiver is registered in onResume and
 * unregistered in onPause.
 */
package com.example.alexa.ole.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.example.alexa.ole.R;
import com.example.alexa.ole.api.BackendHelper;
import com.example.alexa.ole.api.ServiceGeneratorRx;
import com.example.alexa.ole.api.service.IDirectionClient;
import com.example.alexa.ole.model.cart.CartData;
import com.example.alexa.ole.model.cart.CartList;
import com.example.alexa.ole.model.category.MessageEvent;
import com.example.alexa.ole.util.NotificationUtils;
import com.example.alexa.ole.view.fragment.CartFragment;
import com.example.alexa.ole.view.fragment.CateNewFragment;
import com.example.alexa.ole.view.fragment.InitFragment;
import com.example.alexa.ole.view.fragment.ProfileFragment;
import com.example.alexa.ole.widget.BadgeRadioButton;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends AppCompatActivity implements CartFragment.OnFragmentInteractionListener {

    private static final String TAG = "MainActivity";

    RadioGroup mainRgroupTabMenu;

    /**
     * Index of the selected tab, 0 to 3, matching the order in which initFragment fills the
     * fragments list.
     */
    private int position = 0;
    private ArrayList<Fragment> fragments;
    private int currentTabIndex;

    private BadgeRadioButton main_cart;
    private BadgeRadioButton main_cate;
    private BadgeRadioButton main_home;

    /**
     * True only during the 3000 ms window after a first back press; a second press inside it
     * finishes the activity.
     */
    private Boolean exit = false;
    FragmentTransaction transaction;
    /**
     * Fragment now on screen, null until the first switch; switchFragment compares against it to
     * skip reselecting the same tab.
     */
    private Fragment tempFragment;

    //FCM
    private BroadcastReceiver mRegistrationBroadcastReceiver = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "MAIN---onCreate");
        setContentView(R.layout.activity_main);
        // Registered here and unregistered in onDestroy, so events still arrive while the activity
        // is paused.
        EventBus.getDefault().register(this);

        //是否第一次进入app。
        SharedPreferences sharedPref = getSharedPreferences("one", MODE_PRIVATE);
        String storeOne = sharedPref.getString("one", null);
        // A missing or empty flag is set to "1", and an existing value is left unchanged; nothing
        // in this activity reads the flag back.
        if (storeOne == null || "".equals(storeOne)) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("one", "1");
            editor.apply();
        }

        SharedPreferences sharedPrefLogin = getSharedPreferences("login", MODE_PRIVATE);
        // Whether a token is stored decides if the cart is fetched or the badge is cleared.
        String token = sharedPrefLogin.getString("token", null);

        mainRgroupTabMenu= findViewById(R.id.main_rgroupTabMenu);
        main_cart = findViewById(R.id.main_cart);
        main_cate = findViewById(R.id.main_cate);
        main_home = findViewById(R.id.main_home);


        // Checked before the listener is attached, so no callback fires; the first switchFragment
        // call below shows index 1 directly.
        main_cate.setChecked(true);

        // onResume runs right after onCreate, so a logged-in user's first launch sends two cart
        // requests.
        if (token != null) {
            //user登录
            String key = sharedPrefLogin.getString("key",null);
            // signCartList returns the time at index 0 and the sign at index 1.
            String[] cart = BackendHelper.signCartList(key);
            final String time = cart[0];
            String sign =  cart[1];
            getCartList(sign, token, time);
        }
        else {
            //如果没有登陆，cart不显示任何数字
            removeBadge();
        }

        // Handles the two actions that onResume registers it for; other actions do nothing.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent.getAction().equals("registrationComplete")) {
                    // gcm successfully registered
                    // now subscribe to `global` topic to receive app wide notifications
                    FirebaseMessaging.getInstance().subscribeToTopic("global");

                    // Only logs the stored registration id, which may be null.
                    displayFirebaseRegId();

                } else if (intent.getAction().equals("pushNotification")) {
                    // new push notification is received

                    String message = intent.getStringExtra("message");

                }
            }
        };

        // Fetches the messaging token asynchronously; the result is only logged.
        getTokenFirebase();

        initFragment();
        //第一次加载
        switchFragment(tempFragment, getFragment(1));


        //切换界面方式不同。
        mainRgroupTabMenu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // Any id not in the list falls back to 0; choosing the cart tab posts a "cart"
            // MessageEvent before the switch.
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.main_home:
                        position = 0;
                        break;
                    case R.id.main_cate:
                        position = 1;
                        break;
                    case R.id.main_cart:
                        EventBus.getDefault().post(new MessageEvent("cart"));
                        position = 2;
                        break;
                    case R.id.main_mine:
                        position = 3;
                        break;
                    default:
                        position = 0;
                }

                currentTabIndex = position;
                switchFragment(tempFragment, getFragment(position));
            }

        });


    }

    /**
     * The add order fixes the indexes: 0 home, 1 category, 2 cart, 3 profile.
     */
    private void initFragment() {
        fragments = new ArrayList<>();
        InitFragment home = new InitFragment();
        CateNewFragment category = new CateNewFragment();
        CartFragment cart = new CartFragment();
        ProfileFragment profile = new ProfileFragment();


        fragments.add(home);
        fragments.add(category);
        fragments.add(cart);
        fragments.add(profile);

    }

    /**
     * tempFragment is updated before the transaction is built, so the next call hides this
     * fragment. On the first call from is null, so the target is only added.
     * commitAllowingStateLoss lets a switch commit even after the activity's state has been saved.
     */
    private void switchFragment(Fragment from, Fragment to) {

        if(tempFragment != to){
            tempFragment = to;

            if (to != null) {

                // A new transaction is needed for each switch because a committed transaction
                // cannot be reused.
                transaction = getSupportFragmentManager().beginTransaction();
                //先判断是否被add过
                if (!to.isAdded()) {
                    // 隐藏当前的fragment，add下一个到Activity中
                    if (from != null) {
                        transaction.hide(from);
                    }
                    transaction.add(R.id.fragment_original, to).commitAllowingStateLoss();
                } else {
                    // 隐藏当前的fragment，显示下一个
                    if (from != null) {
                        transaction.hide(from);
                    }
                    transaction.show(to).commitAllowingStateLoss();
                }
            }
        }

    }

    /**
     * Returns null before initFragment has run; an index above 3 would throw, but the tab listener
     * only produces 0 to 3.
     */
    private Fragment getFragment(int position) {
        if (fragments != null && fragments.size() > 0) {
            return fragments.get(position);
        }
        return null;
    }



    private void getTokenFirebase() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                            return;
                        }
                        // Get new FCM registration token
                        String token = task.getResult();
                        // Log
                        Log.d(TAG, "token--->" + token);
                    }
                });
    }

    // Fetches reg id from shared preferences
    // and logs it
    private void displayFirebaseRegId() {
        // Returns null if no "regId" has been stored under "ah_firebase".
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        String regId = pref.getString("regId", null);

        Log.e(TAG, "Firebase reg id: " + regId);

    }

    /**
     * 展示山下文cart数量
     */
    private void showBadge(String number) {

        // Null or empty input is ignored, so the badge keeps its old value. "0" clears it, and "3"
        // shows 3; a non-numeric string throws NumberFormatException.
        if (!TextUtils.isEmpty(number)) {
            int numInt = Integer.parseInt(number);
            if (numInt == 0) {
                main_cart.clearNum();
            }
            else {
                main_cart.setmNum(numInt);
            }
        }
    }

    private void removeBadge() {
        main_cart.clearNum();
    }






    @Override
    public void onBackPressed() {
        //加一层退出fragment的判断
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
            return;
        }

        if (exit) {
            finish();
        } else {
            Toast.makeText(this, getString(R.string.exit), Toast.LENGTH_SHORT).show();
            exit = true;
            // The Handler is bound to the main looper, so the reset runs on the UI thread after
            // 3000 ms.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    exit = false;
                }
            }, 3000);
        }

    }

    /**
     * The request runs on the io scheduler and results arrive on the main thread. flatMap unwraps
     * getData from the response, and the badge counts the entries in getListC, not the quantities
     * inside them; a list of 2 entries shows "2".
     */
    private void getCartList(String sign, String token, String time) {
        ServiceGeneratorRx.createService(IDirectionClient.class)
                .reciveRxCartList(sign, token, time)
                .flatMap(new Function<CartList, Observable<CartData>> () {
                    @Override
                    public Observable<CartData> apply(CartList cartList) {
                        return Observable.just(cartList.getData());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CartData>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CartData cartData) {
                        // An empty list clears the badge instead of calling showBadge with "0".
                        if (cartData.getListC().isEmpty()) {
                            removeBadge();
                        }
                        else {
                            String good_num = String.valueOf(cartData.getListC().size());
                            showBadge(good_num);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged, so the badge keeps whatever it showed before.
                        Log.w(TAG, "onError: ", e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the two registrations in onResume; both are undone by this single call.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);

    }

    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferences sharedPrefLogin = getSharedPreferences("login", MODE_PRIVATE);
        String token = sharedPrefLogin.getString("token", null);

        // Refreshes the badge each time the activity returns to the foreground, so cart changes
        // made in other screens are picked up.
        if (token != null) {
            String key = sharedPrefLogin.getString("key",null);

            String[] data = BackendHelper.signCartList(key);
            final String time = data[0];
            String sign =  data[1];

            getCartList(sign, token, time);
        }


        // register GCM registration complete receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));

        // register new push message receiver
        // by doing this, the activity will be notified each time a new message arrives
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));

        // clear the notification area when the app is opened
        NotificationUtils.clearNotifications(getApplicationContext());

    }


    /**
     * With EventBus's default thread mode, the method runs on the thread that posted the event.
     */
    @Subscribe
    public void onEventMainThread(MessageEvent messageEvent){
        // If the category button is not yet checked, setChecked fires the tab listener, which
        // already switches to index 1, and the call below then does nothing. If it is already
        // checked, only the explicit switch brings index 1 back on screen.
        if ("re".equals(messageEvent.getMessage())){
            main_cate.setChecked(true);
            switchFragment(tempFragment, fragments.get(1));

        }
    }

    @Override
    public void onFragmentInteraction(String content) {

        // "off" and "0" both clear the badge; any other string is parsed by showBadge.
        if (content.equals("off")) {
            removeBadge();
        } else if (content.equals("0")) {
            removeBadge();
        } else {
            showBadge(content);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        EventBus.getDefault().unregister(this);

    }
}
