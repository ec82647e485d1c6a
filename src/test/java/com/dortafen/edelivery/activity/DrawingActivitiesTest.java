/*
 * Drives SignatureActivity and EditImageActivity with synthetic touch strokes and checks what they
 * hand back. For the signature that is encoded bytes in the result intent; for the edited photo it
 * is its own file, written over. Both tests read single pixels on the stroke's path to tell drawn
 * from blank.
 */
package com.dortafen.edelivery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dortafen.edelivery.R;
import com.dortafen.edelivery.model.RemarkItemModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DrawingActivitiesTest {

    // A finger stroke across the view, from left to right through its middle
    private static void stroke(View view) {
        long time = SystemClock.uptimeMillis();
        // The stroke goes down at x 5, moves to the middle and comes up 5 pixels before the right
        // edge, all on the vertical middle. So it crosses the view's centre, and the view must
        // already be laid out with a size.
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, view.getWidth() / 2f, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, view.getWidth() - 5, y, 0));
    }

    @Test
    public void aSignatureComesBackAsABitmapOfTheViewAndNothingDrawnGivesNone() {
        SignatureActivity activity = Robolectric.buildActivity(SignatureActivity.class).setup().get();
        View drawingView = activity.findViewById(R.id.drawing_view);

        // Saving with nothing drawn must leave the activity open.
        activity.findViewById(R.id.save_button).performClick();
        assertFalse(activity.isFinishing());

        stroke(drawingView);
        activity.findViewById(R.id.save_button).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        byte[] bytes = shadowOf(activity).getResultIntent().getByteArrayExtra("SIGNATURE_BITMAP");
        Bitmap signature = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertNotNull(signature);
        assertEquals(drawingView.getWidth(), signature.getWidth());
        assertEquals(drawingView.getHeight(), signature.getHeight());
        // The centre pixel lies on the stroke's line, so black there shows the stroke made it into
        // the returned bitmap.
        assertEquals(Color.BLACK, signature.getPixel(signature.getWidth() / 2, signature.getHeight() / 2));
    }

    private int editAndSave(boolean undo) throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg");
        // A plain white 200x100 image; BitmapFactory reads the format from the content, not the
        // .jpg name. Each call writes it anew, so the undo run starts from white, not from the
        // first run's stroke.
        Bitmap white = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            white.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        RemarkItemModel model = new RemarkItemModel();
        model.setBitmapFilePath(photo.getAbsolutePath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditImageActivity.class)
                .putExtra(ChooseImageActivity.FLAG_REMARK_ITEM_MODEL, model);
        EditImageActivity activity = Robolectric.buildActivity(EditImageActivity.class, intent).setup().get();

        ((ViewGroup) activity.findViewById(R.id.color_layout)).getChildAt(0).performClick();
        activity.findViewById(R.id.large_brush).performClick();
        stroke(activity.findViewById(R.id.drawing_view));
        if (undo) {
            activity.findViewById(R.id.undo_button).performClick();
        }
        activity.findViewById(R.id.save_button).performClick();
        assertTrue(activity.isFinishing());
        Bitmap saved = BitmapFactory.decodeFile(photo.getAbsolutePath());
        // The saved image keeps the photo's width of 200, so (100, 50) is its centre.
        assertEquals(200, saved.getWidth());
        return saved.getPixel(100, 50);
    }

    @Test
    public void editImageSavesAStrokeInTheChosenColourAndUndoRemovesIt() throws Exception {
        int red = RuntimeEnvironment.getApplication().getColor(R.color.colorDrawingFirst);
        int drawn = editAndSave(false);
        // A tolerance under 16 on red and green lets the drawn pixel differ slightly from the
        // colour.
        assertTrue(Math.abs(Color.red(drawn) - Color.red(red)) < 16 && Math.abs(Color.green(drawn) - Color.green(red)) < 16);
        int undone = editAndSave(true);
        // After undo the centre is near white again, with green and blue above 240.
        assertTrue(Color.green(undone) > 240 && Color.blue(undone) > 240);
    }
}
