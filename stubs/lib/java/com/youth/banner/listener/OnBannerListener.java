// Stand-in for the Banner library's (com.youth.banner 1.4.x) click listener: told the 0-based
// position of the tapped page.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
