/*
 * Binds PostCodeActivity's back button, title and postcode list to its fields, and routes clicks
 * on the first two through debouncing listeners to onViewClicked. The returned unbinder later
 * detaches those listeners and clears the fields. Unbinding a second time throws
 * IllegalStateException, because the target is cleared after the first.
 */
package com.example.alexa.ole.view;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.example.alexa.ole.R;

public class PostCodeActivity$$ViewBinder<T extends PostCodeActivity> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);
        View view;
        // findRequiredView fails with the given description if the layout lacks the id, so a
        // missing view shows up at bind time and not as a null field.
        view =finder.findRequiredView(source,R.id.img_btn_back,"field 'imgBtnBack' and method 'onViewClicked'");
        target.imgBtnBack = finder.castView(view,R.id.img_btn_back,"field 'imgBtnBack'");
        // Kept so that unbind can remove the click listener from this exact view.
        unbinder.imgBtnBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view =finder.findRequiredView(source,R.id.tv_title,"field 'tvTitle' and method 'onViewClicked'");
        target.tvTitle = finder.castView(view,R.id.tv_title,"field 'tvTitle'");
        unbinder.tvTitleView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // The list gets only a field and no click listener, so the unbinder stores no view for it.
        target.recycleViewPostcode = finder.castView(finder.findRequiredView(source,R.id.recycleView_postcode,"field 'recycleViewPostcode'"),R.id.recycleView_postcode,"field 'recycleViewPostcode'");
        return unbinder;
    }
    protected InnerUnbinder<T> createUnbinder(T target) { return new InnerUnbinder<>(target); }
    protected static class InnerUnbinder<T extends PostCodeActivity> implements Unbinder {
        private T target;
        View imgBtnBackView;
        View tvTitleView;
        protected InnerUnbinder(T target) { this.target = target; }
        @Override public final void unbind() {
            // unbind(T) runs before target is cleared, so an override still receives the activity.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
                unbind(target);
                target = null;
        }
        protected void unbind(T target) {
            imgBtnBackView.setOnClickListener(null);
            target.imgBtnBack = null;
            tvTitleView.setOnClickListener(null);
            target.tvTitle = null;
            target.recycleViewPostcode = null;
        }
    }
}
