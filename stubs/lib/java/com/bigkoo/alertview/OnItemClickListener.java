// Stand-in for AlertView's (com.bigkoo.alertview) choice listener: told the AlertView and the
// position of the tapped choice (-1 for cancel).
package com.bigkoo.alertview;

public interface OnItemClickListener {
    void onItemClick(Object o, int position);
}
