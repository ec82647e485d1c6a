/*
 * Calls VolleyModule.postToServer directly against the rule's server and checks the callback and
 * the local database. Each call goes through post, which clears the answer, sends the form and
 * waits for either callback. The tests cover a basic-info sync, sign-in with a wrong and then a
 * right password, and a request whose checksum uses the wrong API constant.
 */
package com.dortafen.edelivery.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.dortafen.edelivery.TestSupport;
import com.dortafen.edelivery.databases.DatabaseOperation;
import com.dortafen.edelivery.utils.AESHelper;
import com.dortafen.edelivery.utils.MyUtil;
import com.dortafen.edelivery.utils.Setting;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VolleyModuleTest {

    @Rule
    public final TestSupport.App mApp = new TestSupport.App();
    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * Slot 0 holds the message id, and -1 there means no callback has run yet. Slot 1 holds the
     * result.
     */
    private final int[] mAnswer = {-1, -1};

    private final VolleyModule.VolleyCallback mCallback = new VolleyModule.VolleyCallback() {
        @Override
        public void onVolleySuccess(int messageID, int result) {
            mAnswer[0] = messageID;
            mAnswer[1] = result;
        }

        @Override
        public void onVolleyError(int messageID, int result, String message) {
            mAnswer[0] = messageID;
            // An error result r is stored as -r - 100, so it never equals a success of the same
            // value. For example, r = 10 becomes -110.
            mAnswer[1] = -result - 100;
        }
    };

    private void post(String api, String[] keys, String[] values) throws Exception {
        // Reset first, so the wait below cannot pass on the previous call's answer.
        mAnswer[0] = -1;
        VolleyModule.postToServer(mContext, "https://delivery-api.example/cms/mapi/" + api, keys, values, mCallback);
        TestSupport.waitFor(() -> mAnswer[0] != -1);
    }

    private void verLog(String password) throws Exception {
        String time = MyUtil.getCurrentTime();
        // The values follow the order of Setting.KEY_VerLog. The user name and the MD5 of the
        // password are encrypted. The checksum is the MD5 of the base, the timestamp and the
        // VerLog constant.
        post("VerLog", Setting.KEY_VerLog, new String[]{Setting.API_VERSION, AESHelper.encrypt("courier1"),
                AESHelper.encrypt(MyUtil.generateMD5(password)), Setting.DEVICE_KIND, "device", time,
                MyUtil.generateMD5(Setting.CC_BASE, time, Setting.CC_VerLog)});
    }

    @Test
    public void updateBasicInfoStoresDistrictsStatusesAndSettings() throws Exception {
        String time = MyUtil.getCurrentTime();
        post("UpdateBasicInfo", Setting.KEY_UpdateBasicInfo, new String[]{Setting.API_VERSION, Setting.DEFAULT_TIME, time,
                MyUtil.generateMD5(Setting.CC_BASE, time, Setting.CC_UpdateBasicInfo), Setting.DEVICE_KIND, "1.0"});

        // Message id 1 marks the UpdateBasicInfo reply, and VerLog replies with 2.
        assertEquals(1, mAnswer[0]);
        DatabaseOperation databaseOperation = DatabaseOperation.getDatabaseOperation();
        assertEquals("On hold", databaseOperation.getStatusMap().get(5));
        // Eight statuses are stored, among them 5 as "On hold".
        assertEquals(8, databaseOperation.getStatusMap().size());
        assertEquals(600000, databaseOperation.getSystemSettingModel().getOfflineTime());
        assertEquals(300000, databaseOperation.getSystemSettingModel().getAcknowledgePeriod());
    }

    @Test
    public void verLogSignsInOnlyWithTheRightPassword() throws Exception {
        verLog("wrong-password");
        // A wrong password reaches onVolleyError with RESULT_ERROR, and the app stays signed out.
        assertEquals(2, mAnswer[0]);
        assertEquals(-VolleyModule.RESULT_ERROR - 100, mAnswer[1]);
        assertTrue(!DatabaseOperation.getDatabaseOperation().isLogin());

        verLog("pass1234");
        assertEquals(VolleyModule.RESULT_OK, mAnswer[1]);
        // The right password signs in courier1, whose user id is 7.
        assertEquals(7, DatabaseOperation.getDatabaseOperation().getUserModel().getUserID());
    }

    @Test
    public void aWrongChecksumEndsInAnError() throws Exception {
        String time = MyUtil.getCurrentTime();
        // The checksum is built with CC_VerLog in place of CC_UpdateBasicInfo, so the request
        // fails. The reply still reports message id 1, with RESULT_CC_STRING_FAIL through the
        // error path.
        post("UpdateBasicInfo", Setting.KEY_UpdateBasicInfo, new String[]{Setting.API_VERSION, Setting.DEFAULT_TIME, time,
                MyUtil.generateMD5(Setting.CC_BASE, time, Setting.CC_VerLog), Setting.DEVICE_KIND, "1.0"});

        assertEquals(1, mAnswer[0]);
        assertEquals(-VolleyModule.RESULT_CC_STRING_FAIL - 100, mAnswer[1]);
    }
}
