/*
 * Lets the user choose a region of a picture, rotate it freely or by quarter turns, mirror, flip
 * and fix an aspect ratio, then returns the cropped result as a PNG file path. onCreate requests
 * storage permission, which is skipped before Android 6, and loadImage runs once it is granted: it
 * decodes the picture named by the "image_path" extra and wires every button, the seek bar and the
 * listeners to the RotateView. The activity and the view share one Matrix that free rotation and
 * mirroring update. A crop writes a "temp_img" file in the app's data directory and finishes with
 * RESULT_OK and that path in a "temp_img" extra; back and the home arrow finish without setting a
 * result.
 */
package com.melrorio.translatoroff;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.melrorio.translatoroff.cropper.BaseCropView;
import com.melrorio.translatoroff.cropper.RotateView;
import com.melrorio.util.AdHelper;
import com.melrorio.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;

public class CropActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Assigned in loadImage; every listener and ratio button handler relies on loadImage having
     * run.
     */
    private RotateView cropView;
    private float rotationAngle;
    /**
     * The picture decoded at screen-fitting size, or the bundled sample when decoding fails; the
     * "original" ratio is taken from its size.
     */
    private Bitmap sourceBitmap;
    private Button resetButton;
    /**
     * Result of the latest crop; it is recycled before a new crop replaces it, so repeated tries
     * do not hold two large bitmaps.
     */
    private Bitmap croppedBitmap;
    /**
     * Opens the system app-details screen, and on return the permission is requested again.
     */
    private ActivityResultLauncher<Intent> settingsLauncher;

    /**
     * Shared with the RotateView: setImageMatrix installs it, and rotateImage and mirror are
     * handed it to apply their transforms.
     */
    private final Matrix transformMatrix = new Matrix();

    // SeekBar
    private SeekBar rotateSeekBar;
    /**
     * Midpoint of the seek bar: with a max of 100, progress 50 means no free rotation.
     */
    private final float progressCenter = 50.0f;
    /**
     * Cleared just before the reset button re-centres the bar, so the resulting onProgressChanged
     * skips one rotation; that callback sets it back to true.
     */
    private boolean progressEnabled = true;

    // Save Image
    private String saveBitmapToTempFile(Bitmap bitmap) {
        // Writes to the same temp_img path that copyUriToTempFile fills; by then the source has
        // already been decoded into memory, so overwriting it does not affect the crop. Any
        // exception returns null, which cropAndReturn turns into an error toast.
        String outputPath = getApplicationInfo().dataDir + File.separator + "temp_img";
        File outputFile = new File(outputPath);

        try {
            OutputStream outputStream;
            // java.nio.file is only available from API 26, hence the FileOutputStream fallback.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                outputStream = Files.newOutputStream(outputFile.toPath());
            } else {
                outputStream = new FileOutputStream(outputFile);
            }
            // The try-with-resources closes the stream after writing; PNG is lossless, so the
            // quality value 100 has no effect.
            try (outputStream) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.flush();
            }
        } catch (Exception e) {
            return null;
        }
        return outputFile.getAbsolutePath();
    }

    // Resample Image
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Both ratios are rounded and the smaller one is kept, so neither side drops far below the
        // request. Example: a 3000 by 4000 image requested at 810 by 1080 gives round(3.70) = 4
        // for both sides, and the decoder returns 750 by 1000. An image no larger than the request
        // keeps 1.
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            inSampleSize = Math.min(Math.round((float) height / reqHeight), Math.round((float) width / reqWidth));
        }
        return inSampleSize;
    }

    private void requestStoragePermission() {
        // From API 32 the media-images permission is requested through XXPermissions; from 23 to
        // 31 Dexter asks for external storage read and write; older versions grant permissions at
        // install time, so the image loads at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2) {
            XXPermissions.with(this)
                    .permission(Manifest.permission.READ_MEDIA_IMAGES)
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            // A partial grant leaves the image unloaded.
                            if (!all) {
                                Log.i(">>>", "Not Granted");
                                return;
                            }
                            loadImage();
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            // never means the user blocked further prompts, so the library opens
                            // the permission settings page instead.
                            if (never) {
                                Log.i(">>>", "Please manually grant permissions");
                                XXPermissions.startPermissionActivity(CropActivity.this, permissions);
                            } else {
                                Log.i(">>>", "Failed to obtain permissions");
                            }
                        }
                    });
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Dexter.withContext(this)
                    .withPermissions(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                    .withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionRationaleShouldBeShown(List<com.karumi.dexter.listener.PermissionRequest> permissions, PermissionToken token) {
                            // Continues straight to the system prompt without showing any
                            // rationale.
                            token.continuePermissionRequest();
                        }

                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            if (report.areAllPermissionsGranted()) {
                                loadImage();
                            }
                            // Checked independently of the grant, so a permanent refusal of either
                            // permission shows the toast and the dialog that leads to app
                            // settings.
                            if (report.isAnyPermissionPermanentlyDenied()) {
                                AppUtils.showToast(CropActivity.this, "Please grant permission to the View Photos");
                                showSettingsDialog();
                            }
                        }
                    })
                    .withErrorListener(new PermissionRequestErrorListener() {
                        @Override
                        public void onError(DexterError error) {
                        }
                    })
                    .onSameThread()
                    .check();
        } else {
            loadImage();
        }
    }

    /**
     * Returns null when the file cannot be decoded; the result can be somewhat smaller than
     * requested because the sample factor is rounded.
     */
    private static Bitmap decodeSampledBitmap(String pathName, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(pathName, options);
    }

    /**
     * When true, image_path holds a content URI string that must first be copied to a local file;
     * otherwise it is a file path.
     */
    private boolean isStartMode() {
        return getIntent().getBooleanExtra("isStart", false);
    }

    /**
     * Fits the longer side of the image to the screen width and never scales up. Example: a 3000
     * by 4000 portrait photo on a 1080-pixel-wide screen gets scale 1080 / 4000 = 0.27, so 810 by
     * 1080 is requested.
     */
    public static Bitmap loadScaledBitmap(Activity activity, String path) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // When the file cannot be decoded, BitmapFactory reports -1 for both sizes; the scale then
        // stays 1 and the final decode returns null.
        int width = options.outWidth;
        int height = options.outHeight;
        float bitmapScale = 1f;

        if (width < height) {
            if (height > screenWidth * 1f) {
                bitmapScale = screenWidth * 1f / (height * 1f);
            }
        } else {
            if (width > screenWidth * 1f) {
                bitmapScale = screenWidth * 1f / (width * 1f);
            }
        }

        int scaledWidth = (int) (width * bitmapScale);
        int scaledHeight = (int) (height * bitmapScale);
        return decodeSampledBitmap(path, scaledWidth, scaledHeight);
    }
    private void loadImage() {
        try {
            // An exception from copying or decoding only shows a toast; a null bitmap then falls
            // back to the bundled sample picture below.
            if (isStartMode()) {
                sourceBitmap = loadScaledBitmap(this,copyUriToTempFile(Uri.parse(getIntent().getStringExtra("image_path"))));
            } else {
                sourceBitmap = loadScaledBitmap(this,getIntent().getStringExtra("image_path"));
            }
        } catch (Exception e) {
            AppUtils.showToast(this,"Try again "+e.getMessage());
        }
        if (sourceBitmap == null) {
            sourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.example_pic2);
            AppUtils.showToast(this,"Try original photo.");
        }

        // Get Ratio Views
        Button ratioFree = findViewById(R.id.ratio_free);
        Button ratioSquare = findViewById(R.id.ratio_square);
        Button ratioPrintLand = findViewById(R.id.ratio_print_land);
        Button ratioPrintPort = findViewById(R.id.ratio_print_port);
        Button ratioSocialLand = findViewById(R.id.ratio_social_land);
        Button ratioSocialPort = findViewById(R.id.ratio_social_portr);
        Button ratioOriginal = findViewById(R.id.ratio_original);

        // All seven ratio buttons go to this activity's onClick, which tells them apart by id.
        ratioFree.setOnClickListener(this);
        ratioOriginal.setOnClickListener(this);
        ratioSquare.setOnClickListener(this);
        ratioPrintLand.setOnClickListener(this);
        ratioPrintPort.setOnClickListener(this);
        ratioSocialPort.setOnClickListener(this);
        ratioSocialLand.setOnClickListener(this);

        // set default information on the RotateView
        cropView = findViewById(R.id.rotate_view);

        // The view receives the bitmap size and photo bounds in bitmap pixels, starting at the
        // full image, plus a rect padding of 20.
        cropView.setBitmapSize(sourceBitmap.getWidth(), sourceBitmap.getHeight());
        cropView.setRectPadding(20);

        RectF initialPhotoBounds = new RectF(0, 0, sourceBitmap.getWidth(),sourceBitmap.getHeight());

        cropView.setPhotoBounds(initialPhotoBounds);
        cropView.setImageBitmap(sourceBitmap);
        cropView.setImageMatrix(transformMatrix);
        // These callbacks use resetButton and rotateSeekBar, which are only assigned further down,
        // so they must not fire before this method finishes.
        cropView.setOperatedListener(new BaseCropView.OperatedListener() {
            @Override
            public void onOperated() {
                resetButton.setVisibility(View.VISIBLE);
            }
        });
        cropView.setCropListener(new RotateView.CropListener() {
            @Override
            public void onCropStart() {
                rotateSeekBar.setVisibility(View.GONE);
            }

            @Override
            public void onCropEnd() {
                rotateSeekBar.setVisibility(View.VISIBLE);
            }
        });


        rotateSeekBar = findViewById(R.id.rotate_seek_bar);
        // A range of 0 to 100 centred at 50 gives 50 steps per side; moving to 75 turns the image
        // by (75 - 50) / 50 * 45 = 22.5 degrees.
        rotateSeekBar.setMax(100);
        rotateSeekBar.setProgress((int) progressCenter);

        rotateSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // progress 0 .. progressCenter .. 100 maps to an angle of -45 .. 0 .. 45 degrees
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The angle comes from the bar position alone, not from the previous value. A
                // false flag means the change came from the reset button, so it is consumed
                // without rotating.
                if (progressEnabled) {
                    cropView.rotateImage((progress - progressCenter) / progressCenter * 45, transformMatrix);
                    cropView.updateRotation();
                } else {
                    progressEnabled = true;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Called when user starts moving the SeekBar
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // finishRotation runs when the finger lifts, after the last angle change.
                cropView.finishRotation();

            }
        });

        resetButton = findViewById(R.id.reset_button);
        resetButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                resetButton.setVisibility(View.GONE);
                rotationAngle = 0;
                // Order matters: the flag is cleared and the view is reset before the bar is
                // re-centred, so the onProgressChanged that follows does not rotate the freshly
                // reset image; a ratio of 0.0 returns the rectangle to free shape.
                progressEnabled = false;
                cropView.setRectRatio(0.0f);
                cropView.resetImage();
                cropView.resetCropRect();
                cropView.refreshView();
                // need set progress last
                rotateSeekBar.setProgress((int) progressCenter);
            }
        });

        View mirrorButton = findViewById(R.id.mirror_button);
        mirrorButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Mirroring edits the shared matrix, and the stored angle changes sign along with
                // it.
                cropView.mirror(transformMatrix);
                rotationAngle = -rotationAngle;
            }
        });

        View rotateButton = findViewById(R.id.rotate_button);
        rotateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cropView.rotate90();
            }
        });

        View flipButton = findViewById(R.id.flip_button);
        flipButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cropView.flip();
            }
        });

        View doneButton = findViewById(R.id.done_button);
        doneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Unlike the crop button, this neither sets a result nor finishes the activity.
                cropView.done();

            }
        });

        View cropButton = findViewById(R.id.crop_button);
        cropButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cropAndReturn(R.id.crop_button);
            }
        });
    }

    private void registerBackHandler() {
        // Enabled from the start, so every back press goes through closeActivity.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                closeActivity();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    private void cropAndReturn(int buttonId) {
        try {
            // The triggering view is disabled so repeated taps cannot start a second crop; the
            // catch block enables it again.
            findViewById(buttonId).setEnabled(false);
            if(croppedBitmap != null && !croppedBitmap.isRecycled()) {
                croppedBitmap.recycle();
                croppedBitmap = null;
            }
            croppedBitmap = cropView.getCroppedBitmap();
            // A null path means the PNG write failed; the thrown exception reaches the catch
            // below, whose toast shows its message.
            String imagePath = saveBitmapToTempFile(croppedBitmap);
            if (imagePath == null) {
                throw new IllegalStateException("Crop not saved, try again");
            }
            Intent resultIntent = new Intent();
            resultIntent.putExtra("temp_img", imagePath);
            setResult(RESULT_OK, resultIntent);

            AdHelper.showInterstitialEvery4(this);
            finish();

        } catch (Exception e) {
            findViewById(buttonId).setEnabled(true);
            AppUtils.showToast(this, "" + e.getMessage());
        }
    }


    private void setupActionBar() {
        // The up arrow enabled here arrives in onOptionsItemSelected as android.R.id.home.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    /**
     * Method for initializing my Activity
     */
    @Override
    protected void onCreate(Bundle savedInstance) {
        AppUtils.lockOrientation(this);
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_crop);
        setupActionBar();
        AdHelper.loadInterstitial(this);

        // Activity result launchers must be registered before the activity is started, so this
        // comes before requestStoragePermission, whose settings dialog may launch it.
        settingsLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // The settings page always returns RESULT_CANCELED, so the permission is
                        // checked again on every return.
                        requestStoragePermission();
                    }
                });

        requestStoragePermission();
        registerBackHandler();

    }

    /**
     * Shown when a permission is permanently denied; GOTO SETTINGS opens this app's details page
     * through settingsLauncher, and Cancel only closes the dialog.
     */
    private void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Need Permissions");
        builder.setMessage("This app needs permission to use this feature. You can grant them in app settings.");
        builder.setPositiveButton("GOTO SETTINGS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A "package" URI naming this app selects its own details page.
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                settingsLauncher.launch(intent);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    @Override
    public void onClick(View v) {
        // Re-centring with progressEnabled still true makes onProgressChanged call rotateImage
        // with 0 degrees whenever the bar was off centre, before the new ratio is applied.
        rotateSeekBar.setProgress((int) progressCenter);
        // this value decide rect's ratio. 0.0 is free.
        float rectRatio;

        if (v.getId() == R.id.ratio_original) {
            // Example: a 1000 by 750 bitmap gives 1.33, the same as the 4:3 preset; the float cast
            // avoids integer division, which would give 1.
            rectRatio = sourceBitmap.getWidth() / (float) sourceBitmap.getHeight();
            cropView.applyRectRatio(rectRatio);
        } else if (v.getId() == R.id.ratio_free) {
            rectRatio = 0.0f;
            cropView.applyRectRatio(rectRatio);
        } else if (v.getId() == R.id.ratio_square) {
            rectRatio = 1.0f;
            cropView.applyRectRatio(rectRatio);
        } else if (v.getId() == R.id.ratio_print_land) {
            // Ratios are width over height, so landscape presets are above 1 and portrait ones
            // below.
            rectRatio = 4.0f / 3.0f;
            cropView.applyRectRatio(rectRatio);
        } else if (v.getId() == R.id.ratio_print_port) {
            rectRatio = 3.0f / 4.0f;
            cropView.applyRectRatio(rectRatio);
        } else if (v.getId() == R.id.ratio_social_portr) {
            rectRatio = 9.0f / 16.0f;
            cropView.applyRectRatio(rectRatio);
        } else if (v.getId() == R.id.ratio_social_land) {
            rectRatio = 16.0f / 9.0f;
            cropView.applyRectRatio(rectRatio);
        }
    }

    /**
     * Shared by back and the home arrow; it finishes without calling setResult, so the caller sees
     * RESULT_CANCELED.
     */
    public void closeActivity() {
        AdHelper.showInterstitialEvery4(this);
        finish();
    }

    /**
     * Method for handling event when options item selected
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar crop item takes the same path as the crop button, passing its own id.
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            closeActivity();
            return true;
        } else if (itemId == R.id.action_crop) {
            cropAndReturn(R.id.action_crop);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Copies the content in 1 KB chunks into temp_img in the data directory, replacing any earlier
     * file, and returns its absolute path; a missing resolver, a null stream or any exception
     * returns null instead.
     */
    public String copyUriToTempFile(Uri contentUri) {
        ContentResolver contentResolver = this.getContentResolver();
        if (contentResolver == null) {
            return null;
        }

        String outputPath = this.getApplicationInfo().dataDir + File.separator + "temp_img";
        File outputFile = new File(outputPath);

        try (InputStream inputStream = contentResolver.openInputStream(contentUri)) {
            if (inputStream == null) {
                return null;
            }
            OutputStream outputStream;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                outputStream = Files.newOutputStream(outputFile.toPath());
            } else {
                outputStream = new FileOutputStream(outputFile);
            }
            byte[] buffer = new byte[1024];
            int bytesRead;
            try (outputStream) {
                // read returns -1 at the end of the stream, which ends the loop; the inner try
                // closes the output and the outer one the input.
                while ((bytesRead = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, bytesRead);
                }
            }
        } catch (Exception e) {
            return null;
        }
        return outputFile.getAbsolutePath();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_crop, menu);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked: granted reloads the image, anything else shows a toast
        // and closes the screen.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadImage();
        } else {
            AppUtils.showToast(this,"You don't have SdCard or Camera Permission");
            finish();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
