/*
 * Settings screen that shows the stored phone number, the app version name and the cache size, and
 * offers logout, cache clearing and an update check. Logout blanks the stored user id and
 * "renzheng" values, then opens LoginActivity. The update check calls HttpMethods.getVersion and
 * compares the server's version code with the installed one. When the server's code is newer, a
 * BanbenDialog opens, and confirming it hands the download to the DownloadManager library through
 * xiazai. A second path, download with writeFileToSDCard, streams the APK body itself, stores the
 * file location in pathname and then launches the package installer, so the write must finish
 * before the install intent is built.
 */
package pelvilio.aotu.com.modulle.mine.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.azhon.appupdate.manager.DownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import pelvilio.aotu.com.R;
import pelvilio.aotu.com.PelvilioApp;
import pelvilio.aotu.com.modulle.entity.Data;
import pelvilio.aotu.com.modulle.https.HttpMethods;
import pelvilio.aotu.com.modulle.login.LoginActivity;
import pelvilio.aotu.com.modulle.view.BanbenDialog;
import pelvilio.aotu.com.modulle.view.CacheUtil;
import pelvilio.aotu.com.modulle.view.StatusBarUtil;
import pelvilio.aotu.com.utils.ToastUtil;
import pelvilio.aotu.com.utils.VersionUtil;

public class ShezhiActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private TextView tvTitle;
    TextView tv_shezhi_banben;
    //退出
    Button bt_shezhi_tuichu;
    TextView tv_shezhi_phone;

    //清除缓存
    ConstraintLayout cl_shezhi_qingchuhuancun;

    TextView tv_shezhi_huanchun;

    //版本更新
    ConstraintLayout cl_shezhi_banbengengxin;

    /**
     * Absolute path of the saved APK. It is set by writeFileToSDCard and then read by download
     * when it builds the install intent.
     */
    String pathname;

    /**
     * Driven by writeFileToSDCard, which sets its maximum and progress in kilobytes and dismisses
     * it when the copy ends; download dismisses it when the write fails.
     */
    ProgressDialog progressDialog;

    /**
     * The application object, cast once in onCreate so this activity can register itself through
     * addActivity_.
     */
    private PelvilioApp application;

    BanbenDialog banbenDialog;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtil.setStatusBar(this, true, false);
        setContentView(R.layout.activity_shezhi);

        if (application == null) {
            application = (PelvilioApp) getApplication();
        }

        application.addActivity_(this);

        initView();
    }

    /**
     * 监听返回按钮
     * @param item
     * @return
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every menu item, so all selections count as handled, but only the home
        // arrow acts.
        return true;
    }

    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tvTitle = findViewById(R.id.tvTitle);
        cl_shezhi_qingchuhuancun = findViewById(R.id.cl_shezhi_qingchuhuancun);

        tvTitle.setText("设置");
        setSupportActionBar(toolbar);
        // Clearing the action bar title leaves tvTitle's text as the only visible heading.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");


        tv_shezhi_phone= findViewById(R.id.tv_shezhi_phone);
        // Declared final because the logout listener below captures it. The same "PelvilioUser"
        // file supplies userid in ShoucangActivity.
        final SharedPreferences sp = getSharedPreferences("PelvilioUser", Context.MODE_PRIVATE);
        // Shows an empty string when no phone number has been stored.
        String tel= sp.getString("tel","");
        tv_shezhi_phone.setText(tel);
        //退出
        bt_shezhi_tuichu = findViewById(R.id.bt_shezhi_tuichu);
        tv_shezhi_banben= findViewById(R.id.tv_shezhi_banben);
        bt_shezhi_tuichu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //退出登录
                SharedPreferences.Editor editor =sp.edit();
                // Logout overwrites userid and renzheng with empty strings rather than removing
                // the keys, so readers that default to "" see the same value either way.
                editor.putString("userid","");
                editor.putString("renzheng","");
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so LoginActivity already reads the blanked values.
                editor.apply();

                Intent intent=new Intent();
                intent.setClass(ShezhiActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        });

        tv_shezhi_huanchun = findViewById(R.id.tv_shezhi_huanchun);
        // If the size cannot be computed, the exception is swallowed and the label keeps the text
        // from the layout.
        try
        {
            tv_shezhi_huanchun.setText(CacheUtil.getTotalCacheSize(ShezhiActivity.this));
        }catch (Exception e)
        {

        }

        //清除缓存
        cl_shezhi_qingchuhuancun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    CacheUtil.clearAllCache(ShezhiActivity.this);
                    // The size is read again after clearing so the label shows what remains. An
                    // exception from either call produces the failure toast instead.
                    tv_shezhi_huanchun.setText(CacheUtil.getTotalCacheSize(ShezhiActivity.this));
                    ToastUtil.shortToast("清除成功");
                }
                catch (Exception e)
                {
                    ToastUtil.shortToast("清除失败");
                }
            }
        });

        cl_shezhi_banbengengxin = findViewById(R.id.cl_shezhi_banbengengxin);

        cl_shezhi_banbengengxin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                update();
            }
        });

        tv_shezhi_banben.setText(VersionUtil.getVersionName(this));
    }

    private void update()
    {
        // The request carries type = 2 in the parameter map passed to getVersion.
        Map<String,Object> map=new HashMap<>();
        map.put("type",2);
        HttpMethods.getInstance().getVersion(new Callback<Data<Map<String,Object>>>() {
            @Override
            public void onResponse(Call<Data<Map<String,Object>>> call, Response<Data<Map<String,Object>>> response) {
                // Assumes the response has a body. A null info ends the callback without any
                // toast.
                Map<String,Object> info=response.body().getInfo();
                if(info!=null)
                {
                    // The server "version" is parsed from its string form and compared with the
                    // local version code. For example, 12 against an installed 11 opens the
                    // dialog, while 11 against 11 shows the up-to-date toast.
                    if(Integer.parseInt(info.get("version").toString())>VersionUtil.getVersionCode(ShezhiActivity.this))
                    {
                        banbenDialog=new BanbenDialog(ShezhiActivity.this,info.get("versionNo").toString());
                        banbenDialog.setIsnoonclicklistener(new BanbenDialog.IsNoOnClickListener() {
                            @Override
                            public void onYesClick() {
                                // Confirming starts the library download first and then closes the
                                // dialog.
                                xiazai();
                                banbenDialog.dismiss();
                            }

                            @Override
                            public void onNOClick() {
                                banbenDialog.dismiss();
                            }
                        });

                        banbenDialog.show();
                    }
                    else
                    {
                        ToastUtil.shortToast("已是最新版本");
                    }
                }

            }

            @Override
            public void onFailure(Call<Data<Map<String,Object>>> call, Throwable t) {
                ToastUtil.shortToast("请求失败");

                t.printStackTrace();
            }
        },map);
    }

    /**
     * 下载apk
     */
    public void download()
    {

        Log.i("appdev","xxx======");
        HttpMethods.getInstance().download(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                Log.i("appdev","xxx===444===");

                // The body is read on a new thread because the stream copy is blocking I/O.
                // Looper.prepare lets this thread show toasts, and Looper.loop at the end keeps it
                // running its message queue.
                new Thread()
                {
                    @Override
                    public void run() {
                        Looper.prepare();
                        if (response.body()!= null && writeFileToSDCard(response.body()))
                        {
                            ToastUtil.shortToast("下载成功");

                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // NEW_TASK is set so the installer activity starts in its own task.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Uri uri;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                File file = new File(pathname);
                                uri = FileProvider.getUriForFile(ShezhiActivity.this,"pelvilio.aotu.com.fileprovider", file);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                            } else {
                                uri = Uri.fromFile(new File(pathname));
                                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                            }
                            startActivity(intent);
                        }
                        else
                        {
                            ToastUtil.shortToast("下载失败");
                            progressDialog.dismiss();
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
     * Download with a fixed APK name and URL. The DownloadManager library performs the download
     * and shows its notification with the given small icon.
     */
    public void xiazai()
    {
        DownloadManager.getInstance(this)
                .setApkName("anzhuo.apk")
                .setApkUrl("https://app-host.example/Public/Uploads/app/anzhuo.apk")
                .setSmallIcon(R.mipmap.maocaowu)
                .download();
    }

    /**
     * Copies the body into the app-specific external files directory in 4096-byte chunks. It
     * returns true only when the whole stream has been written and flushed; any IOException yields
     * false.
     */
    public boolean writeFileToSDCard(ResponseBody response) {

        try {
            InputStream is = null;
            byte[] buf = new byte[4096];
            int len = 0;
            FileOutputStream fos = null;
            Log.i("进度-----","=====jinlai");

            try {
                //保存路径
                pathname = getExternalFilesDir(null) + File.separator + "anzhuo.apk";
                Log.i("进度-----","=="+pathname);
                File file = new File(pathname);
                long total = response.contentLength();

                // The cast happens before the division. For example, 5,242,880 bytes gives a
                // maximum of 5120, and an unknown length of -1 gives 0.
                progressDialog.setMax((int)total/1024);
                long sum = 0;
                is = response.byteStream();
                fos = new FileOutputStream(file);
                while ((len = is.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                    sum+=len;
                    // Progress is also in kilobytes. For example, after three full chunks sum is
                    // 12288, so progress is 12.
                    progressDialog.setProgress((int)sum/1024);

                    Log.d("进度-----", sum + "/" + total);
                }
                fos.flush();
                progressDialog.dismiss();
                return true;
            } catch (IOException e) {
            } finally {
                // Both streams are closed in finally. A close that throws is caught by the outer
                // handler, so the method returns false even after a complete copy.
                if (is != null)
                    is.close();
                if (fos != null)
                    fos.close();
            }
        } catch (IOException e) {
        }
        return false;
    }
}
