/*
 * Tests handing an order from one courier to another by QR code. courier1 opens the transfer code
 * for SH302, the test decodes it from the shown bitmap, and courier1 signs out. courier2 then
 * scans first a text that is not a transfer code and then the real one. Success is checked three
 * ways: order 302's runner on the server becomes 8, the success dialog appears, and the local
 * transfer list shows the new runner.
 */
package com.dortafen.edelivery.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dortafen.edelivery.R;
import com.dortafen.edelivery.TestSupport;
import com.dortafen.edelivery.activity.HomeActivity;
import com.dortafen.edelivery.databases.DatabaseOperation;
import com.dortafen.edelivery.model.OrderModel;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TransferTest {

    @Rule
    public final TestSupport.App mApp = new TestSupport.App();

    // Courier A shows the QR code of SH302; its text as zxing reads it from the shown bitmap, a code with nothing
    // around it (the detector's search misses some exact renderings of the code's random content)
    private String showCode(HomeActivity home) throws Exception {
        TestSupport.click(home, R.id.transfer_button);
        TestSupport.type(home, R.id.search_edittext, "SH302");
        TestSupport.click(home, R.id.search_button);
        // The search leaves SH302's row first, so clicking item 0 opens its QR code fragment.
        shadowOf((ListView) home.findViewById(R.id.transfer_listview)).performItemClick(0);
        TestSupport.waitFor(() -> home.getDisplayingFragment() instanceof TransferQRCodeFragment);
        Bitmap code = ((BitmapDrawable) ((ImageView) home.findViewById(R.id.qr_code_imageview)).getDrawable()).getBitmap();
        // getPixels copies ARGB ints row by row with a stride equal to the width, the layout
        // RGBLuminanceSource expects.
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels))), Map.of(DecodeHintType.PURE_BARCODE, true)).getText();
    }

    @Test
    public void aScannedTransferCodeMovesTheOrderToTheReceiver() throws Exception {
        ActivityController<HomeActivity> courierA = TestSupport.startSignedIn("courier1", "pass1234");
        String code = showCode(courierA.get());
        // Logout starts the login activity, and nextStartedActivity consumes that intent. The
        // controller is destroyed before courier2 signs in, so only one home activity is live.
        courierA.get().findViewById(R.id.menu_logout).performClick();
        TestSupport.nextStartedActivity(courierA.get());
        courierA.pause().stop().destroy();

        HomeActivity courierB = TestSupport.startSignedIn("courier2", "pass5678").get();
        TestSupport.click(courierB, R.id.transfer_button);
        TestSupport.click(courierB, R.id.scan_qr_code_button);
        // The scan helper feeds plain text as the scanned result, and that text is rejected with
        // the invalid-transfer toast.
        TestSupport.scan(courierB, "not a transfer code");
        TestSupport.waitFor(() -> RuntimeEnvironment.getApplication().getString(R.string.transfer_invalid_message)
                .equals(ShadowToast.getTextOfLatestToast()));

        TestSupport.click(courierB, R.id.scan_qr_code_button);
        TestSupport.scan(courierB, code);
        // 8 is courier2's user id, as the last assertion shows for the signed-in user.
        TestSupport.waitFor(() -> mApp.server.order(302).get("RID").getAsInt() == 8);
        // The latest dialog may not have its message view yet, so the null check runs first inside
        // the poll.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message) != null
                && RuntimeEnvironment.getApplication().getString(R.string.transfer_success_message).equals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString()));
        TestSupport.waitFor(() -> {
            // The local list may still be null until the app syncs, which the poll tolerates.
            List<OrderModel> orders = DatabaseOperation.getDatabaseOperation().getTransferOrderModelList("SH302");
            return orders != null && orders.get(0).getRunnerID() == 8;
        });
        assertEquals(8, DatabaseOperation.getDatabaseOperation().getUserModel().getUserID());
    }
}
