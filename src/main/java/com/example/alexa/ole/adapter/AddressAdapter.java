/*
 * Binds each saved address to an item_address row showing the contact, the phone, a comma-joined
 * address and the postcode, with a label only when defaultFlag equals "1". The list is read at
 * bind time, so the screen's edits to it appear after a notify call. Row taps go to the single
 * listener set by setOnClickListener. The delete icon hands the confirmation texts and the row's
 * address id to IAddressAdapter, which does the confirming and deleting.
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

import com.example.alexa.ole.R;
import com.example.alexa.ole.model.address.list.AddressDatum;

import java.util.List;

/**
 * One row per saved address; the default one (defaultFlag "1") is labelled. The delete control
 * asks the screen to confirm through IAddressAdapter.
 */
public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.ViewHolder> {

    private final Context context;
    private final List<AddressDatum> list;
    private final IAddressAdapter callback;
    /**
     * Shared by every row and may stay null, in which case rows get no click handler.
     */
    private View.OnClickListener listener;

    public AddressAdapter(Context context, List<AddressDatum> list, IAddressAdapter callback) {
        this.context = context;
        this.list = list;
        this.callback = callback;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_address, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final AddressDatum item = list.get(position);
        holder.man.setText(item.getMan());
        holder.phone.setText(item.getPhone());
        holder.address.setText(fullAddress(item));
        holder.postcode.setText(item.getPostcode());
        // GONE rather than INVISIBLE, so a non-default row leaves no gap; the else case also hides
        // the label on a recycled holder that had shown it.
        holder.defaultLabel.setVisibility("1".equals(item.getDefaultFlag()) ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(listener);
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback the delete icon does nothing.
                if (callback != null) {
                    // Message comes before title, matching the parameter order of
                    // IAddressAdapter.deleteAddress.
                    callback.deleteAddress(context.getString(R.string.delete_address_message),
                            context.getString(R.string.delete_address_title), item.getAddressId());
                }
            }
        });
    }

    /**
     * Joins address, city, province and country in that order, skipping null or empty parts and
     * putting ", " only between kept parts: "Calle 1", null, "Madrid", "" gives "Calle 1, Madrid".
     */
    private static String fullAddress(AddressDatum item) {
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{item.getAddress(), item.getCityName(), item.getProvinceName(), item.getCountryName()}) {
            if (part != null && !part.isEmpty()) {
                if (text.length() > 0) text.append(", ");
                text.append(part);
            }
        }
        return text.toString();
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of failing.
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView man, phone, address, postcode, defaultLabel;
        final ImageView delete;

        ViewHolder(View itemView) {
            super(itemView);
            man = itemView.findViewById(R.id.txt_address_man);
            phone = itemView.findViewById(R.id.txt_address_phone);
            address = itemView.findViewById(R.id.txt_address_text);
            postcode = itemView.findViewById(R.id.txt_address_postcode);
            defaultLabel = itemView.findViewById(R.id.txt_address_default);
            delete = itemView.findViewById(R.id.img_address_delete);
        }
    }
}
