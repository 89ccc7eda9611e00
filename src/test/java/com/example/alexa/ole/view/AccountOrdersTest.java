/*
 * Drives the profile tab's order lists, the my-data screen and the address book as real activities
 * against the backend. Each test logs in first. The order-list test uses the demo account and its
 * existing orders; the others use a fresh user, so their changes start from an empty account. A
 * screen is reached by clicking in one activity and building the next from the intent it started,
 * and asynchronous loads are awaited with waitFor before rows or texts are read. Dialog steps go
 * through Robolectric's latest-dialog shadows to type, press buttons or pick list items.
 */
package com.example.alexa.ole.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.alexa.ole.R;
import com.example.alexa.ole.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Orders, my data and addresses, reached from the profile tab. */
@RunWith(RobolectricTestRunner.class)
public class AccountOrdersTest extends TestSupport {

    private static String firstRowText(Activity list, int id) {
        // Reads a view in the first order row; row fails if that row is not laid out.
        return ((TextView) row(list.findViewById(R.id.recycler_pending_pay), 0).findViewById(id)).getText().toString();
    }

    /** Clicks the frame until its choice dialog shows (the area list loads first), then picks an item. */
    private static void pick(Activity form, int frame, int item) {
        // Clicks again on every pass because early clicks can land before the area list loads and
        // open no dialog. Once the latest dialog is showing, the item is picked by its position in
        // the AppCompat dialog's list, then the looper is idled so the choice reaches the form.
        waitFor("choices", () -> {
            click(form, frame);
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing();
        });
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        ShadowLooper.idleMainLooper();
    }

    private static File picture(String name) throws Exception {
        // Writes bytes decoded from the Base64 literal into the app's external pictures folder, so
        // a picker result can point at a real file; a file of the same name is overwritten.
        File file = new File(context().getExternalFilesDir(Environment.DIRECTORY_PICTURES), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0));
        }
        return file;
    }

    // ------------------------------------------------------------------ 14. orders

    @Test
    public void orders_eachStatusListsItsOrders() throws Exception {
        loginAs(DEMO_EMAIL, DEMO_PASSWORD);
        Activity main = profileTab().get();
        // Each entry holds the profile icon to click, the title the order screen must show, and
        // the status of the single order listed there.
        Object[][] lists = {{R.id.img_preparing, "Pagados", "Pagado"}, {R.id.img_send, "Envios", "Enviado"},
                {R.id.img_return, "Devoluciones", "En devolución"}};
        for (Object[] list : lists) {
            click(main, (Integer) list[0]);
            Activity orders = open(main, PendingPayActivity.class).get();
            assertEquals(list[1], orders.getTitle().toString());
            // Each of these lists must hold exactly one order for the demo account, with the empty
            // placeholder hidden.
            waitFor("orders " + list[1], () -> rows(orders, R.id.recycler_pending_pay) == 1);
            assertEquals(list[2], firstRowText(orders, R.id.txt_order_status));
            assertEquals(View.GONE, orders.findViewById(R.id.placeholder_recycler_pending).getVisibility());
        }
        click(main, R.id.img_orders);
        Activity all = open(main, PendingPayActivity.class).get();
        // At least three orders, counted with >= so any further orders of the account do not fail
        // the test.
        waitFor("all orders", () -> rows(all, R.id.recycler_pending_pay) >= 3);
    }

    @Test
    public void orders_pendingOrderOpensDetailWhosePayLeadsToPayment_andCancelReloadsToPlaceholder() throws Exception {
        // A fresh user, so the pending list holds only the order created here.
        loginNewUser();
        String orderId = createPendingOrder();
        Activity main = profileTab().get();
        click(main, R.id.img_pending);
        Activity pending = open(main, PendingPayActivity.class).get();
        waitFor("pending order", () -> rows(pending, R.id.recycler_pending_pay) == 1);
        assertEquals("Pendiente de pago", firstRowText(pending, R.id.txt_order_status));

        row(pending.findViewById(R.id.recycler_pending_pay), 0).performClick();
        Activity detail = open(pending, DetailPayActivity.class).get();
        // The detail loads asynchronously, so the test waits until its total ends in 3.60.
        waitFor("detail", () -> text(detail, R.id.tv_detail_total).endsWith("3.60"));
        assertEquals("Pendiente de pago", text(detail, R.id.tv_detail_status));
        click(detail, R.id.btn_detail_pay);
        Activity pay = open(detail, PreparePayActivity.class).get();
        // The payment screen receives the order id inside the bundle_detail extra and shows the
        // total with a euro sign.
        Bundle bundle = pay.getIntent().getBundleExtra("bundle_detail");
        assertEquals(orderId, bundle.getString("orderId"));
        assertEquals("€ 3.60", text(pay, R.id.pay_total_amount));

        // A new pending list is opened from main, since each click starts a new screen built from
        // its intent.
        click(main, R.id.img_pending);
        Activity again = open(main, PendingPayActivity.class).get();
        waitFor("pending order", () -> rows(again, R.id.recycler_pending_pay) == 1);
        // Cancelling from the row makes the list reload. With no pending order left, the
        // placeholder shows and the adapter reports zero rows.
        row(again.findViewById(R.id.recycler_pending_pay), 0).findViewById(R.id.btn_order_cancel).performClick();
        waitForToast("Pedido cancelado");
        waitFor("placeholder", () -> again.findViewById(R.id.placeholder_recycler_pending).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(again, R.id.recycler_pending_pay));

        // The cancelled order stays in the all-orders list with the status Cancelado, and its
        // detail shows the same status.
        click(main, R.id.img_orders);
        Activity all = open(main, PendingPayActivity.class).get();
        waitFor("cancelled order", () -> rows(all, R.id.recycler_pending_pay) == 1);
        assertEquals("Cancelado", firstRowText(all, R.id.txt_order_status));
        row(all.findViewById(R.id.recycler_pending_pay), 0).performClick();
        Activity cancelled = open(all, DetailPayActivity.class).get();
        waitFor("cancelled detail", () -> text(cancelled, R.id.tv_detail_status).equals("Cancelado"));

        // A second pending order. Cancelling the first row must leave both rows showing Cancelado,
        // so the count stays at 2.
        createPendingOrder();
        click(main, R.id.img_orders);
        Activity both = open(main, PendingPayActivity.class).get();
        waitFor("two orders", () -> rows(both, R.id.recycler_pending_pay) == 2);
        row(both.findViewById(R.id.recycler_pending_pay), 0).findViewById(R.id.btn_order_cancel).performClick();
        waitFor("both cancelled", () -> "Cancelado".equals(firstRowText(both, R.id.txt_order_status))
                && "Cancelado".equals(text(both.findViewById(R.id.recycler_pending_pay), 1, R.id.txt_order_status)));
        assertEquals(2, rows(both, R.id.recycler_pending_pay));
    }

    // ------------------------------------------------------------------ 15. my data

    @Test
    public void myData_nameAgeAndGenderChangedThroughDialogs_stayChangedOnReload() throws Exception {
        loginNewUser();
        Activity main = profileTab().get();
        click(main, R.id.profile_image_button);
        Activity data = open(main, MyDataActivity.class).get();

        // Each field opens an AlertDialog; the new value goes into its EditText and the positive
        // button confirms it.
        click(data, R.id.fl_name);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edtName)).setText("Lucía");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(data, R.id.fl_age);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edtAge)).setText("33");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(data, R.id.fl_genre);
        // Gender comes from a list dialog, and its item 0 shows as Hombre.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("Hombre", text(data, R.id.txt_genre_mydata));
        // Each of the three updates shows one toast. The replies come back asynchronously, so the
        // test waits for the count and then checks the text.
        waitFor("three updates", () -> ShadowToast.shownToastCount() == 3);
        assertEquals("actualizado con exito", ShadowToast.getTextOfLatestToast());

        // A second instance built from the same intent must show the new values once its load
        // finishes, so the changes were stored and not only shown.
        Activity reload = Robolectric.buildActivity(MyDataActivity.class, data.getIntent()).setup().get();
        waitFor("profile", () -> "Lucía".equals(text(reload, R.id.txt_name_mydata)));
        assertEquals("33", text(reload, R.id.txt_age_mydata));
        assertEquals("Hombre", text(reload, R.id.txt_genre_mydata));
    }

    @Test
    public void myData_avatarPicker_afterThePermissionGrant_showsAndKeepsThePicture() throws Exception {
        loginAs(DEMO_EMAIL, DEMO_PASSWORD);
        Activity main = profileTab().get();
        click(main, R.id.profile_image_button);
        Activity data = open(main, MyDataActivity.class).get();
        ImageView icon = data.findViewById(R.id.img_icon_profile_mydata);
        File first = picture("first.png");

        // The first tap requests permissions. The test grants them in the application shadow and
        // calls onRequestPermissionsResult itself, which takes the place of the system dialog.
        click(data, R.id.fl_icon);
        ShadowActivity.PermissionsRequest request = shadowOf(data).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        data.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // After the grant, the screen starts a chooser wrapping an ACTION_PICK intent. Returning a
        // file URI as its result stores that file's path under userAvatar.
        Intent chooser = nextStarted(data);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(data).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(first)));
        assertEquals(first.getPath(), login().getString("userAvatar", null));

        // The second picture's modification time is set 5 seconds after the first's. With
        // permissions already granted, the second tap opens a dialog, and its item 1 must store
        // the second file's path.
        File second = picture("second.png");
        assertTrue(second.setLastModified(first.lastModified() + 5000));
        Drawable before = icon.getDrawable();
        click(data, R.id.fl_icon);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(second.getPath(), login().getString("userAvatar", null));
        // The drawable must differ from the one shown before this tap.
        waitFor("picture shown", () -> icon.getDrawable() != null && icon.getDrawable() != before);
    }

    // ------------------------------------------------------------------ 16. addresses

    @Test
    public void addresses_addWithPickersRefusingMissingFields_editAndDeleteAfterConfirm() throws Exception {
        // A fresh user, so the address book starts empty.
        loginNewUser();
        Activity main = profileTab().get();
        click(main, R.id.btn_settings);
        Activity settings = open(main, SettingActivity.class).get();
        click(settings, R.id.btnDirection);
        ActivityController<DirectionActivity> controller = open(settings, DirectionActivity.class);
        Activity list = controller.get();
        RecyclerView recycler = list.findViewById(R.id.recycler_direction);
        // The test waits for the adapter rather than for rows, because zero rows is the expected
        // result.
        waitFor("address list", () -> recycler.getAdapter() != null);
        assertEquals(0, rows(list, R.id.recycler_direction));

        click(list, R.id.btn_new_direction);
        Activity form = open(list, NewDirectionActivity.class).get();
        type(form, R.id.edt_receiver, "Ana");
        type(form, R.id.edt_phone, "600111222");
        type(form, R.id.edt_street, "Calle Luna 5");
        type(form, R.id.edt_postal_code, "28004");
        // Country and province are still empty, so saving is refused with a toast.
        click(form, R.id.btn_save_direction);
        assertEquals("Rellena todos los campos", ShadowToast.getTextOfLatestToast());
        // Item 0 of each picker gives España and Madrid.
        pick(form, R.id.frame_country, 0);
        pick(form, R.id.frame_province, 0);
        assertEquals("España", text(form, R.id.edt_country));
        assertEquals("Madrid", text(form, R.id.edt_province));
        // Choosing another country clears the province, which then has to be picked again.
        pick(form, R.id.frame_country, 1);
        assertEquals("", text(form, R.id.edt_province));
        type(form, R.id.edt_city, "Gaia");
        click(form, R.id.btn_save_direction);
        assertEquals("Rellena todos los campos", ShadowToast.getTextOfLatestToast());
        // The second country's province list has two entries, and item 1 is Oporto.
        pick(form, R.id.frame_province, 1);
        assertEquals(2, ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
        assertEquals("Oporto", text(form, R.id.edt_province));
        type(form, R.id.edt_city, "Gaia");
        click(form, R.id.btn_save_direction);
        // A successful save shows a toast and finishes the form.
        waitForToast("Dirección guardada");
        assertTrue(form.isFinishing());

        // Pausing and resuming the list screen makes it reload, so the new address appears.
        controller.pause().resume();
        waitFor("new address", () -> rows(list, R.id.recycler_direction) == 1);
        View address = row(recycler, 0);
        // An address row shows street, city, province and country joined by commas.
        assertEquals("Calle Luna 5, Gaia, Oporto, Portugal",
                ((TextView) address.findViewById(R.id.txt_address_text)).getText().toString());
        // Tapping the row opens the same form prefilled; saving it reports an update rather than a
        // new address.
        address.performClick();
        Activity edit = open(list, NewDirectionActivity.class).get();
        assertEquals("Calle Luna 5", text(edit, R.id.edt_street));
        type(edit, R.id.edt_street, "Calle Sol 7");
        click(edit, R.id.btn_save_direction);
        waitForToast("Dirección actualizada");

        controller.pause().resume();
        waitFor("edited address", () -> ((TextView) row(recycler, 0).findViewById(R.id.txt_address_text))
                .getText().toString().startsWith("Calle Sol 7"));
        // Delete first asks for confirmation; the list empties only after the positive button.
        row(recycler, 0).findViewById(R.id.img_address_delete).performClick();
        ShadowLooper.idleMainLooper();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("deleted", () -> rows(list, R.id.recycler_direction) == 0);
    }
}
