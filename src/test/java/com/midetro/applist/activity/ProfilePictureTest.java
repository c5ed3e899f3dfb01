/*
 * Checks the profile picture flow under native graphics, so bitmaps are really drawn, encoded and
 * decoded. The album test writes a 2000x1000 JPEG, left half red and right half blue, tagged with
 * EXIF orientation 6. It passes the file through the document picker, saves, downloads the stored
 * image URL and checks its size and colours, then deletes the picture with the neutral button. The
 * camera test grants the permission, checks the capture intent, answers with an empty file and
 * expects back to close without asking. open builds a fresh profile screen, and click and saved
 * press buttons on the latest dialog.
 */
package com.midetro.applist.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;

import com.aplist.R;
import com.midetro.applist.TestSupport;
import com.midetro.applist.api.API_Profile;
import com.midetro.applist.manager.DBManager;
import com.midetro.applist.struct.StUserProfile;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfilePictureTest
{
    /** An album picture is sent upright, fitted to 720x1280; deleting it keeps the screen open. */
    @Test
    public void pickedPictureIsSentUprightAndResizedThenDeleted() throws Exception
    {
        TestSupport.backend();
        TestSupport.Recorder recorder = new TestSupport.Recorder();
        new API_Profile(recorder).getProfile();
        recorder.await();
        Bitmap picture = Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        new Canvas(picture).drawRect(1000, 0, 2000, 1000, blue);
        File file = File.createTempFile("picture", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file))
        {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        byte[] jpeg = Files.readAllBytes(file.toPath());
        // Any content URI works here, because the content resolver shadow serves this one the
        // bytes registered below.
        Uri uri = Uri.parse("content://com.example.album/picture.jpg");

        Activity_Profile activity = open();
        // Each open gets a new stream over the same bytes, so every read starts at the first byte.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(jpeg));
        activity.findViewById(R.id.image_main).performClick();
        // In the picture dialog, the negative button picks from the album and the positive one
        // takes a photo.
        click(DialogInterface.BUTTON_NEGATIVE);
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        var pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        activity.findViewById(R.id.text_save).performClick();
        saved();
        TestSupport.waitFor(activity::isFinishing);
        // Orientation 6 means the stored 2000x1000 image is turned 90 degrees clockwise, giving
        // 1000x2000 with red on top. Fitting that into 720x1280 scales by min(0.72, 0.64) = 0.64,
        // so 640x1280 is expected, with red near the top and blue near the bottom.
        Bitmap sent;
        try (InputStream in = new URL(image()).openStream())
        {
            sent = BitmapFactory.decodeStream(in);
        }
        assertEquals(640, sent.getWidth());
        assertEquals(1280, sent.getHeight());
        assertTrue(Color.red(sent.getPixel(320, 100)) > 200);
        assertTrue(Color.blue(sent.getPixel(320, 1180)) > 200);

        Activity_Profile again = open();
        again.findViewById(R.id.image_main).performClick();
        // The neutral button deletes the picture; after saving, the screen stays open and the
        // stored image becomes "".
        click(DialogInterface.BUTTON_NEUTRAL);
        saved();
        TestSupport.settle();
        assertFalse(again.isFinishing());
        assertEquals("", image());
    }

    /** With the camera allowed, take-photo opens it at once; a shot that can't be read changes nothing. */
    @Test
    public void cameraOpensWhenAllowedAndAnUnreadableShotChangesNothing() throws Exception
    {
        TestSupport.backend();
        TestSupport.Recorder recorder = new TestSupport.Recorder();
        new API_Profile(recorder).getProfile();
        recorder.await();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity_Profile activity = open();
        activity.findViewById(R.id.image_main).performClick();
        click(DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        var shot = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The capture intent names its output URI, and an empty stream is served for it so the
        // shot cannot be decoded.
        Uri uri = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(new byte[0]));
        shadowOf(activity).receiveResult(shot.intent, Activity.RESULT_OK, null);
        // With nothing changed, back finishes at once instead of asking to save.
        activity.findViewById(R.id.image_back).performClick();
        assertTrue(activity.isFinishing());
    }

    private static Activity_Profile open()
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_Profile.class);
        return Robolectric.buildActivity(Activity_Profile.class, intent).setup().get();
    }

    /**
     * Waits for the save message, then confirms it.
     */
    private static void saved()
    {
        TestSupport.waitFor(() -> "プロフィールを保存しました。".equals(TestSupport.dialogMessage()));
        click(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Presses one button of the latest dialog, which must be a support AlertDialog.
     */
    private static void click(int which)
    {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
    }

    /**
     * Reads the image field of the stored user profile, which holds a URL after a save with a
     * picture.
     */
    private static String image()
    {
        return ((StUserProfile) DBManager.getInstance().getData(StUserProfile.class)).realmGet$image();
    }
}
