/*
 * Shows the app's version name and runs an update check when the button is pressed. On Android 8.0
 * and later, the check runs at once only if the app may already request package installs.
 * Otherwise a dialog leads to the unknown-sources settings screen, opened with request code
 * INSTALL_PROCESS, and onActivityResult starts the check when that screen returns RESULT_OK. Every
 * check shows the progress dialog and hands mHandler to NetworkUtils.checkVersion. The replies
 * cancel the dialog and show an update dialog or a snackbar. The dialog and button are set up in
 * onCreateView, so a check can only start after that method ran.
 */
package com.melnorio.yunxiaozhi.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.melnorio.yunxiaozhi.R;
import com.melnorio.yunxiaozhi.utilities.NetworkUtils;
import com.melnorio.yunxiaozhi.utilities.ShowDialog;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link CheckUpdateFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CheckUpdateFragment extends Fragment {
    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    TextView textVersion;
    Button buttonCheckUpdate;
    //等待更新的弹窗
    private MaterialDialog dialog;
    /**
     * Request code given to the settings screen; onActivityResult matches it to know the user is
     * back from granting the install permission.
     */
    public static final int INSTALL_PROCESS = 100;

    public CheckUpdateFragment() {
        // Required empty public constructor
    }

    /**
     * @param sectionNumber
     * @return A new instance of fragment CheckUpdateFragment.
     */
    public static CheckUpdateFragment newInstance(int sectionNumber) {
        // The section number travels in the arguments Bundle, which the framework keeps when it
        // recreates the fragment, unlike constructor parameters.
        CheckUpdateFragment fragment = new CheckUpdateFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_check_update, container, false);
        textVersion = rootView.findViewById(R.id.text_version);
        // Filled once per view from the package info; an empty string is shown if the name cannot
        // be read.
        textVersion.setText(getAppVersionName(getContext()));
        buttonCheckUpdate = rootView.findViewById(R.id.check_update);
        // Not cancelable, so the user cannot dismiss it while waiting; only mHandler cancels it,
        // once a reply message arrives.
        dialog = new MaterialDialog.Builder(getActivity())
                .content(R.string.please_wait)
                .progress(true, 0)
                .progressIndeterminateStyle(false)
                .contentColor(ContextCompat.getColor(getActivity(), R.color.colorTextPrimary))
                .backgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary))
                .cancelable(false)
                .build();
        buttonCheckUpdate.setOnClickListener(view -> installProcess());
        return rootView;
    }

    /**
     *实现Activity之间的回调
     * @param requestCode 第一个参数为请求码，即调用startActivityForResult()传递过去的值
     * @param resultCode  第二个参数为结果码，结果码用于标识返回数据来自哪个新Activity
     * @param data  第三个参数为一个Intent，带有返回的数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case INSTALL_PROCESS:
                // Any other result code leaves the check unstarted; the user has to press the
                // button again.
                if(resultCode == Activity.RESULT_OK){
                    dialog.show();
                    NetworkUtils.checkVersion(getContext(), "apk/", mHandler);
                }
                break;
                default:
        }
    }



    /**
     * 更新app的流程
     * SDK26以上，申请安装app的权限
     */
    private void installProcess(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // True only when the user has allowed this app to install unknown apps.
            boolean b = getContext().getPackageManager().canRequestPackageInstalls();
            if(!b){
                // The dialog's button only opens the settings screen; the check itself starts
                // later, from onActivityResult.
                ShowDialog.showRequestInstallPermission(getContext(),"安装应用需要打开未知来源权限，请去设置中开启权限",
                        (dialogInterface, i) -> {
                            // The version test is repeated inside the lambda so the call to the
                            // API 26 method is guarded where it is made.
                            if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.O){
                                startInstallPermissionSettingActivity();
                            }
                });
            }else{
                dialog.show();
                NetworkUtils.checkVersion(getContext(), "apk/", mHandler);
            }
        }else{
            // Before 8.0 there is no per-app install permission to ask for, so the check starts
            // directly.
            dialog.show();
            NetworkUtils.checkVersion(getContext(),"apk/",mHandler);
        }
    }

    /**
     * 开启到 SDK26以上的 安装app权限 的设置页面
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startInstallPermissionSettingActivity(){
        Intent intent =new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        // Started for a result so that returning from settings reaches onActivityResult with
        // INSTALL_PROCESS.
        startActivityForResult(intent, INSTALL_PROCESS);
    }

    /**
     * 获取版本名
     * @return 当前应用的版本名
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            final PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // String.valueOf turns a null version name into the text "null", so the length test
            // below only catches an empty name.
            versionName = String.valueOf(packageInfo.versionName);
            if (versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }


    /**
     * 检查版本更新的handler
     */
    Handler mHandler = new Handler(){
        // what 0 means an update was found and passes info[1] and info[0] to showIsUpdate; 1 means
        // already up to date; 2 means failure. The dialog is cancelled for every message, unknown
        // codes included. An answer that comes after this fragment left its activity (a rotation,
        // the user going back) finds no screen and is dropped.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (getActivity() == null) return;
            final String[] info = (String[]) msg.obj;
            dialog.cancel();
            switch(msg.what){
                case 0:
                    //发现更新信息
                    ShowDialog.showIsUpdate(getActivity(),info[1],info[0]).show();
                    break;
                case 1:
                    // The snackbar is anchored on the check button's view.
                    Snackbar.make(buttonCheckUpdate, "已是最新版本", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    break;
                case 2:
                    Snackbar.make(buttonCheckUpdate, "更新失败", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    break;
                default:break;
            }
        }
    };
}
