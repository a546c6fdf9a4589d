package com.melnorio.yunxiaozhi;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

/**
 * Every activity extends this: it is kept in MainApplication's list of open activities while it
 * lives.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MainApplication) getApplication()).addActivity_(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((MainApplication) getApplication()).removeActivity_(this);
    }

    /**
     * 结束所有Activity
     */
    public void removeALLActivity() {
        ((MainApplication) getApplication()).removeALLActivity_();
    }
}
