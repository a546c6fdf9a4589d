/*
 * Lets the user choose a screen background and previews it, using the "background" key in the
 * "MyPre" preferences. On creation it reads that key, shows a cached cropped image when the value
 * is "local", and fills a three-column grid with a BackImageAdapter given the stored index.
 * Picking from the album takes two activity results in a fixed order. First the picked image is
 * cropped into local_background.jpg in the external cache; then that file is decoded, shown, and
 * the key is set to "local".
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
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.soundcloud.android.crop.Crop;
import com.melnorio.yunxiaozhi.BaseActivity;
import com.melnorio.yunxiaozhi.R;
import com.melnorio.yunxiaozhi.adapter.BackImageAdapter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 设置背景图
 */

public class SetBackgroundActivity extends BaseActivity {

    CardView select_from_album;
    private File backImage;
    private ImageView imageview;
    String back;
    SharedPreferences sharedPreferences;
    /**
     * FileProvider authority used on Android N and later; getUriForFile only accepts it if a
     * provider with this authority covers the external cache file.
     */
    String authoriy = "com.melnorio.yunxiaozhi.activity.InfoActivity";
    private Uri imageUri;

    private static final String SHOW_BACKGROUND = "background";

    /**
     * Handed to the adapter; when the adapter invokes it, the local preview is hidden.
     */
    BackImageAdapter.OnclickWithBack onclickWithBack;

    /**
     * Request codes that tell the two album steps apart in onActivityResult.
     */
    private static final int CROP_TAKE_PHOTO_PICTURE = 5;

    public static final int SELECT_ALBUM = 2;

    private GridLayoutManager mLayoutManager;

    RecyclerView local_image_recyclerView;

    Toolbar mToolbar;

    BackImageAdapter backImageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_background);
        mToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(mToolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The lambda reads the imageview field when it runs, not when it is created, so it only
        // has to be called after the next line has set the field.
        onclickWithBack = () -> imageview.setVisibility(View.GONE);
        imageview = findViewById(R.id.image_background);
        sharedPreferences = getSharedPreferences("MyPre", Context.MODE_PRIVATE);
        back = sharedPreferences.getString(SHOW_BACKGROUND, "");
        Bitmap bitmap = null;
        // An empty value means nothing is chosen, "local" means the cropped file, and any other
        // value is parsed as a grid index, e.g. "3" marks item 3. A non-numeric value makes
        // parseInt throw NumberFormatException.
        switch (back) {
            case "":
                backImageAdapter = new BackImageAdapter(this, onclickWithBack, -1);
                break;
            case "local":
                backImage = new File(getExternalCacheDir(), "local_background.jpg");
                if (backImage.exists()) {
                    // Gives a content URI through FileProvider on API 24 and above, and a plain
                    // file URI below; either is read back through the ContentResolver.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        imageUri = FileProvider.getUriForFile(SetBackgroundActivity.this, authoriy, backImage);
                    } else {
                        imageUri = Uri.fromFile(backImage);
                    }
                    try (InputStream in = getContentResolver().openInputStream(imageUri)) {
                        // If the stream cannot be decoded, bitmap stays null and the preview ends
                        // up empty.
                        bitmap = BitmapFactory.decodeStream(in);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    imageview.setVisibility(View.VISIBLE);
                    imageview.setImageBitmap(bitmap);
                }
                // A local image still passes -1, so no grid item is marked as selected.
                backImageAdapter = new BackImageAdapter(this, onclickWithBack, -1);
                break;
            default:
                backImageAdapter = new BackImageAdapter(this, onclickWithBack, Integer.parseInt(back));
                break;
        }
        local_image_recyclerView = findViewById(R.id.local_image_recyclerView);
        mLayoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        local_image_recyclerView.setLayoutManager(mLayoutManager);
        local_image_recyclerView.setAdapter(backImageAdapter);
        select_from_album = findViewById(R.id.select_from_album);
        select_from_album.setOnClickListener(view -> select_from_album());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }


    public void select_from_album() {
        // Opens an image picker; its result returns to onActivityResult under SELECT_ALBUM.
        Crop.pickImage(this, SELECT_ALBUM);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SELECT_ALBUM:
                if (resultCode == RESULT_OK) {
                    // Reuses the same cache file for every pick, so each new crop replaces the
                    // previous local background.
                    backImage = new File(getExternalCacheDir(), "local_background.jpg");
                    try {
                        if (!backImage.exists()) {
                            backImage.createNewFile();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        imageUri = FileProvider.getUriForFile(SetBackgroundActivity.this, authoriy, backImage);
                    } else {
                        imageUri = Uri.fromFile(backImage);
                    }

                    // Writes the cropped image to imageUri; completion is reported under
                    // CROP_TAKE_PHOTO_PICTURE.
                    Crop.of(data.getData(), imageUri).asSquare().withAspect(720, 1047).start(this, CROP_TAKE_PHOTO_PICTURE);//裁剪，并选择存储路径
                }
                break;
            case CROP_TAKE_PHOTO_PICTURE:
                if (resultCode == RESULT_OK) {
                    Bitmap bitmap = null;
                    // Depends on imageUri having been set by the SELECT_ALBUM step in this same
                    // activity instance.
                    try (InputStream in = getContentResolver().openInputStream(imageUri)) {
                        bitmap = BitmapFactory.decodeStream(in);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    SharedPreferences.Editor editor = getSharedPreferences("MyPre", Context.MODE_PRIVATE).edit();
                    // The remove and put go into a single editor, and apply writes them
                    // asynchronously.
                    editor.remove(SHOW_BACKGROUND);
                    editor.putString(SHOW_BACKGROUND, "local");
                    editor.apply();
                    // Clears the grid highlight, because the cropped image is now the background.
                    backImageAdapter.UnSelectView();
                    imageview.setVisibility(View.VISIBLE);
                    imageview.setImageBitmap(bitmap);
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the adapter's pending task by its static request id, so that it does not outlive
        // the screen.
        BackImageAdapter.cos.cancelTask(BackImageAdapter.requestId);
    }
}
