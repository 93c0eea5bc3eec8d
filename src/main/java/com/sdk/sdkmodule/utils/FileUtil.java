/*
 * Decodes an image from the app's assets into a Bitmap. An IOException from opening the file is
 * printed and leaves the result null; a close failure still returns the decoded image.
 */
package com.sdk.sdkmodule.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

    /**
     * 从 assets 读取图片，读取失败返回 null
     */
    public static Bitmap getImageFromAssetsFile(Context context, String fileName) {
        Bitmap image = null;
        try {
            InputStream is = context.getResources().getAssets().open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }
}
