/*
 * Shows the app's name and the installed package's version name under a toolbar whose back arrow
 * closes the screen.
 */
package com.example.alexa.ole.view;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.example.alexa.ole.R;

/**
 * The app's name and its version name.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        Toolbar toolbar = findViewById(R.id.toolbarAbout);
        setSupportActionBar(toolbar);
        // The action bar was just set from the toolbar, so it is present here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.about);
        toolbar.setNavigationOnClickListener(v -> finish());

        TextView tvName = findViewById(R.id.tv_about_name);
        tvName.setText(R.string.app_name);

        // Starts empty so that the text is still formatted if the lookup of the app's own package
        // fails.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TextView tvVersion = findViewById(R.id.tv_about_version);
        // versionName can be null when the manifest sets none. Null becomes an empty string before
        // it is placed into the format.
        tvVersion.setText(getString(R.string.about_version, version == null ? "" : version));
    }
}
