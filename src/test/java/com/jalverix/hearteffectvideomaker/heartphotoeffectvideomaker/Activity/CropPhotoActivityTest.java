/*
 * Tests the crop screen, which receives a photo path and list position as extras and shows the
 * photo only some time after setup(), so the helpers wait for the preview drawable and for the
 * next started activity. Pictures come from PhotoTestSupport.photo under external DCIM. The cases
 * are a square crop of a 300 by 200 image, a photo turned by EXIF being cropped upright, and a
 * photo deleted after loading, which must bring OK back without starting anything.
 */
package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity;

import static com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity.PhotoTestSupport.photo;
import static com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity.PhotoTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hearteffectvideomaker.heartphotoeffectvideomaker.R;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CropPhotoActivityTest {

    private static CropPhotoActivity open(File photo, int selectedPos) throws InterruptedException {
        Intent intent = new Intent().putExtra("path", photo.getAbsolutePath()).putExtra("selectedPos", selectedPos);
        CropPhotoActivity crop = Robolectric.buildActivity(CropPhotoActivity.class, intent).setup().visible().get();
        waitUntilShown(crop);
        return crop;
    }

    private static void waitUntilShown(CropPhotoActivity crop) throws InterruptedException {
        waitUntil(() -> ((ImageView) crop.findViewById(R.id.previewImageView1Crop)).getDrawable() != null);
    }

    /** Taps OK and returns the editor's intent once the crop is done. */
    private static Intent ok(CropPhotoActivity crop) throws InterruptedException {
        crop.findViewById(R.id.relOk).performClick();
        // peekNextStartedActivity leaves the intent in place while polling; getNextStartedActivity
        // then takes it.
        waitUntil(() -> shadowOf(crop).peekNextStartedActivity() != null);
        return shadowOf(crop).getNextStartedActivity();
    }

    @Test
    public void squareFrame_okWritesASquareImageAndOpensTheEditor() throws Exception {
        File photo = photo(new File(Environment.getExternalStorageDirectory(), "DCIM"), "wide.png", 300, 200, Color.RED, 0);
        CropPhotoActivity crop = open(photo, 3);
        RecyclerView ratios = crop.findViewById(R.id.rvCropRatio);
        // Position 2 of the ratio list must be the Square entry, which the label assert checks.
        TextView square = ratios.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.txtRatio);
        assertEquals("Square", square.getText().toString());

        square.performClick();
        // The holder is null-checked on each poll since the list may rebind after the click; the
        // chosen ratio shows in colorPrimary, and entry 0 turns back to white.
        waitUntil(() -> ratios.findViewHolderForAdapterPosition(2) != null
                && ((TextView) ratios.findViewHolderForAdapterPosition(2).itemView).getCurrentTextColor()
                == crop.getResources().getColor(R.color.colorPrimary));
        assertEquals(Color.WHITE, ((TextView) ratios.findViewHolderForAdapterPosition(0).itemView).getCurrentTextColor());
        waitUntilShown(crop);
        Intent editor = ok(crop);

        assertEquals(EditPhotoActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(3, editor.getIntExtra("selectedPos", -1));
        // The default of true in getBooleanExtra means the activity must have put false itself.
        assertFalse(editor.getBooleanExtra("isFromSingle", true));
        Bitmap written = BitmapFactory.decodeFile(editor.getStringExtra("imgpath"));
        // A square cut from 300 by 200 is at most 200 by 200; a delta of 1 allows for a pixel lost
        // to rounding.
        assertEquals(200, written.getWidth(), 1);
        assertEquals(200, written.getHeight(), 1);
        // croppedBitmap is the static bitmap kept beside the written file, and must have the same
        // size.
        assertEquals(written.getWidth(), MyApplication.croppedBitmap.getWidth());
        assertEquals(written.getHeight(), MyApplication.croppedBitmap.getHeight());
    }

    @Test
    public void photoTurnedByExif_isCroppedUpright() throws Exception {
        File photo = photo(new File(Environment.getExternalStorageDirectory(), "DCIM"), "turned.jpg", 300, 200, Color.BLUE, 0);
        ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
        // ORIENTATION_ROTATE_90 makes the stored 300 by 200 image 200 wide and 300 high when
        // upright, the size the written crop must have.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        CropPhotoActivity crop = open(photo, 0);

        Bitmap written = BitmapFactory.decodeFile(ok(crop).getStringExtra("imgpath"));

        assertEquals(200, written.getWidth());
        assertEquals(300, written.getHeight());
    }

    @Test
    public void failedCrop_bringsOkBack() throws Exception {
        File photo = photo(new File(Environment.getExternalStorageDirectory(), "DCIM"), "gone.jpg", 300, 200, Color.GREEN, 0);
        CropPhotoActivity crop = open(photo, 0);
        // Deleting after the preview is shown makes the crop fail only once OK is pressed.
        photo.delete();

        crop.findViewById(R.id.relOk).performClick();

        // On failure the OK text returns, the progress bar is gone and no editor is opened.
        waitUntil(() -> crop.findViewById(R.id.imgTextOk).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, crop.findViewById(R.id.ProgressBarsaveData).getVisibility());
        assertNull(shadowOf(crop).getNextStartedActivity());
    }
}
