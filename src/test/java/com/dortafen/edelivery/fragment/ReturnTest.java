/*
 * Drives the return flow end to end under Robolectric. A signed-in courier searches, selects all
 * results, opens the confirm screen and submits it with the shipper's return password, a staff
 * name and a signature. The test then polls the rule's server until both returned orders carry the
 * return flag, and checks the local database for the password try counter and the cleared return
 * list. The steps must run in this order, because each screen and button is reached only through
 * the previous one.
 */
package com.dortafen.edelivery.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.os.Parcel;
import android.widget.CheckBox;

import com.dortafen.edelivery.R;
import com.dortafen.edelivery.TestSupport;
import com.dortafen.edelivery.activity.HomeActivity;
import com.dortafen.edelivery.databases.DatabaseOperation;
import com.dortafen.edelivery.model.ReturnModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReturnTest {

    @Rule
    public final TestSupport.App mApp = new TestSupport.App();

    private static void assertToast(int stringID) {
        assertEquals(RuntimeEnvironment.getApplication().getString(stringID), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void returningTwoSelectedOrders() throws Exception {
        HomeActivity home = TestSupport.startSignedIn("courier1", "pass1234").get();
        TestSupport.click(home, R.id.return_button);
        TestSupport.type(home, R.id.search_edittext, "ACME");
        TestSupport.click(home, R.id.search_button);
        // Next stays disabled until at least one result is selected, both after the first search
        // and again after the second.
        assertFalse(home.findViewById(R.id.next_button).isEnabled());
        TestSupport.click(home, R.id.select_all_checkbox);
        // A second search drops the selection made in the first one
        TestSupport.click(home, R.id.search_button);
        assertFalse(home.findViewById(R.id.next_button).isEnabled());
        TestSupport.click(home, R.id.select_all_checkbox);
        TestSupport.click(home, R.id.next_button);
        TestSupport.waitFor(() -> home.getDisplayingFragment() instanceof ReturnConfirmFragment);
        // Passed on as a parcel, each order keeps the rejected and collect items the confirm screen lists
        for (ReturnModel shown : home.getDisplayingFragment().getArguments().<ReturnModel>getParcelableArrayList(ReturnFragment.KEY_RETURN_MODEL_LIST)) {
            // Writing the order and then reading it back through CREATOR is the same round trip
            // the fragment arguments take. setDataPosition(0) rewinds the parcel, so the read
            // starts at the first written byte and not after the end of the data.
            Parcel parcel = Parcel.obtain();
            shown.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            ReturnModel passed = (ReturnModel) ReturnModel.CREATOR.createFromParcel(parcel);
            assertEquals(shown.getRejectedListModelList().size(), passed.getRejectedListModelList().size());
            assertEquals(shown.getCollectItemModelList().size(), passed.getCollectItemModelList().size());
        }

        TestSupport.type(home, R.id.shipper_password_edittext, "wrong");
        TestSupport.click(home, R.id.confirm_button);
        // A single wrong password raises the stored return try count for id 2 from 0 to 1.
        assertEquals(1, DatabaseOperation.getDatabaseOperation().getShipperPasswordTryTimesModel(2).getReturnPasswordTryTimes());

        // The select-all state after the failed attempt is not asserted. Checking it first makes
        // the click below always leave everything unchecked, which the confirm step then refuses
        // with the select-item toast.
        CheckBox selectAll = home.findViewById(R.id.select_all_checkbox);
        if (!selectAll.isChecked()) {
            TestSupport.click(home, R.id.select_all_checkbox);
        }
        TestSupport.click(home, R.id.select_all_checkbox);
        TestSupport.type(home, R.id.shipper_password_edittext, "acme-return");
        TestSupport.click(home, R.id.confirm_button);
        assertToast(R.string.toast_select_return_item);

        // Selecting everything again and adding the staff name and signature completes what
        // confirm needs.
        TestSupport.click(home, R.id.select_all_checkbox);
        TestSupport.type(home, R.id.warehouse_staff_name_edittext, "Mr Chan");
        TestSupport.click(home, R.id.signature_imageview);
        TestSupport.sign(home);
        TestSupport.click(home, R.id.confirm_button);

        // The server records a return by setting RQRT to "2" on the order, so both orders 401 and
        // 402 must show it before the toolbar button is pressed.
        TestSupport.waitFor(() -> "2".equals(mApp.server.order(401).get("RQRT").getAsString()) && "2".equals(mApp.server.order(402).get("RQRT").getAsString()));
        TestSupport.click(home, R.id.toolbar_right_button);
        // After the toolbar's right button, the stored return list for the search term becomes
        // null, and an empty term also gives null.
        TestSupport.waitFor(() -> DatabaseOperation.getDatabaseOperation().getReturnModelList("ACME") == null);
        assertNull(DatabaseOperation.getDatabaseOperation().getReturnModelList(""));
    }
}
