/*
 * Settings screen whose five buttons share a single click handler. Three buttons open other
 * screens, one empties the app cache directory, and one logs out. Logout removes email, token and
 * key from the "login" preferences, the entries that SearchActivity reads, and then opens
 * MainActivity with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.example.alexa.ole.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.example.alexa.ole.R;

import java.io.File;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {

    private Button btnData, btnDirection, btnLogout, btnAbout, btnClean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        Toolbar toolbar = findViewById(R.id.toolbarSet);
        setSupportActionBar(toolbar);
        getSupportActionBar().show();
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        this.setTitle(R.string.settings);

        btnData = findViewById(R.id.btnMyData);
        btnData.setOnClickListener(this);

        btnDirection = findViewById(R.id.btnDirection);
        btnDirection.setOnClickListener(this);

        btnClean = findViewById(R.id.btnCleanCache);
        btnClean.setOnClickListener(this);

        btnAbout = findViewById(R.id.btnAbout);
        btnAbout.setOnClickListener(this);

        btnLogout = findViewById(R.id.btnLogout);
        btnLogout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view id. Any id without a case does nothing.
        switch (v.getId()){

            case R.id.btnMyData:
                Intent data = new Intent(getApplicationContext(), MyDataActivity.class);
                startActivity(data);
                break;

            case R.id.btnDirection:
                Intent dir = new Intent(this, DirectionActivity.class);
                startActivity(dir);
                break;

            case R.id.btnCleanCache:
                deleteCache(this);
                break;

            case R.id.btnAbout:
                Intent about = new Intent(this, AboutActivity.class);
                startActivity(about);
                break;

            case R.id.btnLogout:
                SharedPreferences preferences = getSharedPreferences("login",Context.MODE_PRIVATE);
                SharedPreferences.Editor editor=preferences.edit();
                editor.remove("email");
                editor.remove("token");
                editor.remove("key");
                // apply writes to disk in the background, but the in-memory preferences change at
                // once, so any screen reading them next finds no token.
                editor.apply();

                Intent intent = new Intent(this, MainActivity.class);
                // When MainActivity is already in the task, CLEAR_TOP finishes the activities
                // above it, this one included, so Back does not return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
        }
    }

    /**
     * Shows one toast for success or failure of removing the whole cache tree. An exception is
     * only printed.
     */
    public static void deleteCache(Context context) {
            try {
                File dir = context.getCacheDir();
                if (deleteDir(dir)){
                    Toast.makeText(context,"Memoria cache limpia", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(context,"Hubo un problema al borrar la memoria cache", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Deletes depth first, because a directory must be empty before it can be deleted. It stops at
     * the first failed child and returns false. Null or nonexistent paths also return false. The
     * directory passed in is removed as well.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if(dir!= null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }
}
