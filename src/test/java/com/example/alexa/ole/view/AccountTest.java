/*
 * Walks the account screens against the backend: login and register with their validation toasts,
 * the profile tab logged out and logged in, settings, help, invite and comments. The logged-out
 * tests store no session, and the logged-in ones call loginAs or loginNewUser first. Navigation is
 * checked by reading the next intent a screen started, and asynchronous replies are awaited with
 * waitFor and waitForToast. One test replaces RxJava's io scheduler with a TestScheduler, so it
 * can release a reply after the profile screen is destroyed and collect any error that follows.
 */
package com.example.alexa.ole.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.example.alexa.ole.R;
import com.example.alexa.ole.TestSupport;
import com.example.alexa.ole.api.BackendHelper;
import com.example.alexa.ole.api.ServiceGeneratorRx;
import com.example.alexa.ole.api.service.IDirectionClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The account screens reached from the profile tab. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends TestSupport {

    // ------------------------------------------------------------------ 11. login

    @Test
    public void login_refusesEmptyFieldsBadEmailAndWrongPassword_thenStoresSessionAndReturnsToMain() {
        Activity main = profileTab().get();
        click(main, R.id.login);
        Activity screen = open(main, LoginActivity.class).get();
        click(screen, R.id.link_register);
        // The register link only starts RegisterActivity. nextStarted consumes that intent, so
        // later checks see only later starts.
        assertEquals(RegisterActivity.class.getName(), nextStarted(screen).getComponent().getClassName());

        // The password is still empty, so the fields are refused.
        type(screen, R.id.edt_login_email, "demo@ole.es");
        click(screen, R.id.btn_check_number);
        waitForToast("Rellena todos los campos");

        // Both fields are filled, but the email is not in a valid form.
        type(screen, R.id.edt_login_email, "demo-ole-es");
        type(screen, R.id.edt_login_password, DEMO_PASSWORD);
        click(screen, R.id.btn_check_number);
        waitForToast("Correo electrónico no válido");

        type(screen, R.id.edt_login_email, DEMO_EMAIL);
        type(screen, R.id.edt_login_password, "wrong1");
        click(screen, R.id.btn_check_number);
        // A wrong password gives a toast and starts no screen.
        waitForToast("Email o contraseña incorrectos");
        assertNull(nextStarted(screen));

        type(screen, R.id.edt_login_password, DEMO_PASSWORD);
        click(screen, R.id.btn_check_number);
        // Success stores email, token and key, then starts MainActivity.
        waitFor("login", () -> login().getString("token", null) != null);
        assertEquals(DEMO_EMAIL, login().getString("email", null));
        assertNotNull(login().getString("key", null));
        assertEquals(MainActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
    }

    // ------------------------------------------------------------------ 12. register

    @Test
    public void register_refusesBlankMismatchAndTakenEmail_thenConfirmsAndTheAccountLogsIn() {
        Activity main = profileTab().get();
        click(main, R.id.register);
        Activity screen = open(main, RegisterActivity.class).get();
        // Made unique with nanoTime so reruns never hit a taken email.
        String email = "new" + System.nanoTime() + "@ole.es";

        type(screen, R.id.edt_reg_email, email);
        type(screen, R.id.edt_reg_password, "secret1");
        // A repeated password of spaces only counts as blank.
        type(screen, R.id.edt_reg_passwordR, "   ");
        click(screen, R.id.btn_register);
        waitForToast("Rellena todos los campos");

        type(screen, R.id.edt_reg_passwordR, "secret2");
        click(screen, R.id.btn_register);
        waitForToast("Las contraseñas no coinciden");

        type(screen, R.id.edt_reg_email, DEMO_EMAIL);
        type(screen, R.id.edt_reg_passwordR, "secret1");
        click(screen, R.id.btn_register);
        waitForToast("Este email ya está registrado");
        assertNull(nextStarted(screen));

        type(screen, R.id.edt_reg_email, email);
        // performClick without idling the looper, so the window flag can be read while the request
        // is still running.
        screen.findViewById(R.id.btn_register).performClick();
        assertFalse("a second tap could register again", touchable(screen));
        // The register screen finishes itself and starts the confirmation screen, which must
        // mention the new email.
        waitFor("confirmation", () -> screen.isFinishing());
        Activity check = open(screen, CheckRegisterActivity.class).get();
        assertTrue(text(check, R.id.tv_check_register).contains(email));

        click(check, R.id.btn_check_login);
        Activity loginScreen = open(check, LoginActivity.class).get();
        type(loginScreen, R.id.edt_login_email, email);
        type(loginScreen, R.id.edt_login_password, "secret1");
        click(loginScreen, R.id.btn_check_number);
        // The new account logs in, so the stored email becomes its own.
        waitFor("login", () -> email.equals(login().getString("email", null)));
        assertNotNull(login().getString("token", null));
    }

    // ------------------------------------------------------------------ 13. profile tab

    @Test
    public void profileLoggedOut_everyEntryOpensLogin_registerOpensRegister() {
        Activity main = profileTab().get();
        // While logged out, the login entry reads Iniciar sesión, and the register entry starts
        // RegisterActivity.
        assertEquals("Iniciar sesión", text(main, R.id.login));
        click(main, R.id.register);
        assertEquals(RegisterActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        // While logged out, every entry in this array, login included, must start LoginActivity.
        int[] entries = {R.id.login, R.id.img_pending, R.id.img_preparing, R.id.img_send, R.id.img_return,
                R.id.img_orders, R.id.btn_invite_friends, R.id.btn_my_coupons, R.id.btn_settings,
                R.id.btn_comments, R.id.btn_help, R.id.profile_image_button};
        for (int entry : entries) {
            click(main, entry);
            assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        }
    }

    @Test
    public void profileLoggedIn_showsNameAndPendingBadge_andEachEntryOpensItsScreen() throws Exception {
        String email = loginNewUser();
        ActivityController<MainActivity> controller = profileTab();
        Activity main = controller.get();
        TextView badge = main.findViewById(R.id.tv_num_profile);
        // The login entry shows the email's part before the @, for example "user1." followed by
        // the nanoTime digits.
        waitFor("email's first part", () -> email.split("@")[0].equals(text(main, R.id.login)));
        // There is no pending order yet, so the badge is hidden.
        assertEquals(View.GONE, badge.getVisibility());

        // A pending order and a new name are created outside the screen. The pause and resume
        // below make the tab load them again.
        createPendingOrder();
        String[] s = BackendHelper.signName("Lucía", login().getString("key", null));
        ServiceGeneratorRx.createService(IDirectionClient.class)
                .updateUserNameRx("Lucía", s[1], s[0], login().getString("token", null)).blockingFirst();
        controller.pause().resume();
        // The badge counts the single pending order.
        waitFor("badge", () -> badge.getVisibility() == View.VISIBLE && "1".equals(badge.getText().toString()));
        waitFor("name", () -> "Lucía".equals(text(main, R.id.login)));

        // Each entry gives the view to click, the screen it must start, and the "flag" extra. The
        // order lists pass 1, 2, 3, 0 and an empty string for all orders; the other screens get no
        // flag, so getStringExtra returns null.
        Object[][] entries = {{R.id.img_pending, PendingPayActivity.class, "1"},
                {R.id.img_preparing, PendingPayActivity.class, "2"}, {R.id.img_send, PendingPayActivity.class, "3"},
                {R.id.img_return, PendingPayActivity.class, "0"}, {R.id.img_orders, PendingPayActivity.class, ""},
                {R.id.btn_invite_friends, ShareActivity.class, null}, {R.id.btn_my_coupons, CouponActivity.class, null},
                {R.id.btn_settings, SettingActivity.class, null}, {R.id.btn_comments, CommentActivity.class, null},
                {R.id.btn_help, HelpActivity.class, null}, {R.id.login, MyDataActivity.class, null},
                {R.id.register, MyDataActivity.class, null}, {R.id.profile_image_button, MyDataActivity.class, null}};
        for (Object[] entry : entries) {
            click(main, (Integer) entry[0]);
            Intent started = nextStarted(main);
            assertEquals(((Class<?>) entry[1]).getName(), started.getComponent().getClassName());
            assertEquals(entry[2], started.getStringExtra("flag"));
        }

        // the user's data answers after the screen was closed
        TestScheduler held = new TestScheduler();
        List<Throwable> crashes = new ArrayList<>();
        // Work the tab schedules on io waits in the TestScheduler until triggerActions, and errors
        // RxJava cannot deliver are added to the list instead of being thrown.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> held);
        RxJavaPlugins.setErrorHandler(crashes::add);
        try {
            // A profile tab is built and torn down before its requests run. The main looper is
            // then idled, so any result posted back is handled by the destroyed screen.
            profileTab().pause().stop().destroy();
            held.triggerActions();
            ShadowLooper.idleMainLooper();
        } finally {
            // reset restores the default schedulers and error handler, so other tests are
            // unaffected.
            RxJavaPlugins.reset();
        }
        // No error may have been reported while the late reply was handled.
        assertEquals(List.of(), crashes);
    }

    // ------------------------------------------------------------------ 17. settings

    @Test
    public void settings_openMyDataAddressesAbout_clearCache_logoutReturnsToMainLoggedOut() throws Exception {
        loginAs(DEMO_EMAIL, DEMO_PASSWORD);
        Activity main = profileTab().get();
        click(main, R.id.btn_settings);
        Activity settings = open(main, SettingActivity.class).get();

        click(settings, R.id.btnMyData);
        assertEquals(MyDataActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
        click(settings, R.id.btnDirection);
        assertEquals(DirectionActivity.class.getName(), nextStarted(settings).getComponent().getClassName());

        File cached = new File(context().getCacheDir(), "img/cached.png");
        // A file in a new subfolder of the cache dir; clearing the cache must delete it.
        assertTrue(cached.getParentFile().mkdirs() && cached.createNewFile());
        click(settings, R.id.btnCleanCache);
        assertEquals("Memoria cache limpia", ShadowToast.getTextOfLatestToast());
        assertFalse(cached.exists());

        click(settings, R.id.btnAbout);
        Activity about = open(settings, AboutActivity.class).get();
        assertEquals("Ole", text(about, R.id.tv_about_name));
        assertEquals("Versión 1.0", text(about, R.id.tv_about_version));

        // Logout removes all three session keys and starts MainActivity.
        click(settings, R.id.btnLogout);
        assertNull(login().getString("email", null));
        assertNull(login().getString("token", null));
        assertNull(login().getString("key", null));
        Activity back = open(settings, MainActivity.class).get();
        // In the new main screen, settings now leads to login, which shows the session is gone.
        click(back, R.id.main_mine);
        click(back, R.id.btn_settings);
        assertEquals(LoginActivity.class.getName(), nextStarted(back).getComponent().getClassName());
    }

    // ------------------------------------------------------------------ 18. help

    @Test
    public void help_listsTopics_aTapShowsItsHtmlText() throws Exception {
        loginAs(DEMO_EMAIL, DEMO_PASSWORD);
        Activity main = profileTab().get();
        click(main, R.id.btn_help);
        Activity help = open(main, HelpActivity.class).get();
        // Help loads four topics asynchronously.
        waitFor("topics", () -> rows(help, R.id.recycler_help) == 4);

        View first = row(help.findViewById(R.id.recycler_help), 0);
        assertEquals("¿Cómo hago un pedido?", ((TextView) first.findViewById(R.id.tv_help_title)).getText().toString());
        first.performClick();
        Activity detail = open(help, HelpDetailActivity.class).get();
        // The detail renders HTML to plain text: it keeps the phrases but contains no '<'
        // character.
        waitFor("help text", () -> text(detail, R.id.text_detail_help).contains("Hacer un pedido"));
        assertTrue(text(detail, R.id.text_detail_help).contains("pulsa Pagar"));
        assertFalse(text(detail, R.id.text_detail_help).contains("<"));
    }

    // ------------------------------------------------------------------ 20. invite a friend

    @Test
    public void share_opensTheShareSheetWithTheInviteText() throws Exception {
        loginAs(DEMO_EMAIL, DEMO_PASSWORD);
        Activity main = profileTab().get();
        click(main, R.id.btn_invite_friends);
        Activity share = open(main, ShareActivity.class).get();
        click(share, R.id.btn_share);

        // Sharing opens a chooser wrapping ACTION_SEND whose text is the share_invite string.
        Intent chooser = nextStarted(share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(context().getString(R.string.share_invite), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    // ------------------------------------------------------------------ 21. comment

    @Test
    public void comment_anEmptyOneIsNotSent_aCommentIsSentAndConfirmed() throws Exception {
        loginNewUser();
        Activity main = profileTab().get();
        click(main, R.id.btn_comments);
        Activity comment = open(main, CommentActivity.class).get();

        // A comment of spaces only is refused with a toast, and the send button stays enabled.
        type(comment, R.id.edt_comment, "   ");
        click(comment, R.id.btn_send_comment);
        assertEquals("Escribe un comentario antes de enviarlo", ShadowToast.getTextOfLatestToast());
        assertTrue(comment.findViewById(R.id.btn_send_comment).isEnabled());

        type(comment, R.id.edt_comment, "Muy buena fruta");
        // A real comment is sent, confirmed with a toast, and the screen finishes.
        click(comment, R.id.btn_send_comment);
        waitForToast("Gracias por tu comentario");
        assertTrue(comment.isFinishing());
    }
}
