/*
 * Builds an action sheet for choosing where a photo comes from. The chosen item starts
 * GalleryFinal's camera or single-picture gallery with the caller's config and callback. The sheet
 * is only returned, so the caller decides when to show it. Cancelling opens neither source.
 */
package com.example.alexa.ole.util;

import android.app.Activity;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.example.alexa.ole.R;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;

public class AlertUtils {

    /**
     * Distinct request codes handed to GalleryFinal, so a pick's source can be told apart: 1000
     * for the camera and 1001 for the gallery.
     */
    public static final int REQUEST_CODE_CAMERA = 1000;
    public static final int REQUEST_CODE_GALLERY = 1001;

    /**
     * A sheet to pick a photo: from the camera (when withCamera) or the gallery, through
     * GalleryFinal with the given config and callback. The caller shows it.
     */
    public static AlertView photoPicker(Activity activity, final FunctionConfig config,
                                        final GalleryFinal.OnHanlderResultCallback callback, final boolean withCamera) {
        // The array order fixes the positions reported on tap. With the camera, 0 is camera and 1
        // is gallery; without it, 0 is gallery.
        String[] choices = withCamera
                ? new String[]{activity.getString(R.string.photo_camera), activity.getString(R.string.photo_gallery)}
                : new String[]{activity.getString(R.string.photo_gallery)};
        return new AlertView(activity.getString(R.string.photo_title), null, activity.getString(R.string.negative_btn_dialog),
                null, choices, activity, AlertView.Style.ActionSheet, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                // The cancel button reports AlertView.CANCELPOSITION and opens nothing.
                if (position == AlertView.CANCELPOSITION) {
                    return;
                }
                // Only position 0 with the camera enabled opens the camera. Every other position
                // falls to the gallery, for example 1 with the camera or 0 without it.
                if (withCamera && position == 0) {
                    GalleryFinal.openCamera(REQUEST_CODE_CAMERA, config, callback);
                } else {
                    GalleryFinal.openGallerySingle(REQUEST_CODE_GALLERY, config, callback);
                }
            }
        });
    }
}
