/*
 * Shows the home's recommended categories in a grid, each with its name resolved to the device
 * language and its picture loaded through Glide, or the launcher icon when it has none. Clicks are
 * reported through the nested OnItemClickListener with the row's current adapter position. The
 * screen then looks the entry up in the list it owns.
 */
package com.example.alexa.ole.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.alexa.ole.R;
import com.example.alexa.ole.api.BackendHelper;
import com.example.alexa.ole.model.category.TjBean;

import java.util.List;

/**
 * The home's grid of recommended categories: picture and localized name. An entry without a
 * picture (the trailing "all") shows the app icon.
 */
public class TjAdapter extends RecyclerView.Adapter<TjAdapter.ViewHolder> {

    /**
     * Receives the tapped view and its position in this adapter.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int pos);
    }

    private final List<TjBean.DataBean> list;
    private final Context context;
    private OnItemClickListener onItemClickListener;

    public TjAdapter(List<TjBean.DataBean> list, Context context) {
        this.list = list;
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tj, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        TjBean.DataBean item = list.get(position);
        holder.name.setText(BackendHelper.getNameInLanguaje(item.getCategoryName()));
        if (TextUtils.isEmpty(item.getRecommendPic())) {
            // Clearing first cancels any load still running for a recycled holder, which could
            // otherwise finish later and replace the icon with another entry's picture.
            Glide.with(context).clear(holder.pic);
            holder.pic.setImageResource(R.mipmap.ic_launcher);
        } else {
            Glide.with(context).load(item.getRecommendPic())
                    .apply(new RequestOptions().placeholder(R.mipmap.ic_launcher)).into(holder.pic);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not captured at bind, so inserts or moves
                // since binding still report the right entry. NO_POSITION, which occurs during a
                // removal, is ignored, as is any click made before a listener is set.
                int pos = holder.getAdapterPosition();
                if (onItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(v, pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView pic;
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            pic = itemView.findViewById(R.id.img_tj);
            name = itemView.findViewById(R.id.txt_tj);
        }
    }
}
