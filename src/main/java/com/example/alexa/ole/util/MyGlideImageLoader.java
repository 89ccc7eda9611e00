package com.example.alexa.ole.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.alexa.ole.R;
import com.youth.banner.loader.ImageLoader;

/**
 * The banner's image loader: Glide puts each page's picture into its ImageView.
 */
public class MyGlideImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        Glide.with(context).load(path).apply(new RequestOptions().placeholder(R.mipmap.ic_launcher)).into(imageView);
    }
}
