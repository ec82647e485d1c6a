/*
 * Runs the delivery screens end to end against the local server. setUp signs in and opens the
 * delivery screen. A shared helper scans SH301 and checks the confirm screen's parcel. It then
 * rejects one item, collects two, adds a photo with a remark, optionally deletes it, and reaches
 * the submit screen. The tests continue from there to a delivery, a lock after wrong tokens, or a
 * hold on SH302. They check both the server's order JSON and the local database, including that
 * the request queue drains. One test checks a list adapter on its own.
 */
package com.dortafen.edelivery.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dortafen.edelivery.R;
import com.dortafen.edelivery.TestSupport;
import com.dortafen.edelivery.activity.ChooseImageActivity;
import com.dortafen.edelivery.activity.HomeActivity;
import com.dortafen.edelivery.adapter.DeliveryListAdapter;
import com.dortafen.edelivery.databases.DatabaseOperation;
import com.dortafen.edelivery.model.DeliveryListModel;
import com.dortafen.edelivery.model.DeliveryModel;
import com.dortafen.edelivery.view.EDeliveryButton;
import com.dortafen.edelivery.view.LinearListLayout;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeliveryTest {

    /**
     * Rule providing the local server whose order JSON the tests inspect.
     */
    @Rule
    public final TestSupport.App mApp = new TestSupport.App();
    /**
     * Home activity signed in as courier1 in setUp and left on the delivery screen.
     */
    private HomeActivity mHome;

    @Before
    public void setUp() throws Exception {
        mHome = TestSupport.startSignedIn("courier1", "pass1234").get();
        TestSupport.click(mHome, R.id.delivery_button);
    }

    private static void clickInDialog(int id) {
        // Clicks the view with this id inside the newest dialog.
        TestSupport.click(ShadowDialog.getLatestDialog().findViewById(id));
    }

    /**
     * False when the delivery list is null or holds no order with this ID.
     */
    private boolean inDeliveryList(int orderID) {
        List<DeliveryModel> deliveries = DatabaseOperation.getDatabaseOperation().getDeliveryModelList("");
        return deliveries != null && deliveries.stream().anyMatch(model -> model.getOrderID() == orderID);
    }

    // From the delivery list, by scan, to the confirm screen of SH301 and on to the submit screen, with the photo or with it taken off
    private void confirmSH301WithItemsAndPhoto(boolean keepPhoto) throws Exception {
        TestSupport.click(mHome, R.id.scan_order_button);
        TestSupport.scan(mHome, "SH301");
        assertTrue(mHome.getDisplayingFragment() instanceof DeliveryConfirmFragment);
        // The order as a parcel, as screens pass it and saved state keeps it, still has the shown fields
        DeliveryModel shown = mHome.getDisplayingFragment().getArguments().getParcelable(DeliveryFragment.KEY_DELIVERY_MODEL);
        // The parcel is written, rewound to position 0 and read back through CREATOR; without the
        // rewind the read would start past the written data.
        Parcel parcel = Parcel.obtain();
        shown.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        DeliveryModel passed = (DeliveryModel) DeliveryModel.CREATOR.createFromParcel(parcel);
        assertEquals("Ring the bell", passed.getSpecial_instruction());
        assertEquals("Sales 301", passed.getSale_name());

        LinearListLayout deliveryList = mHome.findViewById(R.id.delivery_list);
        TestSupport.click(deliveryList.getSubViewList().get(0).findViewById(R.id.check_serial_number));
        // The first item of SH301 lists three serial numbers.
        assertEquals(3, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.serial_number_listview)).getAdapter().getCount());
        TestSupport.closeDialog();
        // The first reject dialog is closed unused; the second gets a reject quantity of 1.
        TestSupport.click(deliveryList.getSubViewList().get(0).findViewById(R.id.reject_button));
        TestSupport.closeDialog();
        TestSupport.click(deliveryList.getSubViewList().get(0).findViewById(R.id.reject_button));
        EditText rejectQuantity = ShadowDialog.getLatestDialog().findViewById(R.id.reject_quantity_edittext);
        assertEquals(InputType.TYPE_CLASS_NUMBER, rejectQuantity.getInputType());
        rejectQuantity.setText("1");
        clickInDialog(R.id.reject_button);
        // The add-collect-item dialog is closed, and a collect row is still there for the long
        // click.
        TestSupport.click(mHome, R.id.add_collect_item_button);
        TestSupport.closeDialog();
        LinearListLayout collectList = mHome.findViewById(R.id.collect_item_list);
        // Its long-click listener was set before its adapter
        assertTrue(collectList.getSubViewList().get(0).performLongClick());
        ((EditText) collectList.getSubViewList().get(0).findViewById(R.id.collected_quantity_edittext)).setText("2");

        // Writes a 40 by 30 PNG into the cache dir so a file Uri can stand as the chosen image.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "door.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The first picture dialog is closed, then an answer with no data is returned; only the
        // third attempt returns the photo's Uri.
        TestSupport.click(mHome, R.id.add_picture_button);
        TestSupport.closeDialog();
        TestSupport.click(mHome, R.id.add_picture_button);
        clickInDialog(R.id.choose_image_button);
        TestSupport.answer(mHome, new Intent());
        TestSupport.click(mHome, R.id.add_picture_button);
        clickInDialog(R.id.choose_image_button);
        TestSupport.answer(mHome, new Intent().setData(Uri.fromFile(photo)));
        // The ChooseImageActivity intent is read without removing it and used to build that
        // activity.
        Intent chooseIntent = shadowOf(mHome).peekNextStartedActivityForResult().intent;
        ChooseImageActivity choose = Robolectric.buildActivity(ChooseImageActivity.class, chooseIntent).setup().get();
        // Runs pending main-looper work before the remark is typed.
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.type(choose, R.id.choose_image_remark_edittext, "Left at the door");
        choose.findViewById(R.id.remark_enter_button).performClick();
        // The chooser's result intent is fed back to home as the answer to its request.
        TestSupport.answer(mHome, shadowOf(choose).getResultIntent());
        if (!keepPhoto) {
            LinearListLayout remarks = mHome.findViewById(R.id.remark_list);
            // Deleting the only remark row must leave the remark list empty.
            TestSupport.click(remarks.getSubViewList().get(0).findViewById(R.id.delete_button));
            assertEquals(0, remarks.getSubViewList().size());
        }

        TestSupport.click(mHome, R.id.confirm_button);
        assertTrue(mHome.getDisplayingFragment() instanceof DeliverySubmitFragment);
    }

    @Test
    public void deliveringAnOrderWithItemsPhotoSignatureAndToken() throws Exception {
        confirmSH301WithItemsAndPhoto(true);
        TestSupport.type(mHome, R.id.token_edittext, "4821");
        TestSupport.click(mHome, R.id.check_button);
        TestSupport.click(mHome, R.id.signature_imageview);
        TestSupport.sign(mHome);
        TestSupport.click(mHome, R.id.submit_button);
        // The first submit, with no customer name, is refused with a toast.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_customer_name), ShadowToast.getTextOfLatestToast());
        TestSupport.type(mHome, R.id.customer_name_edittext, "Ms Lee");
        TestSupport.click(mHome, R.id.submit_button);

        // Waits for the server to record SS 8 on order 301.
        TestSupport.waitFor(() -> mApp.server.order(301).get("SS").getAsInt() == 8);
        JsonObject delivery = mApp.server.order(301).getAsJsonObject("DELIVERY");
        assertEquals("Ms Lee", delivery.get("CN").getAsString());
        // DI holds the reject quantity 1 and CI the collected quantity 2, as JSON text inside
        // strings.
        assertTrue(delivery.get("DI").getAsString().contains("\"RQ\":\"1\""));
        assertTrue(delivery.get("CI").getAsString().contains("\"CQ\":\"2\""));
        assertEquals(1, mApp.server.order(301).get("PHOTOS").getAsInt());
        // A refresh leaves 301 out of the delivery list while 302 stays in.
        TestSupport.click(mHome, R.id.toolbar_right_button);
        TestSupport.waitFor(() -> !inDeliveryList(301) && inDeliveryList(302));
    }

    @Test
    public void puttingAnOrderOnHold() throws Exception {
        TestSupport.type(mHome, R.id.search_edittext, "SH302");
        TestSupport.click(mHome, R.id.search_button);
        TestSupport.click(mHome, R.id.delivery_item_detail_button);
        // The first detail dialog is closed unused; the second is used to change status.
        TestSupport.closeDialog();
        TestSupport.click(mHome, R.id.delivery_item_detail_button);
        clickInDialog(R.id.delivery_status_layout);
        clickInDialog(R.id.status_on_hold);
        clickInDialog(R.id.status_confirm_button);

        // The server must record status 5 for 302.
        TestSupport.waitFor(() -> mApp.server.order(302).get("SS").getAsInt() == 5);
        assertEquals(View.GONE, new EDeliveryButton(mHome).findViewById(R.id.button_icon).getVisibility());
        // The queue for user 7 drains, and the local summary for SH302 shows status 5.
        TestSupport.waitFor(() -> DatabaseOperation.getDatabaseOperation().getAutoSubmitModel(7) == null);
        assertEquals(5, DatabaseOperation.getDatabaseOperation().getSummaryModelList(5, "SH302").get(0).getStatus());
    }

    @Test
    public void aRecycledItemRowShowsNoOtherItemsRejectNumber() {
        DeliveryListModel rejected = new DeliveryListModel();
        rejected.setRejectQuantity("1");
        DeliveryListModel kept = new DeliveryListModel();
        kept.setRejectQuantity("0");
        DeliveryListAdapter adapter = new DeliveryListAdapter(mHome, Arrays.asList(rejected, kept), null, true);
        // The row built for the rejected item is reused for the kept one, whose reject-number text
        // must come out empty.
        View row = adapter.getView(0, null, null);
        assertEquals("", ((TextView) adapter.getView(1, row, null).findViewById(R.id.reject_item_number)).getText().toString());
    }

    @Test
    public void theLastWrongTokenLocksTheOrder() throws Exception {
        // The photo is removed here, so only the token path is exercised.
        confirmSH301WithItemsAndPhoto(false);
        for (int i = 1; i <= 3; i++) {
            TestSupport.type(mHome, R.id.token_edittext, "0000");
            TestSupport.click(mHome, R.id.check_button);
            // Each wrong token raises the stored try count for order 301 by one, from 1 to 3.
            assertEquals(i, DatabaseOperation.getDatabaseOperation().getOrderTokenTryTimesModel(301).getTokenTryTimes());
        }
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_lock_order), ShadowToast.getTextOfLatestToast());
        // After the third try a lock toast shows and the server sets LK to 1 on order 301.
        TestSupport.waitFor(() -> mApp.server.order(301).get("LK").getAsInt() == 1);
    }
}
