/*
 * Shows the subcategories of one branch of the category tree in a single-column grid, with a
 * search bar that opens the search screen. onCreateView starts the request before building the
 * recycler. This works because the enqueued callback runs later, and the adapter holds the same
 * myLista list that the callback fills. While the request runs, touch on the whole window is
 * blocked and a progress bar shows. Both are undone after a success, an error status, or a
 * failure. Clicking an item opens the detail screen with that item's id and localized name.
 */
package com.example.alexa.ole.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.alexa.ole.R;
import com.example.alexa.ole.adapter.CategoryAdapter;
import com.example.alexa.ole.api.BackendCode;
import com.example.alexa.ole.api.BackendHelper;
import com.example.alexa.ole.api.ServiceGenerator;
import com.example.alexa.ole.api.service.IDirectionClient;
import com.example.alexa.ole.model.category.Category;
import com.example.alexa.ole.model.category.CategoryDatum;
import com.example.alexa.ole.model.category.CategorySon;
import com.example.alexa.ole.view.CategoryDetailActivity;
import com.example.alexa.ole.view.SearchActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CategoryFragment extends Fragment {

    private RecyclerView miRecView;
    private CategoryAdapter adaptador;
    private View thisFragment;
    private FrameLayout frameLayout;
    private ProgressBar progressBar;
    /**
     * Shared by the request callback, which appends to it, and by the adapter and click handler,
     * which read it. It is never reassigned after onCreateView, so the adapter keeps seeing each
     * update.
     */
    private List<CategorySon> myLista;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        thisFragment = inflater.inflate(R.layout.fragment_category, container, false);
        progressBar = thisFragment.findViewById(R.id.progressBarCat);
        frameLayout = thisFragment.findViewById(R.id.fr_search_category);
        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent sIntent = new Intent(getActivity(), SearchActivity.class);
                startActivity(sIntent);
            }
        });
        myLista = new ArrayList<>();
        // getCategory runs before construirRecycler assigns adaptador, but the callbacks only
        // touch adaptador once the response arrives.
        getCategory();
        construirRecycler();

        return thisFragment;
    }

    private void getCategory() {
        // Blocks touches and shows the progress bar until one of the callbacks restores both.
        setVisibleInterface(true);
        progressBar.setVisibility(View.VISIBLE);
        IDirectionClient instance = ServiceGenerator.createService(IDirectionClient.class);

        Call<Category> call = instance.reciveCategory();
        call.enqueue(new Callback<Category>() {
            @Override
            public void onResponse(Call<Category> call, Response<Category> response) {

                int statusCode = response.code();
                // Shows a backend message for the status code whether or not the call succeeded.
                checkCodeBackend(statusCode);
                if (response.isSuccessful()) {
                    Category category = response.body();
                    // Takes only the grandchildren of the first subcategory of the first top-level
                    // category, that is data[0].sons[0].sons. The items are appended, not
                    // replaced.
                    myLista.addAll(category.getData().get(0).getSons().get(0).getSons());
                } else {
                    Log.d("Response errorBody", String.valueOf(response.errorBody()));
                }
                // Runs after both branches, so the window becomes touchable again even after an
                // error status.
                setVisibleInterface(false);
                progressBar.setVisibility(View.GONE);
                adaptador.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<Category> call, Throwable t) {
                Toast.makeText(getActivity(), "Algo fallo", Toast.LENGTH_SHORT).show();
                setVisibleInterface(false);
                progressBar.setVisibility(View.GONE);
                adaptador.notifyDataSetChanged();
            }
        });

    }

    /**
     * BackendCode.verifyCode maps the code to a message, and an empty string means there is
     * nothing to show. The long parameter is narrowed to int first.
     */
    private void checkCodeBackend(long statusCode) {
        int code = (int) statusCode;
        String codeDisplay = BackendCode.verifyCode(getActivity(), code);
        if (!codeDisplay.equals("")) {
            Toast.makeText(getActivity(), BackendCode.verifyCode(getActivity(), code), Toast.LENGTH_SHORT).show();
        }
    }

    private void construirRecycler() {
        miRecView = thisFragment.findViewById(R.id.recycler_category);
        miRecView.setHasFixedSize(true);
        adaptador = new CategoryAdapter(myLista, getActivity());
        GridLayoutManager glm = new GridLayoutManager(getActivity(), 1);
        miRecView.setLayoutManager(glm);

        adaptador.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The clicked view's adapter position is one greater than its index in myLista.
                // For example, position 3 reads myLista[2].
                int posicion = miRecView.getChildAdapterPosition(view) - 1;
                Intent intent = new Intent(getActivity(), CategoryDetailActivity.class);
                String cat_Id = myLista.get(posicion).getCategoryId();
                String cat_name = BackendHelper.getNameInLanguaje(myLista.get(posicion).getCategoryName());
                Bundle bd = new Bundle();
                bd.putString("id", cat_Id);
                bd.putString("name",cat_name);
                intent.putExtra("categoryDetail",bd);
                startActivity(intent);
            }
        });
        miRecView.setAdapter(adaptador);
    }

    // Blocks touch input on the window while loading
    private void setVisibleInterface(boolean visible) {
        // setFlags with the same flag as both value and mask turns FLAG_NOT_TOUCHABLE on without
        // changing other window flags, and clearFlags turns it off again. Both calls need the
        // fragment to be attached to an activity.
        if (visible) {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

}
