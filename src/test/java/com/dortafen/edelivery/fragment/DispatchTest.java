/*
 * Walks the dispatch screen against the local server. An extra order is added before sign-in, and
 * a search for SH20 is checked to offer only two results. An unknown scan must be refused, and
 * SH201 and SH202 are scanned into the list. The test submits them with a remark. It then waits
 * until the server has changed both orders, until a refresh brings both into the local status-3
 * summary, and checks that the last order-status row on the server carries the remark.
 */
package com.dortafen.edelivery.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.dortafen.edelivery.R;
import com.dortafen.edelivery.TestSupport;
import com.dortafen.edelivery.activity.HomeActivity;
import com.dortafen.edelivery.databases.DatabaseOperation;
import com.dortafen.edelivery.model.SummaryModel;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DispatchTest {

    @Rule
    public final TestSupport.App mApp = new TestSupport.App();

    @Test
    public void dispatchingTwoScannedOrdersWithARemark() throws Exception {
        // courier2's priority-2 job, which courier1's search does not offer
        JsonObject otherCouriers = mApp.server.order(201).deepCopy();
        // The copy keeps order 201's other fields but gets its own ID and shipment ID, priority 2
        // and RID 8.
        otherCouriers.addProperty("OID", 203);
        otherCouriers.addProperty("SHID", "SH203");
        otherCouriers.addProperty("P", 2);
        otherCouriers.addProperty("RID", 8);
        mApp.server.getData().getAsJsonArray("orders").add(otherCouriers);
        HomeActivity home = TestSupport.startSignedIn("courier1", "pass1234").get();
        TestSupport.click(home, R.id.dispatch_button);
        TestSupport.type(home, R.id.search_edittext, "SH20");
        TestSupport.click(home, R.id.search_button);
        // The SH20 search yields two results, so SH203 is not among them.
        assertEquals(2, ((ListView) home.findViewById(R.id.search_result_listview)).getAdapter().getCount());
        // Tapping beside the results closes them
        TestSupport.click(home, R.id.search_cover_view);
        TestSupport.click(home, R.id.scan_order_button);
        TestSupport.scan(home, "SH999");
        // An unknown shipment ID is refused with the no-result toast.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_search_no_result), ShadowToast.getTextOfLatestToast());
        for (String shipmentID : new String[]{"SH201", "SH202"}) {
            TestSupport.click(home, R.id.scan_order_button);
            TestSupport.scan(home, shipmentID);
        }
        ListView orders = home.findViewById(R.id.dispatch_listview);
        // Both scans add a row, giving two orders in the dispatch list.
        assertEquals(2, orders.getAdapter().getCount());
        TestSupport.click(orders.getChildAt(0).findViewById(R.id.dispatch_item_detail_button));
        TestSupport.closeDialog();
        TestSupport.type(home, R.id.remark_edittext, "Fragile, upstairs");
        TestSupport.click(home, R.id.submit_button);

        // The server marks 202 with SS 3 and sets order 201's RID to 7, courier1's user ID.
        TestSupport.waitFor(() -> mApp.server.order(202).get("SS").getAsInt() == 3 && mApp.server.order(201).get("RID").getAsInt() == 7);
        TestSupport.click(home, R.id.toolbar_right_button);
        TestSupport.waitFor(() -> {
            // Null until the local database holds matching orders; the wait ends at two SH20
            // orders with status 3.
            List<SummaryModel> dispatched = DatabaseOperation.getDatabaseOperation().getSummaryModelList(3, "SH20");
            return dispatched != null && dispatched.size() == 2;
        });
        // The remark is read from the newest entry in the server's orderStatus array.
        assertEquals("Fragile, upstairs", mApp.server.getData().getAsJsonArray("orderStatus")
                .get(mApp.server.getData().getAsJsonArray("orderStatus").size() - 1).getAsJsonObject().get("RM").getAsString());
    }
}
