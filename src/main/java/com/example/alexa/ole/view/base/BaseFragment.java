/*
 * Base for fragments that inflate the layout named by getLayoutRes and bind its Butter Knife
 * fields. It then calls createPresenter and initView in that order, so both hooks can use bound
 * views. onDestroyView releases the bindings. LoadImageUrl loads a URL with Glide, using the
 * launcher icon as placeholder and as the image for an empty URL.
 */
package com.example.alexa.ole.view.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.alexa.ole.R;

/**
 * Inflates getLayoutRes(), binds its Butter Knife fields, then calls createPresenter() and
 * initView().
 */
public abstract class BaseFragment extends Fragment {

    private Unbinder unbinder;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutRes(), container, false);
        // Binding must come before the two hooks, or initView would see null view fields.
        unbinder = ButterKnife.bind(this, view);
        createPresenter();
        initView();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            // The unbinder is dropped after use because a second unbind throws
            // IllegalStateException, as the binder's "Bindings already cleared" check shows.
            unbinder.unbind();
            unbinder = null;
        }
    }

    protected abstract void initView();

    public abstract void createPresenter();

    public abstract int getLayoutRes();

    public void LoadImageUrl(ImageView imageView, String url) {
        // Nothing is loaded for a missing view or while the fragment has no activity, since
        // Glide.with(this) is tied to the host.
        if (imageView == null || getActivity() == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(R.mipmap.ic_launcher);
            return;
        }
        Glide.with(this).load(url).apply(new RequestOptions().placeholder(R.mipmap.ic_launcher)).into(imageView);
    }
}
