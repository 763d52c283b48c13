/*
 * Robolectric tests, run with native graphics so bitmaps hold real pixels, of the family list and
 * the parent photo screen. They cover taking a picture and uploading it, then seeing it in the
 * list and on its own screen. They also cover the fallback when external storage is gone, phone
 * masking, row view reuse, and rounded drawing. takePicture plays the camera: it reads the capture
 * request ParentPhoto started, writes a JPEG to its content URI and returns OK.
 */
package priviNor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.OutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/** The family list and the parent's photo, with real pictures. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FamilyTest extends WithServer {

    @Before
    public void setUp() {
        // External storage is mounted by default so the photo can go there; one test removes it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MyService.setPhoneNumber(app, "0912345678");
    }

    private static Bitmap bitmapOf(ImageView view) {
        // Gives null when the image is not a bitmap, for example a resource drawable before the
        // photo loads, so the waits keep polling.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    /**
     * The camera: saves a 320x240 red picture where the app asked and hands back OK. As from
     * Android 7 on, it takes only a content URI to write to.
     */
    private static void takePicture(ParentPhoto screen) throws Exception {
        // The next activity started for a result must be an image capture whose output is a
        // content URI, not a file URI.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        Bitmap picture = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        // The JPEG is written through the content resolver, so it lands where the app reads it
        // back; the result's empty intent carries no data, leaving the app to use the URI it gave.
        try (OutputStream out = screen.getContentResolver().openOutputStream(output)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Passing the request's own intent lets the shadow match this result to that request's
        // code.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void aParentPhotoIsTakenUploadedAndShown() throws Exception {
        FamilyRoom family = Robolectric.buildActivity(FamilyRoom.class).setup().get();
        ListView list = Phone.list(family, 4);
        // The last two digits are masked: 0912345678 shows as 09123456**.
        assertEquals("快樂安親班\n爸爸\n09123456**\n", Phone.row(list, 0));
        assertEquals("快樂安親班\n媽媽\n09234567**\n", Phone.row(list, 1));
        shadowOf(list).performItemClick(0);
        ParentPhoto photo = Phone.openNext(ParentPhoto.class);
        assertTrue(Phone.texts(photo.getWindow().getDecorView()).contains("快樂安親班 爸爸 的相片"));

        photo.findViewById(R.id.imageview).performClick();
        takePicture(photo);
        Phone.waitForDialog("是否更新照片?");
        Phone.clickDialog(DialogInterface.BUTTON_POSITIVE);
        Phone.waitForDialog("更新成功");

        // A fresh FamilyRoom is built, so the list is fetched again and its first row loads the
        // uploaded picture.
        FamilyRoom again = Robolectric.buildActivity(FamilyRoom.class).setup().get();
        ListView rows = Phone.list(again, 4);
        View row = rows.getAdapter().getView(0, null, rows);
        ImageView icon = row.findViewById(R.id.imageView1);
        // The width of 320 and height of 240 identify the uploaded picture among any other image.
        Phone.waitUntil("the photo in the list", () -> bitmapOf(icon) != null && bitmapOf(icon).getWidth() == 320);
        shadowOf(rows).performItemClick(0);
        ParentPhoto shown = Phone.openNext(ParentPhoto.class);
        ImageView big = shown.findViewById(R.id.imageview);
        Phone.waitUntil("the photo on its screen", () -> bitmapOf(big) != null && bitmapOf(big).getHeight() == 240);
    }

    @Test
    public void withoutExternalStorageThePhotoIsKeptInTheAppsOwnFiles() throws Exception {
        // With storage removed, the picture still arrives and shows 320 wide before the upload
        // question is answered.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        ParentPhoto photo = Robolectric.buildActivity(ParentPhoto.class).setup().get();
        photo.findViewById(R.id.imageview).performClick();
        takePicture(photo);
        Phone.waitForDialog("是否更新照片?");
        assertEquals(320, bitmapOf(photo.findViewById(R.id.imageview)).getWidth());
    }

    @Test
    public void aPhoneShorterThanTwoDigitsIsMaskedWhole() {
        FamilyRoom family = Robolectric.buildActivity(FamilyRoom.class).setup().get();
        ListView list = Phone.list(family, 4);
        java.util.HashMap<String, Object> entry = new java.util.HashMap<String, Object>();
        entry.put("company_name", "快樂安親班");
        entry.put("relationship", "爺爺");
        entry.put("parent_phone", "9");
        entry.put("parent_photo_path", "");
        // The adapter is built directly with a one-row list to reach the short-phone case: a
        // one-digit number such as 9 shows only two asterisks.
        View row = family.new MyCustomAdapter(family, new java.util.ArrayList<>(java.util.Arrays.asList(entry))).getView(0, null, list);
        assertEquals("快樂安親班\n爺爺\n**\n", Phone.texts(row));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void aRowKeepsItsImageWhenItsViewIsRecycledWhileAPhotoLoads() {
        // A three-byte photo is uploaded first, so one row has a photo to load while the others
        // show bundled images.
        assertEquals("更新成功", PhoneWebService.ParentPhoneDataUpload(1, "0912345678", Base64.encodeBytes(new byte[] {1, 2, 3})));
        FamilyRoom family = Robolectric.buildActivity(FamilyRoom.class).setup().get();
        Phone.recycleWhilePhotoLoads(Phone.list(family, 4));
    }

    @Test
    public void theParentPhotoIsDrawnWithRoundedCorners() {
        ParentPhoto screen = Robolectric.buildActivity(ParentPhoto.class).setup().get();
        RoundedImageView view = screen.findViewById(R.id.imageview);
        Bitmap picture = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        view.setImageBitmap(picture);
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
        Bitmap drawn = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        // Pixels two in from two corners are fully transparent, while the centre and the top
        // middle stay blue, so only the corners are cut away.
        assertEquals(0, Color.alpha(drawn.getPixel(2, 2)));
        assertEquals(0, Color.alpha(drawn.getPixel(397, 397)));
        assertEquals(Color.BLUE, drawn.getPixel(200, 200));
        assertEquals(Color.BLUE, drawn.getPixel(200, 2));
    }
}
