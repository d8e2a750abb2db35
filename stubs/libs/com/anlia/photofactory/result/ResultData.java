// Stand-in for com.anlia.photofactory.result.ResultData: the picked or taken picture.
package com.anlia.photofactory.result;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.InputStream;

public class ResultData {
    private final Context context;
    private final Uri uri;
    private final File file;

    public ResultData(Context context, Uri uri, File file) {
        this.context = context;
        this.uri = uri;
        this.file = file;
    }

    public Uri GetUri() {
        return uri;
    }

    public Bitmap GetBitmap() {
        if (file != null) return BitmapFactory.decodeFile(file.getPath());
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }
}
