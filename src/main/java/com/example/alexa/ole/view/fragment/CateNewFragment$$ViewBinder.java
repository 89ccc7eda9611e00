/*
 * Binds CateNewFragment's recycleCate field to the view R.id.recycle_cate in source. It returns an
 * unbinder that later sets that field back to null. The unbinder works once, and a second unbind
 * throws IllegalStateException.
 */
package com.example.alexa.ole.view.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.example.alexa.ole.R;

/**
 * Butter Knife binder. findRequiredView throws if recycle_cate is missing from the layout.
 */
public class CateNewFragment$$ViewBinder<T extends CateNewFragment> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);
        // castView casts the found view to the field's type. The quoted text only names the field
        // in error messages.
        target.recycleCate = finder.castView(finder.findRequiredView(source,R.id.recycle_cate,"field 'recycleCate'"),R.id.recycle_cate,"field 'recycleCate'");
        return unbinder;
    }
    protected InnerUnbinder<T> createUnbinder(T target) { return new InnerUnbinder<>(target); }
    protected static class InnerUnbinder<T extends CateNewFragment> implements Unbinder {
        private T target;
        protected InnerUnbinder(T target) { this.target = target; }
        @Override public final void unbind() {
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(target);
            // Clearing target releases the fragment and makes any later unbind fail fast.
            target = null;
        }
        protected void unbind(T target) {
            target.recycleCate = null;
        }
    }
}
