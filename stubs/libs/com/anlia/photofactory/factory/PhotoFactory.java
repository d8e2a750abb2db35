// Stand-in for com.anlia.photofactory.factory.PhotoFactory: starts the camera (output file under the
// app's external files, shared by the app's FileProvider "<package>.fileprovider") or the gallery from a
// hidden fragment, and hands the result to the listener when the activity result arrives. A taken
// photo is added to MediaStore, and its MediaStore Uri (file Uri when that fails) is the result Uri.
package com.anlia.photofactory.factory;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;

import com.anlia.photofactory.result.ResultData;

import java.io.File;

public class PhotoFactory {
    private static final String TAG = "PhotoFactoryResult";
    private final Activity activity;
    private boolean camera;
    private File file;
    private OnResultListener listener;

    public interface OnResultListener {
        void onSuccess(ResultData data);

        void onCancel();

        void onError(String message);
    }

    public PhotoFactory(Activity activity) {
        this.activity = activity;
    }

    public PhotoFactory FromCamera() {
        camera = true;
        return this;
    }

    public PhotoFactory FromGallery() {
        camera = false;
        return this;
    }

    public void StartForResult(OnResultListener listener) {
        this.listener = listener;
        try {
            Intent intent;
            if (camera) {
                File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                dir.mkdirs();
                file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
                Uri out = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, out)
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                file = null;
                intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            }
            FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
            ResultFragment fragment = (ResultFragment) fm.findFragmentByTag(TAG);
            if (fragment == null) {
                fragment = new ResultFragment();
                fm.beginTransaction().add(fragment, TAG).commitNow();
            }
            fragment.factory = this;
            fragment.startActivityForResult(intent, 1);
        } catch (Exception e) {
            listener.onError(e.toString());
        }
    }

    void onResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            listener.onCancel();
        } else if (camera) {
            Uri uri = null;
            try {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, file.getPath());
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } catch (Exception ignored) {
            }
            listener.onSuccess(new ResultData(activity, uri != null ? uri : Uri.fromFile(file), file));
        } else if (data == null || data.getData() == null) {
            listener.onError("no picture picked");
        } else {
            listener.onSuccess(new ResultData(activity, data.getData(), null));
        }
    }

    public static class ResultFragment extends Fragment {
        PhotoFactory factory;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (factory != null) factory.onResult(resultCode, data);
        }
    }
}
