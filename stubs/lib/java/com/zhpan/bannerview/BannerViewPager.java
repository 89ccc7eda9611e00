// Stand-in for BannerViewPager (com.zhpan.bannerview): a ViewPager whose pages are inflated from the
// adapter's layout and filled by its bindData. With canLoop, swiping past the last page reaches the
// first again (and back); with autoPlay, the page advances every 3 s while the view is attached.
package com.zhpan.bannerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class BannerViewPager<T> extends FrameLayout {

    /** With looping, the pages repeat this many times around a start in the middle. */
    private static final int LOOP_ROUNDS = 1000;

    private final ViewPager pager;
    private final List<T> data = new ArrayList<>();
    private BaseBannerAdapter<T> adapter;
    private boolean autoPlay = true;
    private boolean canLoop = true;
    private static final int INTERVAL_MS = 3000;

    private final Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            if (autoPlay && data.size() > 1) {
                int next = pager.getCurrentItem() + 1;
                PagerAdapter pa = pager.getAdapter();
                pager.setCurrentItem(pa != null && next < pa.getCount() ? next : 0);
            }
            scheduleAutoPlay();
        }
    };

    public BannerViewPager(Context context) {
        this(context, null);
    }

    /**
     * No indicator is drawn in this stub, while BannerViewPager shows its indicator by default.
     */
    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public BannerViewPager<T> setAdapter(BaseBannerAdapter<T> adapter) {
        this.adapter = adapter;
        return this;
    }

    public BannerViewPager<T> setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    public BannerViewPager<T> setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
        return this;
    }

    /** Builds the pages from a copy of the list, with the first one showing. */
    public void create(List<T> list) {
        data.clear();
        if (list != null) data.addAll(list);
        final List<T> pages = new ArrayList<>(data);
        final boolean loop = canLoop && pages.size() > 1;
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return loop ? pages.size() * LOOP_ROUNDS : pages.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                int real = position % pages.size();
                // Every page is inflated and bound as view type 0, so an adapter's other layouts
                // never appear. BannerViewPager instead asks the adapter for each page's type.
                View view = LayoutInflater.from(getContext()).inflate(adapter.getLayoutId(0), container, false);
                BaseViewHolder holder = adapter.createViewHolder(container, view, 0);
                adapter.bindData(holder, pages.get(real), real, pages.size());
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        if (loop) pager.setCurrentItem(pages.size() * (LOOP_ROUNDS / 2), false);
        scheduleAutoPlay();
    }

    private void scheduleAutoPlay() {
        removeCallbacks(autoPlayTask);
        if (autoPlay && data.size() > 1 && isAttachedToWindow()) postDelayed(autoPlayTask, INTERVAL_MS);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(autoPlayTask);
        super.onDetachedFromWindow();
    }
}
