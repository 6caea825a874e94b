/*
 * Drives the crop screen and the translator under Robolectric with native graphics, so bitmaps
 * hold real pixels that can be checked. Test pictures are drawn on a canvas and saved as PNG files
 * in the app cache. The crop screen is opened with the extras the translator sends, and its result
 * is read back from the "temp_img" file it returns. The translator tests follow a picture from
 * camera, picker or share to a crop screen, whose result is fed back with receiveResult. Text
 * recognition then finishes off the main thread and is awaited by polling the progress spinner
 * while idling the main looper.
 */
package com.melrorio.translatoroff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import org.robolectric.RuntimeEnvironment;

import com.melrorio.translatoroff.cropper.RotateView;
import com.melrorio.translatoroff.cropper.mProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Image to text: the crop screen's jobs and the translator's capture / share / recognition path. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageToTextTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted before any activity is built, so both screens find the image-reading permission
        // already held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    }

    // ---- pictures ----

    private File save(Bitmap b, String name) throws IOException {
        // Files go in the cache directory under a fixed name per helper, so a second call of the
        // same helper overwrites the earlier picture.
        File f = new File(app.getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(f)) {
            // PNG is lossless, so the exact Color constants drawn survive the round trip and can
            // be compared pixel for pixel; the quality argument of 100 has no effect for PNG.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** 200x100 in quarters: red | green over blue | yellow. */
    private File quarters() throws IOException {
        Bitmap b = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        Paint p = new Paint();
        for (int i = 0; i < 4; i++) {
            p.setColor(colors[i]);
            // i % 2 picks the column and i / 2 the row: i = 2 gives x 0..100 and y 50..100, the
            // blue bottom-left quarter.
            c.drawRect(i % 2 * 100, i / 2 * 50, i % 2 * 100 + 100, i / 2 * 50 + 50, p);
        }
        return save(b, "quarters.png");
    }

    /** Black words on white; no words gives a blank page. */
    private File page(String words) throws IOException {
        // 300 by 90 leaves room for one short line of 40-pixel text drawn with its baseline at y =
        // 60.
        Bitmap b = Bitmap.createBitmap(300, 90, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.WHITE);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(Color.BLACK);
        p.setTextSize(40);
        // An empty string draws nothing, leaving the all-white page used for the no-text case.
        c.drawText(words, 15, 60, p);
        return save(b, "page.png");
    }

    /** Colours of the four quarters' centres: top-left, top-right, bottom-left, bottom-right. */
    private static int[] corners(Bitmap b) {
        int w = b.getWidth();
        int h = b.getHeight();
        // For the 200x100 picture the samples are (50,25), (150,25), (50,75) and (150,75), each
        // the middle of a quarter, which keeps the checks away from the borders between colours.
        return new int[]{b.getPixel(w / 4, h / 4), b.getPixel(3 * w / 4, h / 4), b.getPixel(w / 4, 3 * h / 4), b.getPixel(3 * w / 4, 3 * h / 4)};
    }

    private static void assertCorners(Bitmap b, int... expected) {
        int[] actual = corners(b);
        for (int i = 0; i < 4; i++) {
            // Colours are compared as hex strings so a failure prints readable ARGB values, with
            // the corner index in the message.
            assertEquals("corner " + i, Integer.toHexString(expected[i]), Integer.toHexString(actual[i]));
        }
    }

    private static void idle() {
        // Runs the tasks due on the paused main looper, so UI work posted by the screen lands
        // before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- the crop screen, started as the translator starts it ----

    private CropActivity openCrop(Intent intent) {
        // setup() takes the activity through create, start, resume and becoming visible, which
        // lays out the crop view before any test reads it.
        CropActivity a = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        idle();
        return a;
    }

    private CropActivity openCrop(File picture) {
        // Only a file path and isStart false travel here, whereas the shared-picture test below
        // expects isStart true from the translator.
        return openCrop(new Intent(app, CropActivity.class).putExtra("isStart", false).putExtra("image_path", picture.getPath()));
    }

    private static RotateView cropView(Activity a) {
        return a.findViewById(R.id.rotate_view);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /** Crop is done; returns the result intent after checking it is a PNG in temp_img. */
    private static Intent finishCrop(CropActivity a) throws IOException {
        // The screen must have finished itself with RESULT_OK before its result intent is read.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        File png = new File(result.getStringExtra("temp_img"));
        assertEquals("temp_img", png.getName());
        byte[] magic = new byte[4];
        try (InputStream in = new FileInputStream(png)) {
            // Checking the read count catches an empty or truncated file before the bytes are
            // compared.
            assertEquals(4, in.read(magic));
        }
        // ISO-8859-1 maps each byte to the same code point, so byte 0x89 followed by the letters
        // P, N and G, the start of the PNG signature, compares equal to this string.
        assertEquals("\u0089PNG", new String(magic, "ISO-8859-1"));
        return result;
    }

    private static Bitmap returned(Intent result) {
        // Decoding the returned path gives the cropped picture exactly as the translator would
        // receive it.
        return BitmapFactory.decodeFile(result.getStringExtra("temp_img"));
    }

    @Test
    public void cropMenuReturnsTheWholePictureUnedited() throws IOException {
        CropActivity a = openCrop(quarters());
        // With nothing touched, the toolbar's crop item must return all 200x100 pixels in their
        // original places.
        shadowOf(a).clickMenuItem(R.id.action_crop);
        Bitmap b = returned(finishCrop(a));
        assertEquals(200, b.getWidth());
        assertEquals(100, b.getHeight());
        assertCorners(b, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
    }

    @Test
    public void rotate90MirrorAndFlipTurnTheCrop() throws IOException {
        CropActivity a = openCrop(quarters());
        // Rotating 90 degrees clockwise turns the 200x100 picture into 100x200 and carries the
        // bottom-left blue quarter to the top-left.
        click(a, R.id.rotate_button);
        Bitmap b = cropView(a).getCroppedBitmap();
        assertEquals(100, b.getWidth());
        assertEquals(200, b.getHeight());
        assertCorners(b, Color.BLUE, Color.RED, Color.YELLOW, Color.GREEN);
        // Mirroring swaps left and right of the rotated picture: blue and red over yellow and
        // green becomes red and blue over green and yellow.
        click(a, R.id.mirror_button);
        assertCorners(cropView(a).getCroppedBitmap(), Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW);
        // The flip swaps top and bottom, giving green and yellow over red and blue; after any edit
        // the reset button is shown.
        click(a, R.id.flip_button);
        assertEquals(View.VISIBLE, a.findViewById(R.id.reset_button).getVisibility());
        // The crop button applies all three turns to the saved file, not only to the preview.
        click(a, R.id.crop_button);
        assertCorners(returned(finishCrop(a)), Color.GREEN, Color.YELLOW, Color.RED, Color.BLUE);
    }

    @Test
    public void ratioButtonsShapeTheCropRectangle() throws IOException {
        CropActivity a = openCrop(quarters());
        // Heights stay at the picture's 100 pixels and widths are 100 times the ratio, rounded:
        // 4/3 gives 133, 3/4 gives 75, 16/9 gives 178, 9/16 gives 56, and the original ratio gives
        // the full 200.
        int[][] expected = {
                {R.id.ratio_square, 100, 100}, {R.id.ratio_print_land, 133, 100}, {R.id.ratio_print_port, 75, 100},
                {R.id.ratio_social_land, 178, 100}, {R.id.ratio_social_portr, 56, 100}, {R.id.ratio_original, 200, 100},
        };
        for (int[] e : expected) {
            click(a, e[0]);
            Bitmap b = cropView(a).getCroppedBitmap();
            // The delta of 1 allows one pixel of rounding in the cropped size.
            assertEquals(e[1], b.getWidth(), 1);
            assertEquals(e[2], b.getHeight(), 1);
        }
        click(a, R.id.ratio_square);
        // A square in the middle: half red/blue, half green/yellow.
        assertCorners(cropView(a).getCroppedBitmap(), Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
        // Free mode keeps the last rectangle, here the 100-pixel square, instead of going back to
        // the whole picture.
        click(a, R.id.ratio_free);
        assertEquals(100, cropView(a).getCroppedBitmap().getWidth());
    }

    @Test
    public void seekBarRotatesAndResetUndoesAll() throws IOException {
        CropActivity a = openCrop(quarters());
        click(a, R.id.ratio_square);
        SeekBar bar = a.findViewById(R.id.rotate_seek_bar);
        // Setting the progress in code still fires the bar's change listener, without any touch.
        bar.setProgress(100);
        // 45 degrees clockwise: a point right of the top middle now shows the top-left quarter.
        Bitmap b = cropView(a).getCroppedBitmap();
        assertEquals(Color.RED, b.getPixel(60, 15));
        View reset = a.findViewById(R.id.reset_button);
        assertEquals(View.VISIBLE, reset.getVisibility());
        // Reset undoes both the square ratio and the turn: the bar returns to 50, its unturned
        // middle, and the crop again covers the whole 200x100 picture.
        click(a, R.id.reset_button);
        assertEquals(View.GONE, reset.getVisibility());
        assertEquals(50, bar.getProgress());
        b = cropView(a).getCroppedBitmap();
        assertEquals(200, b.getWidth());
        assertEquals(100, b.getHeight());
        assertEquals(Color.GREEN, b.getPixel(120, 15));
        // At progress 0 the turn goes the other way, which brings the green top-right quarter to a
        // point left of the top middle.
        bar.setProgress(0);
        assertEquals(Color.GREEN, cropView(a).getCroppedBitmap().getPixel(80, 15));
    }

    @Test
    public void draggingTheLeftEdgeResizesTheCrop() throws IOException {
        CropActivity a = openCrop(quarters());
        RotateView view = cropView(a);
        assertTrue(view.getWidth() > 0);
        // Image coordinates of the left edge's middle and of the picture's centre, mapped through
        // the view's image matrix into the coordinates the view's touch events use.
        float[] p = {0, 50, 100, 50};
        view.getImageMatrix().mapPoints(p);
        View bar = a.findViewById(R.id.rotate_seek_bar);
        long t = SystemClock.uptimeMillis();
        // Touching 2 pixels inside the left edge grabs that edge, and the seek bar is hidden for
        // as long as the drag lasts.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0] + 2, p[1], 0));
        assertEquals(View.GONE, bar.getVisibility());
        // Dragging the edge to the centre leaves only the right half, green over yellow, inside
        // the crop.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, p[2], p[3], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, p[2], p[3], 0));
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.reset_button).getVisibility());
        click(a, R.id.crop_button);
        Bitmap b = returned(finishCrop(a));
        // The width may land one pixel off because the centre comes from the matrix in floats.
        assertEquals(100, b.getWidth(), 1);
        assertEquals(100, b.getHeight());
        assertEquals(Color.GREEN, b.getPixel(50, 25));
        assertEquals(Color.YELLOW, b.getPixel(50, 75));
    }

    @Test
    public void backCancelsWithoutResult() throws IOException {
        CropActivity a = openCrop(quarters());
        // Back goes through the dispatcher, so callbacks registered on it run; the screen finishes
        // with RESULT_CANCELED and no picture.
        a.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }

    @Test
    public void unreadablePictureFallsBackToThePlaceholder() throws IOException {
        File junk = new File(app.getCacheDir(), "junk.png");
        try (OutputStream out = new FileOutputStream(junk)) {
            // The file has a .png name but holds bytes that no image decoder accepts.
            out.write("not a picture".getBytes());
        }
        CropActivity a = openCrop(junk);
        // The screen warns with a toast and still has a placeholder bitmap to hand out.
        assertEquals("Try original photo.", ShadowToast.getTextOfLatestToast());
        assertNotNull(cropView(a).getCroppedBitmap());
    }

    // ---- the translator: capture, pick, share, recognition ----

    private OffTransActivity openTranslator(Intent intent) {
        OffTransActivity a = Robolectric.buildActivity(OffTransActivity.class, intent).setup().get();
        idle();
        return a;
    }

    /** Runs the crop screen the translator started, crops unedited and hands back the result. */
    private void cropFor(OffTransActivity translator, Intent cropIntent) throws IOException {
        // The started intent must name the crop screen, because the crop screen is built here from
        // that same intent.
        assertEquals(CropActivity.class.getName(), cropIntent.getComponent().getClassName());
        CropActivity crop = openCrop(cropIntent);
        click(crop, R.id.crop_button);
        // The crop screen's result intent is delivered to the translator as the answer to the
        // request that started it.
        shadowOf(translator).receiveResult(cropIntent, Activity.RESULT_OK, finishCrop(crop));
    }

    /** Waits for the recognizer off the main thread, then for its answer on the main thread. */
    private static void awaitRecognition(OffTransActivity a) throws InterruptedException {
        View spinner = a.findViewById(R.id.progress_bar);
        // Polls up to 300 times at 50 ms, 15 seconds in all, while the spinner shows, idling the
        // main looper each round so the recognizer's posted answer gets run.
        for (int i = 0; i < 300 && spinner.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            idle();
        }
        // If recognition takes longer, the spinner is still showing and this assertion fails.
        assertEquals(View.GONE, spinner.getVisibility());
    }

    private static String input(OffTransActivity a) {
        return ((EditText) a.findViewById(R.id.inputText)).getText().toString();
    }

    @Test
    public void cameraPhotoIsCroppedAndItsTextFillsTheInput() throws Exception {
        // Registering an activity for the capture action makes the package manager report a
        // camera; the package and class names only identify that fake camera.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        OffTransActivity a = openTranslator(new Intent(app, OffTransActivity.class));
        click(a, R.id.btnCapture);
        // With a camera present, the translator starts a chooser whose initial intents include the
        // capture intent.
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Parcelable[] cameras = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        Uri output = ((Intent) cameras[0]).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture intent asks the camera to write into the app's content provider at
        // mProvider.contentUri.
        assertEquals(mProvider.contentUri, output);
        // The camera writes its photo through the provider and returns no data.
        try (OutputStream out = app.getContentResolver().openOutputStream(output);
             InputStream in = new FileInputStream(page("HELLO WORLD"))) {
            // Copies the drawn page through the provider in 8 KB chunks, as a camera would.
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        // The camera answers with null data, so the translator has to find the photo behind the
        // provider's Uri, not in the result intent.
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, null);
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        // The photo is staged as temp_img in the app's files directory, and that path is what the
        // crop screen is told to open.
        assertEquals(new File(a.getFilesDir(), "temp_img").getPath(), crop.getStringExtra("image_path"));
        cropFor(a, crop);
        awaitRecognition(a);
        // The recognized line comes back with a trailing space and newline.
        assertEquals("HELLO WORLD \n", input(a));
    }

    @Test
    public void pickedBlankPictureShowsNoTextFound() throws Exception {
        OffTransActivity a = openTranslator(new Intent(app, OffTransActivity.class));
        click(a, R.id.btnCapture);
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        // No camera is registered here; a pick from the chooser is simulated by returning a file
        // Uri of the blank page as the result data.
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(page(""))));
        cropFor(a, shadowOf(a).getNextStartedActivityForResult().intent);
        awaitRecognition(a);
        // A blank page gives a toast and leaves the input empty.
        assertEquals("No text found.", ShadowToast.getTextOfLatestToast());
        assertEquals("", input(a));
    }

    @Test
    public void sharedPictureGoesThroughCropToTheInput() throws Exception {
        // A share from another app carries the picture as EXTRA_STREAM, and the translator starts
        // the crop while being created, so no button is clicked.
        Intent share = new Intent(app, OffTransActivity.class).setAction(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(page("GOOD DAY")));
        OffTransActivity a = openTranslator(share);
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        // isStart is true on this path, unlike the false that openCrop(File) sends.
        assertTrue(crop.getBooleanExtra("isStart", false));
        cropFor(a, crop);
        awaitRecognition(a);
        assertEquals("GOOD DAY \n", input(a));
    }
}
