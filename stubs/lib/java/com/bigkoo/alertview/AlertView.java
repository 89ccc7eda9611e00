// Stand-in for AlertView (com.bigkoo.alertview): a dialog listing the destructive choices, then the
// other choices, with a cancel button. The listener gets the tapped choice's position in that order
// (from 0), or -1 for cancel (the button or backing out). Both styles show the same dialog.
package com.bigkoo.alertview;

import android.app.AlertDialog;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlertView {

    public enum Style { ActionSheet, Alert }

    public static final int CANCELPOSITION = -1;

    private final AlertDialog dialog;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, final OnItemClickListener onItemClickListener) {
        final List<String> choices = new ArrayList<>();
        if (destructive != null) choices.addAll(Arrays.asList(destructive));
        if (others != null) choices.addAll(Arrays.asList(others));
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A dialog with a list of choices cannot also show a message: the title carries it then.
        if (choices.isEmpty()) {
            builder.setTitle(title).setMessage(msg);
        } else {
            builder.setTitle(title != null ? title : msg);
            builder.setItems(choices.toArray(new String[0]), (d, which) -> {
                if (onItemClickListener != null) onItemClickListener.onItemClick(AlertView.this, which);
            });
        }
        if (cancel != null) {
            builder.setNegativeButton(cancel, (d, which) -> {
                if (onItemClickListener != null) onItemClickListener.onItemClick(AlertView.this, CANCELPOSITION);
            });
        }
        builder.setOnCancelListener(d -> {
            if (onItemClickListener != null) onItemClickListener.onItemClick(AlertView.this, CANCELPOSITION);
        });
        dialog = builder.create();
    }

    public void show() {
        dialog.show();
    }
}
