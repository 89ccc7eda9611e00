// Stand-in for BannerViewPager's (com.zhpan.bannerview) page holder: keeps a page's inflated view
// and finds its child views by id. Not generic, so findViewById keeps its typed result for callers.
package com.zhpan.bannerview;

import android.view.View;

public class BaseViewHolder {

    public final View itemView;

    public BaseViewHolder(View itemView) {
        this.itemView = itemView;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findViewById(int viewId) {
        return (V) itemView.findViewById(viewId);
    }
}
