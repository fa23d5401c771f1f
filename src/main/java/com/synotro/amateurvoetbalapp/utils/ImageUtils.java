/*
 * Starts the picker or the camera for a result, and decodes the chosen pictures at reduced size.
 * takePicture records the target file in a static field, which getPicturePath reads after the
 * camera returns. Both getImage forms read the picture twice: first for its bounds only, then for
 * its pixels at the power-of-two sample size that sampleSize picks. bitmapToByteArray then encodes
 * the bitmap as JPEG bytes.
 */
package com.synotro.amateurvoetbalapp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Picks or takes pictures and reads them back scaled down for upload.
 */
public class ImageUtils {

    /**
     * Set by takePicture and never cleared. It names the latest file asked for, whether or not the
     * camera wrote it, and it is null before the first call.
     */
    private static String sPicturePath;

    public static void selectImage(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Asks the camera to write the picture to a file named after the given date; getPicturePath
     * tells where.
     */
    public static void takePicture(Activity activity, Date dateTaken, int requestCode) {
        // The app's own pictures folder on external storage.
        File folder = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The name has second precision, so two pictures dated within the same second map to the
        // same file.
        File picture = new File(folder, "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(dateTaken) + ".jpg");
        // Stored before the camera starts, because the result may carry no data when EXTRA_OUTPUT
        // is given.
        sPicturePath = picture.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT asks the camera to write the full picture to this file.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picture));
        activity.startActivityForResult(intent, requestCode);
    }

    public static String getPicturePath() {
        return sPicturePath;
    }

    /**
     * Meant for content URIs such as those selectImage returns. Each decode opens its own stream,
     * because the bounds pass uses up the first one.
     */
    public static Bitmap getImage(Context context, int width, int height, Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, the decode returns no bitmap and only fills outWidth
            // and outHeight.
            options.inJustDecodeBounds = true;
            InputStream bounds = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(bounds, null, options);
            bounds.close();
            options.inSampleSize = sampleSize(options, width, height);
            options.inJustDecodeBounds = false;
            InputStream in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Runs the same two passes on a file path, such as the one getPicturePath returns. An
     * unreadable path makes decodeFile return null.
     */
    public static Bitmap getImage(int width, int height, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static byte[] bitmapToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 90 out of 100. The length of the bytes depends on the picture, not on a fixed
        // target.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * The largest power of two that keeps the picture at least as large as the requested size.
     */
    private static int sampleSize(BitmapFactory.Options options, int width, int height) {
        // A 4000 by 3000 picture asked for at 1000 by 700 goes to 2 (2000 by 1500 fits), then to 4
        // (1000 by 750 fits). At 8 it would be 500 by 375, which is too small, so the result is 4.
        int sampleSize = 1;
        // Both sides must stay at or above the request, so the tighter side decides. A picture
        // already smaller than the request keeps sample size 1 and is not enlarged.
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        return sampleSize;
    }
}
