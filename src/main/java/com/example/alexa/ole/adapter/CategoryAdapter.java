/*
 * Shows a fixed header row followed by one row per category, each with its localized name and a
 * cover loaded through Glide. Position 0 is always the header, so category i is bound at position
 * i + 1, and the item count is the list size plus one. A null list therefore shows the header
 * alone. The single click listener is attached to category rows only and receives the row's view,
 * so a caller maps it back to a category by subtracting one from its adapter position.
 */
package com.example.alexa.ole.adapter;

import android.content.Context;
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
import com.example.alexa.ole.model.category.CategorySon;

import java.util.List;

/**
 * A header row (view type 0), then one row per category, so category i sits at adapter position
 * i + 1. The click listener is set on the category rows only.
 */
public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private final List<CategorySon> list;
    private final Context context;
    private View.OnClickListener listener;

    public CategoryAdapter(List<CategorySon> list, Context context) {
        this.list = list;
        this.context = context;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; every other position is a category row.
        return position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER) {
            return new HeaderHolder(inflater.inflate(R.layout.item_category_header, parent, false));
        }
        return new ItemHolder(inflater.inflate(R.layout.item_category, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemHolder) {
            ItemHolder itemHolder = (ItemHolder) holder;
            // Subtracting one undoes the header offset: position 1 binds list index 0.
            CategorySon item = list.get(position - 1);
            itemHolder.name.setText(BackendHelper.getNameInLanguaje(item.getCategoryName()));
            // The launcher icon shows while the cover loads.
            Glide.with(context).load(item.getCategoryCover())
                    .apply(new RequestOptions().placeholder(R.mipmap.ic_launcher)).into(itemHolder.cover);
            itemHolder.itemView.setOnClickListener(listener);
        }
    }

    @Override
    public int getItemCount() {
        // The extra one is the header, counted even when the list is null or empty.
        return (list == null ? 0 : list.size()) + 1;
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {
        HeaderHolder(View itemView) {
            super(itemView);
        }
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView name;

        ItemHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.img_category);
            name = itemView.findViewById(R.id.txt_category);
        }
    }
}
