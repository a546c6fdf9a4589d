/*
 * Opens the login screen straight away and finishes itself, so Back from login never returns to
 * this screen.
 */
package com.melnorio.yunxiaozhi.activity;

import android.content.Intent;
import android.os.Bundle;

import com.melnorio.yunxiaozhi.BaseActivity;
import com.melnorio.yunxiaozhi.R;

public class LauncherActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }
}
