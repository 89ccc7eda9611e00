/*
 * Lists the checkout's cart lines. Each ListC is bound to an item_pending row with its cover, its
 * name resolved to the device language by BackendHelper, its price and its unit count. The list is
 * read on each bind, and a null list yields no rows.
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
import com.example.alexa.ole.model.cart.ListC;

import java.util.List;

/**
 * The checkout's lines: picture, localized name, price and units.
 */
public class PendingAdapter extends RecyclerView.Adapter<PendingAdapter.ViewHolder> {

    private final Context context;
    private final List<ListC> list;

    public PendingAdapter(Context context, List<ListC> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pending, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ListC item = list.get(position);
        holder.name.setText(BackendHelper.getNameInLanguaje(item.getSpuName()));
        // The backend's price string is shown as received after a euro sign; no number formatting
        // is applied.
        holder.price.setText("\u20ac " + item.getPrice());
        // Units go through the pending_units format string, so the wording and placement of the
        // number come from the resources.
        holder.units.setText(context.getString(R.string.pending_units, item.getNum()));
        // The launcher icon stands in while the cover loads.
        Glide.with(context).load(item.getCover())
                .apply(new RequestOptions().placeholder(R.mipmap.ic_launcher)).into(holder.cover);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of failing.
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView name, price, units;

        ViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.img_pending_line);
            name = itemView.findViewById(R.id.txt_pending_name);
            price = itemView.findViewById(R.id.txt_pending_price);
            units = itemView.findViewById(R.id.txt_pending_units);
        }
    }
}
