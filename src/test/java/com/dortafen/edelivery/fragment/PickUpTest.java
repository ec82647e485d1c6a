/*
 * Walks the pick-up screens against the local server. A shared helper adds SH101 from search
 * results and SH102 by scan, opens and closes a detail dialog, and moves to the submit screen. One
 * test checks the shipper password and submits with staff name and signature. It then checks the
 * server and a refreshed local search. The other fails the password three times and checks the
 * lock on the server and locally. It then removes the shipper from the server and checks that a
 * refresh still ends its loading dialog and drains the queue.
 */
package com.dortafen.edelivery.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ListView;

import com.dortafen.edelivery.R;
import com.dortafen.edelivery.TestSupport;
import com.dortafen.edelivery.activity.HomeActivity;
import com.dortafen.edelivery.databases.DatabaseOperation;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PickUpTest {

    @Rule
    public final TestSupport.App mApp = new TestSupport.App();
    /**
     * Home activity signed in as courier1 in setUp.
     */
    private HomeActivity mHome;

    @Before
    public void setUp() throws Exception {
        mHome = TestSupport.startSignedIn("courier1", "pass1234").get();
    }

    // Pick-up list: SH101 by search, SH102 by scan, then on to the submit screen
    private void pickTwoOrders() {
        TestSupport.click(mHome, R.id.pick_up_button);
        TestSupport.type(mHome, R.id.search_edittext, "SH101");
        // The keyboard action key runs the search, which shows the results list.
        TestSupport.pressActionKey(mHome, R.id.search_edittext);
        ListView results = mHome.findViewById(R.id.search_result_listview);
        assertTrue(results.isShown());
        shadowOf(results).performItemClick(0);
        // Picking a result adds it and hides the results list.
        assertFalse(results.isShown());
        TestSupport.click(mHome, R.id.scan_order_button);
        TestSupport.scan(mHome, "SH102");
        ListView orders = mHome.findViewById(R.id.pick_up_listview);
        // One order from the search and one from the scan.
        assertEquals(2, orders.getAdapter().getCount());
        TestSupport.click(orders.getChildAt(1).findViewById(R.id.pick_up_item_detail_button));
        TestSupport.closeDialog();
        TestSupport.click(mHome, R.id.next_button);
        assertTrue(mHome.getDisplayingFragment() instanceof PickUpSubmitFragment);
    }

    @Test
    public void pickingUpTwoOrdersWithPasswordAndSignature() throws Exception {
        pickTwoOrders();
        TestSupport.type(mHome, R.id.shipper_password_edittext, "acme-pick");
        TestSupport.click(mHome, R.id.check_button);
        // The password passes, but the first submit without a staff name is refused with a toast.
        TestSupport.click(mHome, R.id.submit_button);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_staff_name), ShadowToast.getTextOfLatestToast());

        TestSupport.type(mHome, R.id.warehouse_staff_name_edittext, "Mr Wong");
        TestSupport.click(mHome, R.id.signature_imageview);
        TestSupport.sign(mHome);
        TestSupport.click(mHome, R.id.submit_button);

        // The server must record SS 2 on both orders and the staff name in order 101's SENDER
        // object.
        TestSupport.waitFor(() -> mApp.server.order(101).get("SS").getAsInt() == 2 && mApp.server.order(102).get("SS").getAsInt() == 2);
        assertEquals("Mr Wong", mApp.server.order(101).getAsJsonObject("SENDER").get("SN").getAsString());
        TestSupport.click(mHome, R.id.toolbar_right_button);
        // After a refresh, only SH103 is left in the pick-up search for SH10.
        TestSupport.waitFor(() -> Collections.singletonList("SH103").equals(
                DatabaseOperation.getDatabaseOperation().searchOrder("SH10", -1, DatabaseOperation.OrderType.PICK_UP)));
    }

    @Test
    public void theLastWrongPasswordLocksTheShipper() throws Exception {
        pickTwoOrders();
        for (int i = 1; i <= 3; i++) {
            TestSupport.type(mHome, R.id.shipper_password_edittext, "wrong");
            TestSupport.click(mHome, R.id.check_button);
            // Each wrong password raises shipper 2's stored try count by one, from 1 to 3.
            assertEquals(i, DatabaseOperation.getDatabaseOperation().getShipperPasswordTryTimesModel(2).getPickupPasswordTryTimes());
        }
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_lock_shipper), ShadowToast.getTextOfLatestToast());

        // The server sets LK to 1 on the first shipper profile, and a refresh copies the lock to
        // the local profile of shipper 2.
        TestSupport.waitFor(() -> mApp.server.getData().getAsJsonArray("shipperProfiles").get(0).getAsJsonObject().get("LK").getAsInt() == 1);
        TestSupport.click(mHome, R.id.toolbar_right_button);
        TestSupport.waitFor(() -> DatabaseOperation.getDatabaseOperation().getShipperProfileModel(2).getLocked() == 1);

        // Refreshed when the CMS no longer has the shipper: the error answer ends the wait and the queue goes on
        mApp.server.getData().getAsJsonArray("shipperProfiles").remove(0);
        TestSupport.click(mHome, R.id.toolbar_right_button);
        // The loading dialog is caught right after the refresh click so the wait can see it close.
        Dialog loading = ShadowDialog.getLatestDialog();
        // The wait ends only when that dialog has closed and user 7's queue is empty.
        TestSupport.waitFor(() -> !loading.isShowing() && DatabaseOperation.getDatabaseOperation().getAutoSubmitModel(7) == null);
    }
}
