// Stand-in for GalleryFinal (cn.finalteam.galleryfinal), a photo picker with cropping. Here both the
// gallery and the camera hand the callback the newest picture file in the app's pictures folder
// (getExternalFilesDir(DIRECTORY_PICTURES)), without cropping, or report failure when there is none.
// The app calls init(context) once at start.
package cn.finalteam.galleryfinal;

import android.content.Context;
import android.os.Environment;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GalleryFinal {

    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void openGallerySingle(int requestCode, FunctionConfig config, OnHanlderResultCallback callback) {
        deliverNewest(requestCode, callback);
    }

    public static void openCamera(int requestCode, FunctionConfig config, OnHanlderResultCallback callback) {
        deliverNewest(requestCode, callback);
    }

    /**
     * The FunctionConfig passed to either opener is ignored, and no picker screen opens. The
     * callback runs before the opener returns, whereas GalleryFinal shows its picker activity and
     * reports the user's choice later.
     */
    private static void deliverNewest(int requestCode, OnHanlderResultCallback callback) {
        if (callback == null) return;
        if (appContext == null) {
            callback.onHanlderFailure(requestCode, "GalleryFinal.init(context) was not called");
            return;
        }
        File dir = appContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File[] files = dir == null ? null : dir.listFiles();
        File newest = null;
        if (files != null) {
            for (File f : files) {
                String name = f.getName().toLowerCase(Locale.ROOT);
                boolean picture = name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                        || name.endsWith(".webp") || name.endsWith(".gif") || name.endsWith(".bmp");
                if (f.isFile() && picture && (newest == null || f.lastModified() > newest.lastModified()))
                    newest = f;
            }
        }
        if (newest == null) {
            callback.onHanlderFailure(requestCode, "No picture in " + dir);
            return;
        }
        PhotoInfo info = new PhotoInfo();
        info.setPhotoPath(newest.getAbsolutePath());
        List<PhotoInfo> result = new ArrayList<>();
        result.add(info);
        callback.onHanlderSuccess(requestCode, result);
    }
}
