/*
 * Binds the order list for one status flag, each row showing the cover, order number, creation
 * time, unit count, total and the status name from statusText. Rows whose status is pending get a
 * cancel button that sends a signed cancelOrder request with the token and key passed in. When the
 * body reports success, the adapter asks the screen through IPendingPayCallback.onUpdateUI, with
 * the same flag, to reload, because the adapter never changes its own list. Error texts come from
 * BackendCode or the body's msg and are shown as toasts.
 */
package com.example.alexa.ole.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.alexa.ole.R;
import com.example.alexa.ole.api.BackendCode;
import com.example.alexa.ole.api.BackendHelper;
import com.example.alexa.ole.api.ServiceGenerator;
import com.example.alexa.ole.api.service.IDirectionClient;
import com.example.alexa.ole.model.order.CancelOrder;
import com.example.alexa.ole.model.pendingPay.PendingPayList;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One row per order: cover, number, date, units, total and status. A pending order (status "1")
 * offers a cancel button; after a cancel the screen reloads the list through onUpdateUI(flag).
 */
public class PendingPayAdapter extends RecyclerView.Adapter<PendingPayAdapter.ViewHolder> {

    /**
     * Status codes as the backend sends them; statusText maps these five and treats any other
     * value, such as "4" or null, as closed.
     */
    private static final String STATUS_PENDING = "1";
    private static final String STATUS_PAID = "2";
    private static final String STATUS_SENDING = "3";
    private static final String STATUS_CANCELLED = "5";
    private static final String STATUS_REFUND = "6";

    private final Context context;
    private final IPendingPayCallback callback;
    private final List<PendingPayList> list;
    /**
     * The flag this list was loaded for, handed back on onUpdateUI so the screen reloads the same
     * set of orders.
     */
    private final String flag;
    /**
     * Sent with each cancel request, while the key only enters the signature.
     */
    private final String token;
    private final String key;
    private View.OnClickListener listener;

    public PendingPayAdapter(Context context, IPendingPayCallback callback, List<PendingPayList> list,
                             String flag, String token, String key) {
        this.context = context;
        this.callback = callback;
        this.list = list;
        this.flag = flag;
        this.token = token;
        this.key = key;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pending_pay, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final PendingPayList item = list.get(position);
        holder.number.setText(context.getString(R.string.order_number, item.getOrderSn()));
        holder.time.setText(item.getCreateTime());
        holder.units.setText(context.getString(R.string.order_units, item.getNum()));
        holder.total.setText("\u20ac " + item.getTotalAmount());
        holder.status.setText(statusText(context, item.getStatus()));
        Glide.with(context).load(item.getCover())
                .apply(new RequestOptions().placeholder(R.mipmap.ic_launcher)).into(holder.cover);
        holder.itemView.setOnClickListener(listener);
        // Both branches set the visibility and the listener because holders are reused: without
        // the else, a recycled row that had been pending would still show a button that cancels a
        // different order.
        if (STATUS_PENDING.equals(item.getStatus())) {
            holder.cancel.setVisibility(View.VISIBLE);
            holder.cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button stays disabled until the request ends, so repeated taps do not
                    // send several cancels; both callbacks re-enable it.
                    v.setEnabled(false);
                    cancelOrder(item.getOrderId(), v);
                }
            });
        } else {
            holder.cancel.setVisibility(View.GONE);
            holder.cancel.setOnClickListener(null);
        }
        // Re-enables a button left disabled on a holder that is now bound to another order.
        holder.cancel.setEnabled(true);
    }

    /** The name of an order status, shared with DetailPayActivity. */
    public static String statusText(Context context, String status) {
        if (STATUS_PENDING.equals(status)) return context.getString(R.string.order_status_pending);
        if (STATUS_PAID.equals(status)) return context.getString(R.string.order_status_paid);
        if (STATUS_SENDING.equals(status)) return context.getString(R.string.order_status_sending);
        if (STATUS_CANCELLED.equals(status)) return context.getString(R.string.order_status_cancelled);
        if (STATUS_REFUND.equals(status)) return context.getString(R.string.order_status_refund);
        return context.getString(R.string.order_status_closed);
    }

    private void cancelOrder(String orderId, final View button) {
        // sign returns {time, sign}, so the signature (index 1) is passed before the time (index
        // 0), in the order cancelOrder takes them.
        String[] signParams = BackendHelper.signCancelOrder(orderId, key);
        ServiceGenerator.createService(IDirectionClient.class)
                .cancelOrder(orderId, signParams[1], signParams[0], token)
                .enqueue(new Callback<CancelOrder>() {
                    @Override
                    public void onResponse(Call<CancelOrder> call, Response<CancelOrder> response) {
                        button.setEnabled(true);
                        CancelOrder body = response.body();
                        // A parsed body's own code takes precedence over the HTTP status; with no
                        // body, as Retrofit gives for a non-2xx response, the HTTP status is
                        // mapped instead.
                        String message = BackendCode.verifyCode(context, body != null ? body.getCode() : response.code());
                        if (!message.equals("")) {
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        }
                        // Without a body there is no status to check, and any HTTP error has
                        // already been shown above.
                        if (body == null) {
                            return;
                        }
                        // Success is judged only by the body's status string, not by its code, and
                        // the row is then removed by the screen's reload rather than by the
                        // adapter.
                        if ("SUCCESSS".equals(body.getStatus())) {
                            Toast.makeText(context, R.string.order_cancelled, Toast.LENGTH_SHORT).show();
                            if (callback != null) {
                                callback.onUpdateUI(flag);
                            }
                        } else if (message.equals("")) {
                            Toast.makeText(context, body.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<CancelOrder> call, Throwable t) {
                        // A network failure re-enables the button and shows only the generic error
                        // text.
                        button.setEnabled(true);
                        Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView number, time, units, total, status;
        final Button cancel;

        ViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.img_order_cover);
            number = itemView.findViewById(R.id.txt_order_number);
            time = itemView.findViewById(R.id.txt_order_time);
            units = itemView.findViewById(R.id.txt_order_units);
            total = itemView.findViewById(R.id.txt_order_total);
            status = itemView.findViewById(R.id.txt_order_status);
            cancel = itemView.findViewById(R.id.btn_order_cancel);
        }
    }
}
