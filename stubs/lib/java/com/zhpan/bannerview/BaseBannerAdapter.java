// Stand-in for BannerViewPager's (com.zhpan.bannerview) page adapter: names a page's layout and fills
// each inflated page through bindData.
package com.zhpan.bannerview;

import android.view.View;
import android.view.ViewGroup;

public abstract class BaseBannerAdapter<T> {

    public abstract int getLayoutId(int viewType);

    protected abstract void bindData(BaseViewHolder holder, T data, int position, int pageSize);

    public BaseViewHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
        return new BaseViewHolder(itemView);
    }
}
