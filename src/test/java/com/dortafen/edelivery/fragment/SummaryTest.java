/*
 * Tests the summary screen, which setUp opens after a signed-in start. The first test checks the
 * on-hold filter against the server's own order data, the empty text of filter buttons built in
 * code, and the toast for a search without a match. The second opens an order's detail, waits for
 * the remark photo and shipper logo to load, and views the photo in its own activity. It then
 * opens the status history and checks its entries and the status bar's children. Asynchronous
 * loads are polled with TestSupport.waitFor rather than asserted at once.
 */
package com.dortafen.edelivery.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dortafen.edelivery.R;
import com.dortafen.edelivery.TestSupport;
import com.dortafen.edelivery.activity.HomeActivity;
import com.dortafen.edelivery.activity.SummaryRemarkImageActivity;
import com.dortafen.edelivery.model.SummaryModel;
import com.dortafen.edelivery.utils.EDeliveryUtils;
import com.dortafen.edelivery.view.EDeliveryFilterButton;
import com.dortafen.edelivery.view.EDeliveryFilterItemButton;
import com.dortafen.edelivery.view.EDeliveryStatusBar;
import com.dortafen.edelivery.view.LinearListLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SummaryTest {

    @Rule
    public final TestSupport.App mApp = new TestSupport.App();
    /**
     * Set in setUp before each test, since JUnit builds a new instance for every test method.
     */
    private HomeActivity mHome;

    @Before
    public void setUp() throws Exception {
        mHome = TestSupport.startSignedIn("courier1", "pass1234").get();
        TestSupport.click(mHome, R.id.summary_button);
    }

    /**
     * Reads shipment ids straight from the list adapter in adapter order, so any comparison with
     * this list also checks the order.
     */
    private List<String> shownShipments() {
        ListView list = mHome.findViewById(R.id.summary_listview);
        List<String> shipments = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shipments.add(((SummaryModel) list.getAdapter().getItem(i)).getShipmentID());
        }
        return shipments;
    }

    @Test
    public void theOnHoldFilterShowsTheCouriersOnHoldOrdersAndASearchWithoutMatchSaysSo() {
        TestSupport.click(mHome, R.id.summary_filter_button);
        TestSupport.click(mHome, R.id.filter_on_hold);
        // The expected list keeps the server's array order and holds orders with status SS 5 and
        // runner RID 7. The id 7 is the one VolleyModuleTest asserts for courier1 after sign-in.
        List<String> onHold = new ArrayList<>();
        for (JsonElement element : mApp.server.getData().getAsJsonArray("orders")) {
            JsonObject order = element.getAsJsonObject();
            if (order.get("SS").getAsInt() == 5 && order.get("RID").getAsInt() == 7) {
                onHold.add(order.get("SHID").getAsString());
            }
        }
        assertEquals(onHold, shownShipments());
        // Filter buttons built in code, without attributes
        assertEquals("", ((TextView) new EDeliveryFilterButton(mHome).findViewById(R.id.filter_button_text)).getText().toString());
        assertEquals("", ((TextView) new EDeliveryFilterItemButton(mHome).findViewById(R.id.filter_button)).getText().toString());

        // "ZZZ" matches no shipment, so the search shows the no-result toast.
        TestSupport.type(mHome, R.id.search_edittext, "ZZZ");
        TestSupport.click(mHome, R.id.search_button);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_search_no_result), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anOrdersDetailShowsItsHistoryAndItsRemarkPhoto() throws Exception {
        TestSupport.type(mHome, R.id.search_edittext, "SH301");
        TestSupport.click(mHome, R.id.search_button);
        TestSupport.click(mHome, R.id.summary_item_detail_button);
        TestSupport.waitFor(() -> mHome.getDisplayingFragment() instanceof SummaryDetailFragment);

        LinearListLayout remarks = mHome.findViewById(R.id.remark_list);
        // The first remark row's image drawable is set asynchronously. Its tag is a path that ends
        // in the file name generatePhotoFileName builds from 301, "1" and 1.
        ImageView remarkImage = remarks.getSubViewList().get(0).findViewById(R.id.remark_image);
        TestSupport.waitFor(() -> remarkImage.getDrawable() != null);
        assertTrue(((String) remarkImage.getTag()).endsWith(EDeliveryUtils.generatePhotoFileName(301, "1", 1)));
        TestSupport.waitFor(() -> ((ImageView) mHome.findViewById(R.id.shipper_logo_imageview)).getDrawable() != null);
        // Clicking the row starts the preview activity. Its intent is taken from the home shadow
        // and used to build that activity directly.
        remarks.getSubViewList().get(0).performClick();
        Intent preview = shadowOf(mHome).getNextStartedActivity();
        SummaryRemarkImageActivity image = Robolectric.buildActivity(SummaryRemarkImageActivity.class, preview).setup().get();
        assertNotNull(((ImageView) image.findViewById(R.id.menu_imageview)).getDrawable());
        TestSupport.click(image, R.id.close_button);
        assertTrue(image.isFinishing());

        TestSupport.click(mHome, R.id.status_history_layout);
        TestSupport.waitFor(() -> mHome.getDisplayingFragment() instanceof SummaryStatusHistoryFragment);
        LinearListLayout history = mHome.findViewById(R.id.status_history_listlayout);
        // There are three history entries, with "Out for delivery" first and the "Order created"
        // remark on the last one at index 2.
        assertEquals(3, history.getSubViewList().size());
        assertEquals("Out for delivery", ((TextView) history.getSubViewList().get(0).findViewById(R.id.status_name)).getText().toString());
        assertEquals("Order created", ((TextView) history.getSubViewList().get(2).findViewById(R.id.status_remark)).getText().toString());
        // Three balls and two lines, also when the progress is set again
        EDeliveryStatusBar bar = mHome.findViewById(R.id.status_history_bar);
        bar.setCurrentProgress(3);
        // The count 5 is the three balls plus the two lines between them, after the explicit
        // setCurrentProgress(3) call.
        assertEquals(5, ((ViewGroup) bar.getChildAt(0)).getChildCount());
    }
}
