/*
 * Shows strings passed as a JSON array in the "data" extra as a four-column grid, with PostAdapter
 * filling each cell from the item_postcode layout. ButterKnife.bind must run after setContentView
 * so the bound views exist. The back button closes the screen.
 */
package com.example.alexa.ole.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONArray;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.alexa.ole.R;
import com.example.alexa.ole.util.MyGridLayoutManager;

import java.util.List;

public class PostCodeActivity extends AppCompatActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.img_btn_back)
    ImageButton imgBtnBack;
    @BindView(R.id.recycleView_postcode)
    RecyclerView recycleViewPostcode;
    private PostAdapter postAdapter = new PostAdapter();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_postcode);
        ButterKnife.bind(this);
        String data = getIntent().getStringExtra("data");
        // With a null or empty extra, no layout manager or adapter is set and the grid stays
        // empty. Example: ["a","b","c","d","e"] fills four cells on the first row and one on the
        // second.
        if (!TextUtils.isEmpty(data)) {
            List<String> strings = JSONArray.parseArray(data,String.class);
            MyGridLayoutManager gridLayoutManager = new MyGridLayoutManager(this,4);
            recycleViewPostcode.setLayoutManager(gridLayoutManager);
            recycleViewPostcode.setAdapter(postAdapter);
            postAdapter.replaceData(strings);
        }
    }

    @OnClick({R.id.img_btn_back, R.id.tv_title})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_btn_back:
                finish();
                break;
            // Title clicks are bound but do nothing.
            case R.id.tv_title:
                break;
        }
    }

    /**
     * Non-static inner class, so each instance holds a reference to the activity that created it.
     */
    public class PostAdapter extends BaseQuickAdapter<String,BaseViewHolder> {
        public PostAdapter() {
            super(R.layout.item_postcode);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {

            // Each string becomes the text of one cell, unchanged.
            helper.setText(R.id.tv_postcode, item);
        }
    }
}
