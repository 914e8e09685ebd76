/*
 * Image file helpers: a fixed cache path for the avatar, a two-pass decode that reads only the
 * bounds first and then decodes a power-of-two downsample, and a PNG write to a path.
 */
package com.belnovo.wait.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.belnovo.wait.WaitApp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResourceUtil {

    /**
     * One avatar file in the app's cache dir, shared by sign-up, social login and the camera
     * (FileProvider "cache-path").
     */
    public static String getAvatarFilePath() {
        return new File(WaitApp.getContext().getCacheDir(), "avatar.png").getAbsolutePath();
    }

    /**
     * Decodes the image, halving its resolution while both sides stay at least size pixels.
     */
    public static Bitmap decodeUri(Context context, Uri uri, int size) throws FileNotFoundException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // This first stream only fills outWidth and outHeight. A new stream is opened for the
        // second pass because decoding has to start again from the beginning.
        BitmapFactory.decodeStream(context.getContentResolver().openInputStream(uri), null, bounds);

        int width = bounds.outWidth;
        int height = bounds.outHeight;
        int scale = 1;
        // Example: a 4000×3000 image with size 500 halves to 2000×1500 and then to 1000×750, and
        // stops because 375 < 500; scale is 4.
        while (width / 2 >= size && height / 2 >= size) {
            width /= 2;
            height /= 2;
            scale *= 2;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        return BitmapFactory.decodeStream(context.getContentResolver().openInputStream(uri), null, options);
    }

    public static void saveBitmapToSdcard(Bitmap bitmap, String path) throws IOException {
        FileOutputStream output = new FileOutputStream(path);
        // PNG is lossless, so the quality argument has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        output.close();
    }
}
