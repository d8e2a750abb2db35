/*
 * Login screen activity. On creation it registers itself with the application object, inflates the
 * layout, wires the click handlers, fetches the customer-service number and the top banner, and
 * asks for runtime permissions. Clicks open other screens or start a WeChat authorization request.
 * Each resume reads the "renzheng" value from the "PelvilioUser" preferences and, for "0" to "3",
 * opens the matching screen. A version check can offer an update: its confirm button starts the
 * APK download. The download, writeFileToSDCard and the install intent share the pathname and
 * progressDialog fields.
 */
package pelvilio.aotu.com.modulle.login;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Response;

import pelvilio.aotu.com.R;
import pelvilio.aotu.com.PelvilioApp;
import pelvilio.aotu.com.modulle.MainActivity;
import pelvilio.aotu.com.modulle.entity.Data;
import pelvilio.aotu.com.modulle.https.HttpMethods;
import pelvilio.aotu.com.modulle.view.IsNoDialog;
import pelvilio.aotu.com.modulle.view.StatusBarUtil;
import pelvilio.aotu.com.utils.ToastUtil;
import pelvilio.aotu.com.utils.VersionUtil;

/**
 * 描述： 登录界面
 */

public class LoginActivity extends AppCompatActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    ImageView iv_login_weixin;//微信登录
    TextView tv_login_username;//账号密码登录
    TextView tv_login_password;//登录
    Button bt_login;
    TextView tv_login_wjmm; //忘记密码
    TextView tv_login_register;//注册
    TextView tv_login_kefu;//如有疑问请联系客服
    TextView tv_yinsishuoming, tv_yonghushiyong;//隐私说明、用户使用说明
    ImageView iv_login_top;//顶部的img
    IsNoDialog isnodialog;//退出的弹窗
    /**
     * Fetched in onCreate. It registers this activity and, after the exit dialog is confirmed, is
     * asked to remove all registered activities.
     */
    private PelvilioApp application;
    /**
     * Set by writeFileToSDCard to the APK path under the app's external files directory. The
     * download thread reads it afterwards to build the install Uri.
     */
    String pathname;
    /**
     * Created by the update dialog's confirm button. writeFileToSDCard sets its max and progress
     * in kilobytes and dismisses it.
     */
    ProgressDialog progressDialog;
    /**
     * True while the back key may open the exit dialog. It is cleared while the dialog is open and
     * set again only by its "no" button.
     */
    boolean panduan = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置状态栏为白色，字体为黑色
        StatusBarUtil.setStatusBar(this, false, true);
        Log.i("loginlog", "=login==shuliang==jinrus=====");
        // On a new instance the field is null, so the application object is fetched here before it
        // is used to register this activity.
        if (application == null) {
            // 得到Application对象
            application = (PelvilioApp) getApplication();
        }
        application.addActivity_(this);//往集合里放置
        // The layout must be inflated before initView, because every findViewById there depends on
        // it.
        setContentView(R.layout.activity_login);
        initView();
    }

    /**
     * 判断版本升级
     */
    private void update() {
        Map<String, Object> map = new HashMap<>();
        // The only request parameter is "type" with the value 2.
        map.put("type", 2);
        HttpMethods.getInstance().getVersion(new retrofit2.Callback<Data<Map<String, Object>>>() {
            @Override
            public void onResponse(Call<Data<Map<String, Object>>> call, Response<Data<Map<String, Object>>> response) {
                Map<String, Object> map = response.body().getInfo();
                if (map == null) return;
                // The server's "version" must parse as an int. It is compared with the installed
                // version code: for example, server 12 against installed 11 shows the dialog,
                // while 11 against 11 shows nothing.
                if (Integer.parseInt(map.get("version").toString()) > VersionUtil.getVersionCode(LoginActivity.this)) {
                    //表示发现新版本
                    new AlertDialog.Builder(LoginActivity.this).setTitle("更新提示").setMessage("发现新版本，是否更新").
                            setPositiveButton("更新", (dialog, which) -> {
                        download();
                        // A horizontal, non-cancelable dialog. The back key cannot close it, so it
                        // stays until writeFileToSDCard or the failure branch dismisses it.
                        progressDialog = new ProgressDialog(LoginActivity.this);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progressDialog.setTitle("下载中");
                        progressDialog.setCancelable(false);
                        // Shows progress and max as plain integers followed by Kb, for example
                        // "300 Kb /5120 Kb".
                        progressDialog.setProgressNumberFormat("%1d Kb /%2d Kb");
                        progressDialog.show();
                    }).setNegativeButton("取消", null).show();
                }
            }

            @Override
            public void onFailure(Call<Data<Map<String, Object>>> call, Throwable t) {
                ToastUtil.shortToast("请求失败");
                t.printStackTrace();
            }
        }, map);
    }

    /**
     * 下载APK
     */
    public void download() {
        HttpMethods.getInstance().download(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The body is copied on a new thread so the disk write stays off the main thread.
                // Looper.prepare gives this thread a message queue, which Android needs before
                // Toasts or Handlers are created on it. Looper.loop at the end runs that queue and
                // blocks, so the thread keeps running after its work.
                new Thread() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        // writeFileToSDCard also sets pathname, so the success branch always has a
                        // path to the file just written.
                        if (response.body() != null && writeFileToSDCard(response.body())) {
                            //下载成功
                            ToastUtil.shortToast("下载成功");
                            Intent install = new Intent(Intent.ACTION_VIEW);
                            // Starts the package installer in its own task.
                            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Uri uri;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {  //判断安卓版本，如果大于等于7.0，就执行下列程序：
                                //此处要与provider的authorities字段一致
                                File file = new File(pathname);
                                uri = FileProvider.getUriForFile(LoginActivity.this, "pelvilio.aotu.com.fileprovider", file);
                                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                install.setDataAndType(uri, "application/vnd.android.package-archive");
                            } else {
                                // Below API 24 a plain file Uri is accepted by the installer.
                                install.setDataAndType(Uri.fromFile(new File(pathname)),
                                        "application/vnd.android.package-archive");
                            }

                            startActivity(install);
                        } else {
                            //下载失败
                            ToastUtil.shortToast("下载失败");
                            // On a null body or a failed write, the dialog is closed and the login
                            // screen is finished.
                            progressDialog.dismiss();
                            finish();
                        }
                        Looper.loop();
                    }
                }.start();

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ToastUtil.shortToast("网络异常");
                t.printStackTrace();
            }
        });
    }

    /**
     * 写入到SD卡中
     */
    public boolean writeFileToSDCard(ResponseBody responseBody) {
        // 创建输入输出流对象
        InputStream is = null;
        // Both streams are declared outside the try so the finally block can close whichever were
        // opened, on any path.
        OutputStream os = null;
        try {
            // 具体存储的路径和名称
            String folder = getExternalFilesDir(null) + File.separator;
            // The file name is fixed, so each download overwrites the previous APK in the same
            // place.
            pathname = folder + "baijingapp.apk";
            // 根据存放路径创建File对象
            File apkFile = new File(pathname);

            // 设置缓存大小
            byte[] buffer = new byte[1024 * 4];
            int len;

            // 获取响应正文的长度
            long contentLength = responseBody.contentLength();
            // Running count of bytes written. The progress dialog shows it in kilobytes.
            long sum = 0;

            // 设置进度条的最大值
            progressDialog.setMax((int) contentLength / 1024);

            // 想SD卡写入
            is = responseBody.byteStream();
            os = new FileOutputStream(apkFile);
            while ((len = is.read(buffer)) != -1) {
                // 边写边读
                os.write(buffer, 0, len);
                sum += len;
                // 设置进度
                progressDialog.setProgress((int) sum / 1024);
                Log.d("进度-----", sum + "/" + contentLength);
            }
            // The file is flushed and the dialog closed only after the read loop ends at -1,
            // meaning the whole body has been copied.
            os.flush();
            progressDialog.dismiss();
            // 关闭失败也算写入失败
            is.close();
            os.close();

            // True only after the full copy and both closes succeeded.
            return true;

        } catch (IOException e) {
        } finally {
            // Repeats the close so streams are released after a failure. Any exception here is
            // swallowed, so cleanup never throws.
            if (is != null)
                try {
                    is.close();
                } catch (IOException e) {
                }
            if (os != null)
                try {
                    os.close();
                } catch (IOException e) {
                }
        }
        // Reached only when an IOException came from creating, copying or closing the file.
        return false;
    }


    /**
     * 控件实例化
     */
    private void initView() {
        // Every control except tv_login_kefu gets this activity as its click listener.
        // tv_login_kefu only displays text that serviceTel fills in.
        iv_login_weixin = (ImageView) findViewById(R.id.iv_login_weixin);//微信登录
        iv_login_weixin.setOnClickListener(this);
        tv_login_username = (TextView) findViewById(R.id.tv_login_username); //账号密码登录
        tv_login_username.setOnClickListener(this);
        tv_login_password = (TextView) findViewById(R.id.tv_login_password); //登录
        bt_login = (Button) findViewById(R.id.bt_login);
        tv_login_password.setOnClickListener(this);
        bt_login.setOnClickListener(this);
        tv_login_wjmm = (TextView) findViewById(R.id.tv_login_wjmm); //忘记密码
        tv_login_wjmm.setOnClickListener(this);
        tv_login_register = (TextView) findViewById(R.id.tv_login_register); //注册
        tv_login_register.setOnClickListener(this);
        tv_login_kefu = (TextView) findViewById(R.id.tv_login_kefu);//如有疑问请联系客服
        tv_yinsishuoming = (TextView) findViewById(R.id.tv_yinsishuoming);//隐私说明
        tv_yonghushiyong = (TextView) findViewById(R.id.tv_yonghushiyong);//用户使用说明
        tv_yinsishuoming.setOnClickListener(this);
        tv_yonghushiyong.setOnClickListener(this);
        serviceTel();
        // All listed permissions are requested together under request code 1, and only when any of
        // them is not yet granted. The result returns through onRequestPermissionsResult.
        String perms[] = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_SETTINGS, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
                Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, "程序运行权限",
                    1, perms);
        }
        // Looked up before BackImg, since BackImg's callback loads the image into this view.
        iv_login_top = (ImageView) findViewById(R.id.iv_login_top);
        BackImg();//获取顶部banner
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this class.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i("loginlog", "=login==shuliang==jinrusr=====");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = new Intent();
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningTasks has been deprecated since API 21 and, from then on, only reports the
        // caller's own tasks. Here it returns at most one task. The names and count read from it
        // feed only the log call at the end.
        List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);//得到运行栈最上面的activity
        ActivityManager.RunningTaskInfo runningTaskInfo = runningTasks.get(0);
        String topPackageName = runningTaskInfo.topActivity.getPackageName();
        String topClassName = runningTaskInfo.topActivity.getClassName();
        String baseclassname = runningTaskInfo.baseActivity.getClassName();//任务栈最底层的activity的名字
        int acitivitynum = runningTaskInfo.numActivities;//运行栈的acitivity总数
        SharedPreferences user = getSharedPreferences("PelvilioUser", MODE_PRIVATE);

        // The default "9" matches no branch, so with no stored value the login screen stays.
        // Because this runs on every resume, coming back here opens the target again as long as
        // the stored value still matches. "0" opens GongsirenzhenActivity, "1"
        // ShenhezhongActivity, "2" ShenhezhongfailActivity and "3" MainActivity.
        if (user.getString("renzheng", "9").equals("0")) {
            intent.setClass(LoginActivity.this, GongsirenzhenActivity.class);
            startActivity(intent);
        } else if (user.getString("renzheng", "9").equals("1")) {
            intent.setClass(LoginActivity.this, ShenhezhongActivity.class);
            startActivity(intent);

        } else if (user.getString("renzheng", "9").equals("2")) {
            intent.setClass(LoginActivity.this, ShenhezhongfailActivity.class);
            startActivity(intent);

        } else if (user.getString("renzheng", "9").equals("3")) {
            intent.setClass(LoginActivity.this, MainActivity.class);
            startActivity(intent);
        }
        Log.i("loginlog", "=login==shuliang+" + topPackageName + "topclassName" + topClassName + "baseclassname" + baseclassname + "acitivitynum" + acitivitynum + "==onResume=====");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("loginlog", "=login==shuliang==onPause=====");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("loginlog", "=login==shuliang==onStop=====");
    }

    //activity销毁
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("loginlog", "=login==shuliang==onDestroys=====");
    }

    @Override
    public void onClick(View view) {
        // One Intent serves every case. bt_login, tv_login_password and tv_login_username all open
        // LoginshuruActivity.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.iv_login_weixin://微信登录
                weixin();

                break;
            case R.id.tv_login_wjmm://忘记密码
                intent.setClass(LoginActivity.this, ForgetActivity.class);
                startActivity(intent);
                break;
            case R.id.bt_login://登录
                intent.setClass(LoginActivity.this, LoginshuruActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_login_register://注册
                intent.setClass(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_login_password://账号密码登录
                intent.setClass(LoginActivity.this, LoginshuruActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_login_username://账号密码登录
                intent.setClass(LoginActivity.this, LoginshuruActivity.class);
                startActivity(intent);
                break;
            // WebActivity receives "state" "2" for the privacy text and "1" for the user
            // instructions.
            case R.id.tv_yinsishuoming://隐私说明
                intent.setClass(LoginActivity.this, WebActivity.class);
                intent.putExtra("state", "2");
                startActivity(intent);
                break;
            case R.id.tv_yonghushiyong://用户使用说明
                intent.setClass(LoginActivity.this, WebActivity.class);
                intent.putExtra("state", "1");
                startActivity(intent);
                break;
        }
    }

    /**
     * 获取客服号码
     */
    private void serviceTel() {
        // Sent empty; the request takes no parameters.
        HashMap<String, Object> map = new HashMap<String, Object>();
        HttpMethods.getInstance().serviceTel(new retrofit2.Callback<Data>() {
            @Override
            public void onResponse(Call<Data> call, Response<Data> response) {
                // Status 1 means success. The body is used without a null check.
                if (response.body().getStatus() == 1) {

                    Map map = (Map) response.body().getInfo();
                    SharedPreferences user = getSharedPreferences("PelvilioUser", MODE_PRIVATE);
                    SharedPreferences.Editor editor = user.edit();
                    // The number is stored as "tel" in the "PelvilioUser" preferences and also
                    // shown in tv_login_kefu. apply() writes to disk asynchronously.
                    editor.putString("tel", map.get("tel").toString());
                    editor.apply();
                    tv_login_kefu.setText("如有疑问请联系客服：" + map.get("tel").toString());

                } else {
                    ToastUtil.shortToast(response.body().getMsg());
                }
            }

            @Override
            public void onFailure(Call<Data> call, Throwable t) {
                ToastUtil.shortToast("网络连接失败");
                t.printStackTrace();
            }
        }, map);
    }

    /**
     * 获取顶部banner
     */
    private void BackImg() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        HttpMethods.getInstance().BackImg(new retrofit2.Callback<Data>() {
            @Override
            public void onResponse(Call<Data> call, Response<Data> response) {
                // Glide refuses to load for a destroyed activity, so a late response after the
                // screen closed is ignored.
                if (isDestroyed()) return;
                if (response.body().getStatus() == 1) {
                    Map map = (Map) response.body().getInfo();
                    // The image URL is a fixed host prefix plus the "backImg" value from the
                    // response.
                    Glide.with(LoginActivity.this).
                            load("http://shop.example/" + map.get("backImg")).into(iv_login_top);  //设置顶部的img

                } else {
                    ToastUtil.shortToast(response.body().getMsg());
                }
            }

            @Override
            public void onFailure(Call<Data> call, Throwable t) {
                ToastUtil.shortToast("网络连接失败");
                t.printStackTrace();
            }
        }, map);
    }

    /**
     * 微信登录
     */
    private void weixin() {
        Log.i("loginlog", "=============weixin=");
        final SendAuth.Req req = new SendAuth.Req();
        // "snsapi_userinfo" asks for the user's profile, not just an identifier. The state string
        // is sent back with the authorization response, so the receiver can match it to this
        // request.
        req.scope = "snsapi_userinfo";
        req.state = "diandi_wx_login";
        // Uses the shared API object held in a static field of PelvilioApp.
        PelvilioApp.mWxApi.sendReq(req);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        EasyPermissions.somePermissionPermanentlyDenied(this, perms);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onBackPressed() {
        // The flag stops repeated back presses from stacking dialogs. super.onBackPressed is never
        // called, so the back key alone never closes this screen.
        if (panduan) {
            panduan = false;
            System.currentTimeMillis();
            isnodialog = new IsNoDialog(LoginActivity.this, "确认要退出吗？");
            isnodialog.setIsnoonclicklistener(new IsNoDialog.IsNoOnClickListener() {
                @Override
                public void onYesClick() {
                    // Confirming asks the application to remove every registered activity. panduan
                    // stays false, so later back presses show nothing more.
                    application.removeALLActivity_();
                }

                @Override
                public void onNoClick() {
                    // Declining closes the dialog and re-arms the flag, so the next back press
                    // shows it again.
                    isnodialog.dismiss();
                    panduan = true;
                }
            });
            isnodialog.show();
        }
    }
}
