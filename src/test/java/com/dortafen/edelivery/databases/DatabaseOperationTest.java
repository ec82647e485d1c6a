/*
 * Exercises the local database layer directly, without a server. A sign-in answer and an
 * order-info answer are built as Gson JSON with encrypted fields, passed to verLog and
 * updateOrderInfo, and read back through the model getters. A third test checks the order in which
 * queued requests come out and that deleting them empties the queue. setUp resets singletons
 * before taking the shared DatabaseOperation, so each test starts with no user and no queue.
 */
package com.dortafen.edelivery.databases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dortafen.edelivery.APIModel.UpdateOrderInfo;
import com.dortafen.edelivery.APIModel.VerLog;
import com.dortafen.edelivery.TestSupport;
import com.dortafen.edelivery.model.AutoSubmitModel;
import com.dortafen.edelivery.model.DeliveryModel;
import com.dortafen.edelivery.model.SummaryModel;
import com.dortafen.edelivery.model.UserModel;
import com.dortafen.edelivery.utils.AESHelper;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseOperationTest {

    /**
     * The shared instance, taken again in setUp after the reset.
     */
    private DatabaseOperation mDatabaseOperation;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        mDatabaseOperation = DatabaseOperation.getDatabaseOperation();
    }

    /**
     * Builds a sign-in answer with Result 1 and AESHelper-encrypted ID 7, verify code vc-123 and a
     * UInfo JSON, then stores it with verLog.
     */
    private void signIn() throws Exception {
        String userInfo = "{\"CID\":\"3\",\"FN\":\"Chan\",\"LN\":\"Tai Man\",\"CLGID\":\"9\",\"IDLR\":\"1\",\"IDP\":\"600000\"}";
        String json = "{\"Result\":1,\"ID\":\"" + AESHelper.encrypt("7") + "\",\"VC\":\"" + AESHelper.encrypt("vc-123")
                + "\",\"UInfo\":\"" + AESHelper.encrypt(userInfo) + "\"}";
        mDatabaseOperation.verLog(new Gson().fromJson(json, VerLog.class));
    }

    @Test
    public void verLogStoresTheEncryptedUser() throws Exception {
        assertFalse(mDatabaseOperation.isLogin());
        signIn();

        assertTrue(mDatabaseOperation.isLogin());
        UserModel user = mDatabaseOperation.getUserModel();
        // Each value comes back decrypted and converted: ID 7 gives userID 7, CID "3" gives
        // courierID 3, LN gives the last name, and IDP "600000" gives allowIdlePeriod 600000.
        assertEquals(7, user.getUserID());
        assertEquals("vc-123", user.getVerifyCode());
        assertEquals(3, user.getCourierID());
        assertEquals("Tai Man", user.getLastName());
        assertEquals(600000, user.getAllowIdlePeriod());
    }

    @Test
    public void updateOrderInfoFillsTheDeliveryAndSummaryLists() throws Exception {
        signIn();
        // Three orders: 11 and 12 belong to RID 7 with SS 3 and 5, and 13 belongs to RID 8.
        String orders = "[{\"OID\":11,\"SID\":2,\"SC\":\"ACME\",\"SHID\":\"SH011\",\"ADD\":\"1 Queen's Road\",\"DID\":1,\"P\":1,\"RID\":7,"
                + "\"RQDCD\":\"0000-00-00\",\"SS\":3,\"F\":1},"
                + "{\"OID\":12,\"SID\":2,\"SC\":\"ACME\",\"SHID\":\"SH012\",\"ADD\":\"2 Nathan Road\",\"DID\":1,\"P\":1,\"RID\":7,"
                + "\"RQDCD\":\"0000-00-00\",\"SS\":5,\"F\":1},"
                + "{\"OID\":13,\"SID\":2,\"SC\":\"ACME\",\"SHID\":\"SH013\",\"ADD\":\"3 Kings Road\",\"DID\":1,\"P\":1,\"RID\":8,"
                + "\"RQDCD\":\"0000-00-00\",\"SS\":3,\"F\":1}]";
        // Only ORec carries rows; the other encrypted record fields are empty arrays and the plain
        // ones are empty lists, so they add nothing.
        String json = "{\"Result\":1,\"DT\":\"2026-12-10 10:00:00\",\"SPRec\":[],\"SSRec\":[],\"CLRec\":[],\"ORec\":\"" + AESHelper.encrypt(orders)
                + "\",\"OSRec\":\"" + AESHelper.encrypt("[]") + "\",\"OCRec\":\"" + AESHelper.encrypt("[]") + "\",\"ODRec\":\"" + AESHelper.encrypt("[]")
                + "\",\"ODSRec\":\"" + AESHelper.encrypt("[]") + "\",\"ODRPRec\":\"" + AESHelper.encrypt("[]") + "\"}";
        mDatabaseOperation.updateOrderInfo(new Gson().fromJson(json, UpdateOrderInfo.class));

        List<DeliveryModel> deliveries = mDatabaseOperation.getDeliveryModelList("");
        // Orders 11 and 12, with SS 3 and 5, both land in the delivery list; order 13, with RID 8,
        // does not.
        assertEquals(2, deliveries.size());
        // The search text 012 narrows the list to SH012.
        assertEquals("SH012", mDatabaseOperation.getDeliveryModelList("012").get(0).getShipmentID());
        // Only order 12 has status 5, so the status-5 summary list holds just that order.
        List<SummaryModel> onHold = mDatabaseOperation.getSummaryModelList(5, "");
        assertEquals(1, onHold.size());
        assertEquals(12, onHold.get(0).getOrderID());
        // With no orders at status 1 the result is null rather than an empty list.
        assertNull(mDatabaseOperation.getSummaryModelList(1, ""));
        // The DT time of the answer is kept as the order-info update time.
        assertEquals("2026-12-10 10:00:00", mDatabaseOperation.getOrderInfoUpdateTime());
    }

    @Test
    public void queuedRequestsComeOutByPriorityThenAgeAndAreDeleted() throws Exception {
        // Arguments are content, api ID and user ID; api 4 is queued first, then 6, then 8, all
        // for user 7.
        mDatabaseOperation.putRequestToQueue("{\"A\":\"update\"}", 4, 7);
        mDatabaseOperation.putRequestToQueue("{\"A\":\"status\"}", 6, 7);
        mDatabaseOperation.putRequestToQueue("{\"A\":\"delivery\"}", 8, 7);

        // Api 4 was queued first yet comes out last, so api IDs 6 and 8 rank ahead of it; between
        // those two, the older one comes out first.
        AutoSubmitModel first = mDatabaseOperation.getAutoSubmitModel(7);
        assertEquals(6, first.getApiID());
        assertTrue(mDatabaseOperation.deleteFinishedTask(first.getID()));
        AutoSubmitModel second = mDatabaseOperation.getAutoSubmitModel(7);
        assertEquals(8, second.getApiID());
        // The queued content comes back unchanged.
        assertEquals("{\"A\":\"delivery\"}", second.getContent());
        assertTrue(mDatabaseOperation.deleteFinishedTask(second.getID()));
        assertEquals(4, mDatabaseOperation.getAutoSubmitModel(7).getApiID());
        // Removing the update-order-info requests takes away the remaining api 4 row, leaving
        // nothing queued for user 7.
        assertTrue(mDatabaseOperation.deleteUpdateOrderInfoRequests());
        assertNull(mDatabaseOperation.getAutoSubmitModel(7));
    }
}
