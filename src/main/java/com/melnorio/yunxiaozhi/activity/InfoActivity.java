/*
 * Shows the signed-in student's profile and lets them change the display name and the avatar. Two
 * cursor loaders read the user table and the user-info table. When they finish, they fill the
 * views, wire the rename click, and build the avatar file and Uri from the loaded user id. An
 * avatar change goes through the camera or a gallery pick, then a square crop written to that Uri,
 * then display and upload through NetworkUtils. A rename creates a UserAlterNameTask; the dialog
 * fills it with the typed name and runs it, and a success code updates the view and the local user
 * table.
 */
package com.melnorio.yunxiaozhi.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.FileProvider;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.soundcloud.android.crop.Crop;
import com.melnorio.yunxiaozhi.BaseActivity;
import com.melnorio.yunxiaozhi.R;
import com.melnorio.yunxiaozhi.data.ClassScheduleContract;
import com.melnorio.yunxiaozhi.databinding.ActivityInfoBinding;
import com.melnorio.yunxiaozhi.utilities.CommonUtils;
import com.melnorio.yunxiaozhi.utilities.GetMD5;
import com.melnorio.yunxiaozhi.utilities.NetworkUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>{
    /**
     * Loader ids only need to differ so onCreateLoader and onLoadFinished can tell the two cursors
     * apart.
     */
    private static final int ID_USER_INFO_LOADER = 55;
    private static final int ID_USER_LOADER = 54;

    private ActivityInfoBinding mInfoBinding;

    Toolbar mToolbar;
    CircleImageView imageview;
    CardView changeName;
    private CardView setAvatar;
    TextView contentName;

    /**
     * Request codes matched in onActivityResult; camera and gallery results both come back as
     * CROP_TAKE_PHOTO_PICTURE once cropped.
     */
    public static final int TAKE_PHOTO = 1;
    public static final int SELECT_PHOTO = 2;
    private static final int CROP_TAKE_PHOTO_PICTURE = 5;

    // mOkHttpClient 用于请求服务器
    OkHttpClient mOkHttpClient;
    // user_name的 判断
    private UserAlterNameTask mAuthTask = null;
    // 修改用户名对话框
    Dialog dialog;
    // Code
    String code;
    // 计时器，延时弹出软键盘
    Timer timer1;
    // 头像图片的存储
    File outputImage;
    // 文件适配符
    String authoriy = "com.melnorio.yunxiaozhi.activity.InfoActivity";
    // User_Id的获取
    private String user_id;

    // Uri 地址
    private Uri imageUri;

    private static final String TAG = "InfoActivity";
    @Override
    @SuppressLint("NewApi")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The info fields are set through this binding; the toolbar, avatar and name views are
        // looked up by id.
        mInfoBinding = DataBindingUtil.setContentView(this, R.layout.activity_info);
        //状态栏亮色模式
        CommonUtils.StatusBarLightMode(this);

        mToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(mToolbar);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        mToolbar.setTitle(getString(R.string.student_info));

        //初始化一些控件
        imageview = findViewById(R.id.imageAvatar);

        //设置我的头像
        setAvatar = findViewById(R.id.set_avatar);
        // The chooser maps item index 0 to the camera and index 1 to the gallery picker.
        setAvatar.setOnClickListener(v -> {


            String[] items = {"拍照", "从相册获取"};
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setTitle("选择图片获取方式").setItems(items, (dialogInterface, i) -> {
                switch (i) {
                    case 0:
                        take_photo();
                        break;
                    case 1:
                        select_photo();
                        break;
                }
            });
            builder1.create().show();
        });

        //设置账户
        contentName = findViewById(R.id.content_name);
        changeName = findViewById(R.id.set_name);

        // Each loader reports to onLoadFinished on its own, and either may arrive first.
        getSupportLoaderManager().initLoader(ID_USER_INFO_LOADER, null, this);
        getSupportLoaderManager().initLoader(ID_USER_LOADER, null, this);

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case ID_USER_LOADER: {
                Uri uri = ClassScheduleContract.UserEntry.CONTENT_COURSE_URI;
                return new CursorLoader(this,
                        uri,
                        null, null, null,
                        null);
            }
            case ID_USER_INFO_LOADER: {
                Uri uri = ClassScheduleContract.UserInfoEntry.CONTENT_COURSE_URI;
                return new CursorLoader(this,
                        uri,
                        null, null, null,
                        null);
            }
            default:
                // Reached only if initLoader is given an id other than the two constants.
                throw new RuntimeException("Loader Not Implemented: " + id);

        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // On the user table, column 0 is read as the user id and column 1 as the user name.
        data.moveToFirst();
        switch (loader.getId()) {
            case ID_USER_LOADER: {
                contentName.setText(data.getString(1));
                // The listener keeps this cursor and builds a fresh task on every click, because
                // an AsyncTask can be executed only once.
                changeName.setOnClickListener(v -> {
                    mAuthTask = new UserAlterNameTask(data.getString(0), data.getString(1));
                    dialog = showChangeNameDialog(InfoActivity.this);
                    dialog.show();
                });
                break;
            }
            case ID_USER_INFO_LOADER: {
                // With an empty info table the fields keep their layout text, and user_id and
                // imageUri stay unset.
                if (!data.moveToFirst()) break;
                // Columns 2 to 9 fill the profile fields, skipping column 5; column 1 holds the
                // user id.
                mInfoBinding.contentStuName.setText(data.getString(2));
                mInfoBinding.contentStuSex.setText(data.getString(3));
                mInfoBinding.contentStuBirth.setText(data.getString(4));
                mInfoBinding.contentStuDepartment.setText(data.getString(6));
                mInfoBinding.contentStuMajor.setText(data.getString(7));
                mInfoBinding.contentStuClass.setText(data.getString(8));
                mInfoBinding.contentStuTeacher.setText(data.getString(9));
                user_id = data.getString(1);

                // 头像设置（没有头像文件时，拍照和裁剪也写到这个 Uri）
                outputImage = new File(getExternalCacheDir(), user_id + ".jpg");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    imageUri = FileProvider.getUriForFile(InfoActivity.this, authoriy, outputImage);
                } else {
                    imageUri = Uri.fromFile(outputImage);
                }
                // The Uri is built even when no file exists, so a later photo or crop has
                // somewhere to write; without a file the layout's default avatar stays.
                if(outputImage.exists()) {
                    Bitmap bitmap = null;
                    try (InputStream in = getContentResolver().openInputStream(imageUri)) {
                        bitmap = BitmapFactory.decodeStream(in);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // decodeStream yields null for unreadable data, and a failed open also leaves
                    // bitmap null.
                    imageview.setImageBitmap(bitmap);
                }

                break;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results arrive in the order camera or picker, then crop; both crop paths write to
        // imageUri.
        switch (requestCode) {
            case TAKE_PHOTO:
                if (resultCode == RESULT_OK) {
                    // 裁剪拍摄的照片
                    outputImage = new File(getExternalCacheDir(), user_id + ".jpg");
                    // If the camera left no file behind, an empty one is created at the same path
                    // and the Uri is rebuilt for the cropper.
                    try {
                        if (!outputImage.exists()) {
                            outputImage.createNewFile();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                        imageUri = FileProvider.getUriForFile(InfoActivity.this,authoriy,outputImage);
                    }else{
                        imageUri = Uri.fromFile(outputImage);
                    }
                    // Source and destination are the same Uri, so the square crop overwrites the
                    // photo in place.
                    Crop.of(imageUri, imageUri).asSquare().start(this,CROP_TAKE_PHOTO_PICTURE);
                } else {
                    Log.d("TAKE_PHOTO","On CANCEL");
                }
                break;
            // The cropped image is read back from imageUri, which by now holds the final avatar.
            case CROP_TAKE_PHOTO_PICTURE:
                if (resultCode == RESULT_OK) {
                    // 将拍摄的照片显示出来
                    Bitmap bitmap = null;
                    try (InputStream in = getContentResolver().openInputStream(imageUri)) {
                        bitmap = BitmapFactory.decodeStream(in);
                        // 先删除 然后在文件夹中更新
                        NetworkUtils.deleteGetOneSignatureResponse("/APP_ID_PLACEHOLDER/avatar-bucket/user_imgs/" + user_id + ".jpg", getApplicationContext(), "/user_imgs/" + user_id + ".jpg");
                        NetworkUtils.updateGetSignatureResponse(getApplicationContext(),"/user_imgs/" + user_id + ".jpg", outputImage.getPath());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The bitmap is set after the try, so an IOException there shows a null
                    // bitmap.
                    imageview.setImageBitmap(bitmap);
                }
                break;
            case SELECT_PHOTO:
                if (resultCode == RESULT_OK) {
                    // The picked image is the crop source and the destination is the user's cache
                    // file, so the gallery path also ends as <user_id>.jpg.
                    Uri r_uri = data.getData();
                    Crop.of(r_uri, imageUri).asSquare().start(this,CROP_TAKE_PHOTO_PICTURE);
                }
                break;
            default:
                break;
        }
    }

    public void take_photo() {
        // Runtime permissions exist from API 23, so only there is CAMERA checked. When it is
        // missing, the request uses code 1 and the camera is launched from
        // onRequestPermissionsResult instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                // 先去申请权限
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
            } else {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the full-size picture straight to imageUri, so the result
                // intent carries no image data.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent, TAKE_PHOTO);
            }
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intent, TAKE_PHOTO);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Code 1 matches the request in take_photo; a cancelled request gives an empty
            // grantResults, which falls to the toast.
            case 1: {
                // 权限设置
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(intent, TAKE_PHOTO);
                } else {
                    Toast.makeText(this,"请手动打开相机权限", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    public void select_photo() {
        // The picker's result comes back under SELECT_PHOTO with the chosen image's Uri in data.
        Crop.pickImage(this, SELECT_PHOTO);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's up arrow finishes the screen, yet true is returned for every item, so
        // none reaches the default handling.
        if(item.getItemId() == android.R.id.home){
            finish();
        }
        return true;
    }

    @SuppressLint("StaticFieldLeak")
    public class UserAlterNameTask extends AsyncTask<Void, Void, String> {
        private String mId;
        private String mName;
        /**
         * Holds the name the server returns in data, while mName is the name that was sent.
         */
        String name;

        UserAlterNameTask(String id, String name) {
            mId = id;
            mName = name;
        }

        /**
         * The dialog's confirm button calls this to replace the current name with the typed one
         * before execute.
         */
        public void setmName(String name) {
            this.mName = name;
        }

        public String getmName() {
            return this.mName;
        }

        @Override
        protected String doInBackground(Void... params) {
            // 在后台请求服务器修改用户名
            mOkHttpClient = new OkHttpClient();
            // The AppId digest joins the user id, a fixed string and today's date as yyyy-MM-dd,
            // so the value changes each day.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String time = format.format(new Date());
            String appId = GetMD5.getMd5(mId + "SALT_PLACEHOLDER" + time);
            Log.d(TAG, "user_id  " + mId);
            Log.d(TAG, "user_name  " + mName);
            RequestBody formBody = new FormBody.Builder()
                    .add("user_id", mId)
                    .add("user_name", mName)
                    .add("AppId", appId)
                    .build();
            final Request request = new Request.Builder()
                    .url(NetworkUtils.host("https://www.app-server.example/api/alterUsername.php"))
                    .post(formBody)
                    .build();
            Call call = mOkHttpClient.newCall(request);
            String s = null;
            try {
                // A blocking call is fine on this worker thread; on an IOException s stays null
                // and onPostExecute returns early.
                Response response = call.execute();
                s = NetworkUtils.getStrFromInputSteam(response.body().byteStream());
                Log.i("InfoActivity Code", "response " + s);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return s;
        }

        @Override
        protected void onPostExecute(final String response) {
            // Clearing the field does not block renames, since each click builds a new task.
            mAuthTask = null;
            // 请求失败时没有响应内容
            if (response == null) {
                return;
            }
            JSONObject object = null;
            try {
                // The reply must be a JSON object with string keys code and data; if either is
                // missing, getString throws and nothing changes.
                object = new JSONObject(response);
                code = object.getString("code");
                name = object.getString("data");
            } catch (JSONException e) {
                // 响应不是预期的 JSON 时不做修改
                e.printStackTrace();
                return;
            }
            Log.i("InfoActivity", name);

            // 1004 means success, 1002 an invalid name, 1005 a failed change; any other code is
            // ignored silently.
            switch (code) {
                case "1004":
                    Toast.makeText(InfoActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                    contentName.setText(name);
                    ContentResolver resolver = getContentResolver();
                    Uri uri = ClassScheduleContract.UserEntry.CONTENT_COURSE_URI;
                    ContentValues values = new ContentValues();
                    values.put("user_name", name);
                    // Updates the local user row for this id so the stored name matches the
                    // server.
                    resolver.update(uri, values, "user_id=?", new String[]{mId});
                    break;
                case "1002":
                    Toast.makeText(InfoActivity.this, "用户名称不合法", Toast.LENGTH_SHORT).show();
                    // Drops the dialog reference; the next click builds a new one.
                    dialog = null;
                    break;
                case "1005":
                    Toast.makeText(InfoActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                    dialog = null;
                    break;
                default:
                    break;
            }
        }

        @Override
        protected void onCancelled() {
            mAuthTask = null;
        }
    }

    /**
     * Builds the rename dialog without showing it; the caller shows it. The confirm button needs
     * mAuthTask set beforehand, as the name card's click handler does.
     */
    public Dialog showChangeNameDialog(Context context) {
        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.change_name, null);
        EditText nameEdit = view.findViewById(R.id.edit_change_name);
        builder.setTitle("修改用户名");
        builder.setView(view);
        builder.setPositiveButton("确定", (dialog, which) -> {

            String nameString = nameEdit.getText().toString();
            Log.d("nameString", nameString);
            mAuthTask.setmName(nameString);
            mAuthTask.execute();
        });

        // After 300 ms, while the dialog is showing, the keyboard is opened for the text field.
        // The timer then cancels itself so its thread ends, and each call replaces timer1 with a
        // new Timer.
        timer1 = new Timer();
        timer1.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) nameEdit.getContext().
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(nameEdit, 0);
                timer1.cancel();
            }

        }, 300);
        return builder.create();
    }

}
