/*
 * Shows a vertical list of top-level categories fetched once from the backend, and each row can
 * expand to show its subcategories as a nested list. initView attaches the outer adapter and
 * starts the request, and a good response replaces the adapter's data. The outer adapter and its
 * click handlers share checkPosition, which holds the adapter position of the one expanded row, or
 * -1 for none. A click toggles that value and redraws every row. Rows without subcategories, and
 * every subcategory row, open the detail screen with the category id and a localized name in a
 * "categoryDetail" bundle.
 */
package com.example.alexa.ole.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.alexa.ole.R;
import com.example.alexa.ole.api.BackendHelper;
import com.example.alexa.ole.api.ServiceGenerator;
import com.example.alexa.ole.api.service.IDirectionClient;
import com.example.alexa.ole.model.category.Category;
import com.example.alexa.ole.model.category.CategoryDatum;
import com.example.alexa.ole.model.category.CategorySon;
import com.example.alexa.ole.view.CategoryDetailActivity;
import com.example.alexa.ole.view.base.BaseFragment;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CateNewFragment extends BaseFragment {
    @BindView(R.id.recycle_cate)
    RecyclerView recycleCate;
    /**
     * Holds the adapter position of the expanded row, or -1 when all rows are collapsed. Only one
     * row can be open at a time because each click overwrites this value.
     */
    private int checkPosition = -1;

    /**
     * Created together with the fragment, so it exists before initView attaches it and before any
     * response can call replaceData on it.
     */
    private CateOutAdapter topAdapter = new CateOutAdapter();

    @Override
    protected void initView() {

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recycleCate.setLayoutManager(manager);
        recycleCate.setAdapter(topAdapter);

        // The request is asynchronous, so the list stays empty until onResponse replaces the data.
        getCategory();

    }

    @Override
    public void createPresenter() {

    }

    @Override
    public int getLayoutRes() {
        return R.layout.layout_cate;
    }

    private void getCategory() {

        IDirectionClient instance = ServiceGenerator.createService(IDirectionClient.class);

        Call<Category> call = instance.reciveCategory();
        call.enqueue(new Callback<Category>() {
            @Override
            public void onResponse(Call<Category> call, Response<Category> response) {
                // A non-2xx status only logs the error body, and the list keeps whatever it showed
                // before.
                if (response.isSuccessful()) {
                    Category category = response.body();
                    if (category != null) {
                        List<CategoryDatum> data = category.getData();
                        // A null body or a null data list leaves the adapter untouched instead of
                        // clearing it.
                        if (data != null)
                            topAdapter.replaceData(data);
                    }
                } else {
                    Log.d("Response errorBody", String.valueOf(response.errorBody()));
                }
            }

            @Override
            public void onFailure(Call<Category> call, Throwable t) {
                // The screen may already be gone, and with it the context for the toast.
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "Algo fallo", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public class CateOutAdapter extends BaseQuickAdapter<CategoryDatum, BaseViewHolder> {
        public CateOutAdapter() {
            super(R.layout.item_cate_out);
        }

        @Override
        protected void convert(final BaseViewHolder viewHolder, final CategoryDatum item) {
            // Computed once per bind and captured by the click listener below, so a click acts on
            // the state as it was drawn. This stays consistent because every click calls
            // notifyDataSetChanged, which rebinds all rows.
            final boolean ifExpand = checkPosition == viewHolder.getAdapterPosition();

            ImageView iv_left = viewHolder.getView(R.id.iv_left);
            LoadImageUrl(iv_left, item.getCategoryCover());
            viewHolder.setText(R.id.tv_name, item.getCategoryName());

            List<CategorySon> sons = item.getSons();

            RecyclerView recyclerBelow = viewHolder.getView(R.id.recycle_below);
            ImageView arrowView = viewHolder.getView(R.id.iv_arrow);
            // A new nested adapter is built on every bind of a row that has a subcategory list.
            if (sons != null) {
                recyclerBelow.setLayoutManager(new LinearLayoutManager(getActivity()));
                InnerAdapter adapter = new InnerAdapter();
                recyclerBelow.setAdapter(adapter);
                adapter.replaceData(sons);
            }
            // The expanded row shows its subcategories and hides the arrow, and collapsed rows do
            // the opposite. For example, with checkPosition 2, only row 2 shows its nested list.
            recyclerBelow.setVisibility(ifExpand ? View.VISIBLE : View.GONE);
            arrowView.setVisibility(ifExpand ? View.GONE : View.VISIBLE);

            // A null or empty sons list counts as no data, so clicking that row opens the detail
            // screen instead of expanding it.
            final boolean ifHaveData = sons != null && sons.size() > 0;
            viewHolder.getView(R.id.rl_out).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ifHaveData) {
                        // Clicking the open row collapses it by setting -1. Clicking another row
                        // moves the expansion there and closes the old one: with row 1 open, a
                        // click on row 3 sets checkPosition to 3.
                        if (ifExpand) {
                            checkPosition = -1;
                        } else {
                            checkPosition = viewHolder.getAdapterPosition();
                        }
                        // Rebinds every row, so both the newly opened row and the previously
                        // opened row redraw with the new checkPosition.
                        notifyDataSetChanged();
                    } else {
                        Intent intent = new Intent(getActivity(), CategoryDetailActivity.class);
                        String cat_Id = item.getCategoryId();
                        // The name passes through BackendHelper.getNameInLanguaje before it is
                        // stored, while the id is passed as it is.
                        String cat_name = BackendHelper.getNameInLanguaje(item.getCategoryName());
                        Bundle bd = new Bundle();
                        bd.putString("id", cat_Id);
                        bd.putString("name",cat_name);
                        // The detail screen receives one Bundle under "categoryDetail" holding
                        // "id" and "name", the same shape that InnerAdapter sends.
                        intent.putExtra("categoryDetail",bd);
                        startActivity(intent);
                    }


                }
            });
        }
    }

    /**
     * Lists one parent's subcategories inside an expanded row. Each item opens the detail screen
     * directly, with no further nesting.
     */
    public class InnerAdapter extends BaseQuickAdapter<CategorySon, BaseViewHolder> {
        public InnerAdapter() {
            super(R.layout.item_cate_inner);
        }

        @Override
        protected void convert(BaseViewHolder holder, final CategorySon item) {
            holder.setText(R.id.tv_name, item.getCategoryName());
            holder.getView(R.id.ll_out).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), CategoryDetailActivity.class);
                    String cat_Id = item.getCategoryId();
                    String cat_name = BackendHelper.getNameInLanguaje(item.getCategoryName());
                    Bundle bd = new Bundle();
                    bd.putString("id", cat_Id);
                    bd.putString("name",cat_name);
                    intent.putExtra("categoryDetail",bd);
                    startActivity(intent);
                }
            });

        }
    }
}
