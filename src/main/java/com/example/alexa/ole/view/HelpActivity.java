/*
 * Lists help topics fetched from the backend and opens HelpDetailActivity for the tapped one.
 * onCreate sets up the toolbar and the list, then getHelpList enqueues the helpList call. Its
 * callback checks the backend codes, refills the shared topics list and notifies HelpAdapter,
 * which binds each title and its click. Rows appear only after a successful response, and a failed
 * call leaves the list as it was.
 */
package com.example.alexa.ole.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.alexa.ole.R;
import com.example.alexa.ole.api.BackendCode;
import com.example.alexa.ole.api.BackendHelper;
import com.example.alexa.ole.api.ServiceGenerator;
import com.example.alexa.ole.api.service.IDirectionClient;
import com.example.alexa.ole.model.help.Help;
import com.example.alexa.ole.model.help.HelpDatum;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The help topics; a tap opens HelpDetailActivity with the topic id in the "text" extra.
 */
public class HelpActivity extends AppCompatActivity {

    /**
     * Backing list for HelpAdapter. It is refilled in place and never reassigned, so the adapter
     * always reads the same instance.
     */
    private final List<HelpDatum> topics = new ArrayList<>();
    private HelpAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        Toolbar toolbar = findViewById(R.id.toolbarHelp);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.help);
        // Together with the up arrow shown above, a tap on the toolbar's navigation icon closes
        // the screen.
        toolbar.setNavigationOnClickListener(v -> finish());

        RecyclerView recyclerView = findViewById(R.id.recycler_help);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        adapter = new HelpAdapter();
        recyclerView.setAdapter(adapter);

        getHelpList();
    }

    /**
     * BackendCode.verifyCode maps a code to a message, and an empty string means there is nothing
     * to show. This method is used both for the HTTP status and for the code inside the body.
     */
    private void checkCodeBackend(int code) {
        String text = BackendCode.verifyCode(this, code);
        if (!text.equals("")) {
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
        }
    }

    private void getHelpList() {
        IDirectionClient client = ServiceGenerator.createService(IDirectionClient.class);
        client.helpList().enqueue(new Callback<Help>() {
            @Override
            public void onResponse(@NonNull Call<Help> call, @NonNull Response<Help> response) {
                // The HTTP status is checked before the body, so a status message can be toasted
                // even when no body arrives.
                checkCodeBackend(response.code());
                Help help = response.body();
                // A non-2xx status or a missing body stops here. The backend code inside the body
                // is checked only when a body arrived.
                if (!response.isSuccessful() || help == null) return;
                checkCodeBackend(help.getCode());
                // Only the status "SUCCESSS" with non-null data replaces the rows, through clear
                // then addAll on the same list, and notifyDataSetChanged redraws every row. Any
                // other status toasts the body's msg when there is one and keeps the old rows.
                if ("SUCCESSS".equals(help.getStatus()) && help.getData() != null) {
                    topics.clear();
                    topics.addAll(help.getData());
                    adapter.notifyDataSetChanged();
                } else if (help.getMsg() != null) {
                    Toast.makeText(HelpActivity.this, help.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<Help> call, @NonNull Throwable t) {
                // Network or conversion failures show only the generic error string, and the list
                // is left unchanged.
                Toast.makeText(HelpActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reads topics directly, so its row count and positions always match the last successful load.
     */
    private class HelpAdapter extends RecyclerView.Adapter<HelpAdapter.Holder> {

        class Holder extends RecyclerView.ViewHolder {
            final TextView title;

            Holder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.tv_help_title);
            }
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_help, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            HelpDatum topic = topics.get(position);
            // The title is passed through BackendHelper.getNameInLanguaje before it is shown.
            holder.title.setText(BackendHelper.getNameInLanguaje(topic.getTitle()));
            holder.itemView.setOnClickListener(v -> {
                Intent intent = new Intent(HelpActivity.this, HelpDetailActivity.class);
                // The detail screen receives the topic's help id under the key "text".
                intent.putExtra("text", topic.getHelpId());
                startActivity(intent);
            });
        }

        @Override
        public int getItemCount() {
            return topics.size();
        }
    }
}
