/*
 * Lists six built-in background images and lets the user pick one. Any choice other than position
 * 0 needs a PNG named after its position in the external cache directory, and it is downloaded
 * through the COS client if missing. Every holder that is created is kept in
 * backImageAdapterHolders, so a choice can show the chose_view mark on one holder and hide it on
 * the rest. A tap either selects at once or starts a download on a new thread; the listener posts
 * codes to that holder's Handler, which moves the progress bar and applies the choice on success.
 * The chosen position is saved under "background" in the "MyPre" preferences.
 */
package com.melnorio.yunxiaozhi.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.tencent.cos.COSClient;
import com.tencent.cos.COSClientConfig;
import com.tencent.cos.common.COSEndPoint;
import com.tencent.cos.model.COSRequest;
import com.tencent.cos.model.COSResult;
import com.tencent.cos.model.GetObjectRequest;
import com.tencent.cos.task.listener.IDownloadTaskListener;
import com.melnorio.yunxiaozhi.R;
import com.melnorio.yunxiaozhi.utilities.NetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BackImageAdapter extends RecyclerView.Adapter<BackImageAdapter.BackImageAdapterHolder> {

    /**
     * Preference key under which the selected position is stored as a string.
     */
    private final static String SHOW_BACKGROUND = "background";
    static String appid = "YOUR_APP_ID";
    /**
     * Static, so each new adapter replaces the client and config that every holder's download
     * uses.
     */
    public static COSClient cos;
    static COSClientConfig config;
    static String peristenceId = "YOUR_PERSISTENCE_ID";
    /**
     * Request id of the most recently started download, written on the download thread.
     */
    public static int requestId;
    static final String bucket = "yunxiaozhi";
    /**
     * Every holder created, in creation order and never pruned; UnSelectView and existsImage walk
     * it to change chose_view marks.
     */
    List<BackImageAdapterHolder> backImageAdapterHolders;
    Context mContext;
    /**
     * Drawable for each position. It is filled in onCreateViewHolder, so it exists before the
     * first bind.
     */
    int imagebacks[];
    OnclickWithBack onclickWithBack;
    /**
     * Position whose mark is shown when that row is bound.
     */
    int number;

    /**
     * Each construction builds a fresh config with the COS_GZ endpoint and a new client.
     */
    public BackImageAdapter(Context context, OnclickWithBack onclickWithBack, int number) {
        this.mContext = context;
        backImageAdapterHolders = new ArrayList<>();
        this.onclickWithBack = onclickWithBack;
        this.number = number;
        //创建一个config实例
        config = new COSClientConfig();
        //设置bucket所在的区域
        config.setEndPoint(COSEndPoint.COS_GZ);
        //创建cosclient并初始化
        cos = new COSClient(mContext, appid, config, peristenceId);
    }

    @Override
    public BackImageAdapterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.back_image_list, parent, false);
        view.setFocusable(true);
        // Rebuilt with the same six entries on every inflate; getItemCount returns 6 to match its
        // length.
        imagebacks = new int[]{
                R.drawable.background_0,
                R.drawable.background_1,
                R.drawable.background_2,
                R.drawable.background_3,
                R.drawable.background_4,
                R.drawable.background_5};
        BackImageAdapterHolder backImageAdapterHolder = new BackImageAdapterHolder(view);
        backImageAdapterHolders.add(backImageAdapterHolder);
        return backImageAdapterHolder;
    }

    @Override
    public void onBindViewHolder(BackImageAdapterHolder holder, int position) {
        holder.imageView.setImageResource(imagebacks[position]);
        // Bind only shows the mark for the preselected position; hiding marks is left to
        // UnSelectView and existsImage.
        if (position == number) {
            holder.chose_view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the mark on every holder created so far, including holders that are not on screen.
     */
    public void UnSelectView() {
        for (int i = 0; i < backImageAdapterHolders.size(); i++) {
            backImageAdapterHolders.get(i).chose_view.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Must equal the length of imagebacks, which onBindViewHolder indexes by position.
        return 6;
    }

    class BackImageAdapterHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView imageView, chose_view;
        ProgressBar progressBar;
        // Each holder's own download progress, so two downloads at once keep their bars apart.
        float progress;

        /**
         * Download callbacks post here, so the view changes run on the thread that created the
         * holder. 0 means the download finished, 1 means progress changed and 2 means it failed.
         */
        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        progressBar.setVisibility(View.GONE);
                        chose_view.setVisibility(View.VISIBLE);
                        existsImage();
                        break;
                    case 1:
                        progressBar.setProgress((int) progress);
                        break;
                    case 2:
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };

        BackImageAdapterHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.list_background);
            chose_view = view.findViewById(R.id.chose_view);
            progressBar = view.findViewById(R.id.progressBar_with_image);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Position 0 needs no file and is selected at once. Other positions first look for
            // "<position>.png" in the external cache directory, for example "3.png".
            if (getPosition() == 0) {
                existsImage();
            } else {
                File file = new File(mContext.getExternalCacheDir(), getPosition() + ".png");
                if (file.exists()) {
                    existsImage();
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    // The request is built and started on a new thread. The listener only sets
                    // progress and posts codes to mHandler, which does the view work.
                    new Thread(() -> {
                        //下载背景图片，保存到缓存目录
                        final GetObjectRequest getObjectRequest = new GetObjectRequest(NetworkUtils.host("http://backgrounds.example/course_bg/") + getPosition() + ".png", file.getParent());
                        //不设置签名
                        getObjectRequest.setSign(null);
                        requestId = getObjectRequest.getRequestId();
                        getObjectRequest.setListener(new IDownloadTaskListener() {
                            @Override
                            public void onProgress(COSRequest cosRequest, long currentSize, long totalSize) {
                                //更新下载进度
                                progress = (float) currentSize / totalSize;
                                // currentSize over totalSize is a fraction, so 512 of 2048 bytes
                                // gives 0.25, and scaling it gives 25 for the bar.
                                progress = progress * 100;
                                mHandler.sendEmptyMessage(1);
                            }

                            @Override
                            public void onSuccess(COSRequest cosRequest, COSResult cosResult) {
                                Log.w("TEST", "code =" + cosResult.code + "; msg =" + cosResult.msg);
                                // Success posts 0. That hides the progress bar and applies the
                                // selection.
                                mHandler.sendEmptyMessage(0);
                            }

                            @Override
                            public void onFailed(COSRequest cosRequest, COSResult cosResult) {
                                Log.w("TEST", "code =" + cosResult.code + "; msg =" + cosResult.msg);
                                // Failure hides the bar and shows a toast. Nothing is marked, so a
                                // later tap checks for the file again.
                                mHandler.sendEmptyMessage(2);
                            }

                            @Override
                            public void onCancel(COSRequest cosRequest, COSResult cosResult) {

                            }
                        });
                        cos.getObject(getObjectRequest);
                    }).start();
                }
            }
        }

        /**
         * Runs the callback, marks only this holder as chosen and saves the position. It treats
         * index i in backImageAdapterHolders as adapter position i.
         */
        private void existsImage() {
            onclickWithBack.onclick();
            for (int i = 0; i < backImageAdapterHolders.size(); i++) {
                if (i == getPosition()) {
                    backImageAdapterHolders.get(i).chose_view.setVisibility(View.VISIBLE);
                } else {
                    backImageAdapterHolders.get(i).chose_view.setVisibility(View.GONE);
                }
            }
            SharedPreferences.Editor editor = mContext.getSharedPreferences("MyPre", Context.MODE_PRIVATE).edit();
            // The remove and the put are in the same edit, so only the new value is written, such
            // as "3" for position 3.
            editor.remove(SHOW_BACKGROUND);
            editor.putString(SHOW_BACKGROUND, getPosition() + "");
            editor.apply();
        }
    }

    /**
     * Called on each selection, before the marks change and before the preference is written.
     */
    public interface OnclickWithBack {
        void onclick();
    }
}
