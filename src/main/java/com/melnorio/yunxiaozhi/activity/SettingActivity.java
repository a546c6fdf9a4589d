/*
 * Settings screen: it links to SetBackgroundActivity, opens a change-password dialog built by
 * ShowDialog, and previews the current background. The preview is rebuilt in onStart from the
 * "background" key in "MyPre", so it reflects a choice made in SetBackgroundActivity once the user
 * returns. For "local" it decodes the cropped cache image, for "0" it uses a bundled drawable, and
 * for any other non-empty value it loads "<value>.png" from the external cache, e.g. "3" loads
 * 3.png, but only if that file exists.
 */
package com.melnorio.yunxiaozhi.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;

import com.melnorio.yunxiaozhi.BaseActivity;
import com.melnorio.yunxiaozhi.R;
import com.melnorio.yunxiaozhi.utilities.ShowDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class SettingActivity extends BaseActivity {
    CardView setBackground;

    ImageView image_background;

    Toolbar mToolbar;

    SharedPreferences sharedPreferences;
    String back;
    private File backImage;
    private static final String IS_UPDATE = "is_update";
    /**
     * FileProvider authority for reading cached images on Android N and later; it has to match the
     * one SetBackgroundActivity uses for the same files.
     */
    String authoriy = "com.melnorio.yunxiaozhi.activity.InfoActivity";
    private Uri imageUri;

    private static final String SHOW_BACKGROUND = "background";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        mToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(mToolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setBackground = findViewById(R.id.set_background);
        setBackground.setOnClickListener(view -> startActivity(new Intent(SettingActivity.this, SetBackgroundActivity.class)));
        image_background = findViewById(R.id.image_background);
        findViewById(R.id.change_password).setOnClickListener(view -> new ShowDialog().onCreateChangeCodeDialog(this).show());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The preference is read again on every start rather than once in onCreate.
        sharedPreferences = getSharedPreferences("MyPre", Context.MODE_PRIVATE);
        back = sharedPreferences.getString(SHOW_BACKGROUND, "");
        Bitmap bitmap = null;
        switch (back) {
            // With no saved choice, the view keeps whatever image it already shows.
            case "":
                break;
            case "local":
                backImage = new File(getExternalCacheDir(), "local_background.jpg");
                if (backImage.exists()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        imageUri = FileProvider.getUriForFile(SettingActivity.this, authoriy, backImage);
                    } else {
                        imageUri = Uri.fromFile(backImage);
                    }
                    try (InputStream in = getContentResolver().openInputStream(imageUri)) {
                        bitmap = BitmapFactory.decodeStream(in);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // A file that fails to decode leaves bitmap null, which empties the view.
                    image_background.setImageBitmap(bitmap);
                }
                break;
            case "0":
                // Index 0 maps to a resource packaged with the app instead of a cached file.
                image_background.setImageResource(R.drawable.background_0);
                break;
            default:
                backImage = new File(getExternalCacheDir(), back + ".png");
                if (backImage.exists()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        imageUri = FileProvider.getUriForFile(SettingActivity.this, authoriy, backImage);
                    } else {
                        imageUri = Uri.fromFile(backImage);
                    }
                    try (InputStream in = getContentResolver().openInputStream(imageUri)) {
                        bitmap = BitmapFactory.decodeStream(in);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    image_background.setImageBitmap(bitmap);
                }
                break;
        }
    }


}
