/*
 * Hosts a three-tab screen with a bottom navigation bar and does the app's startup work. On
 * creation it builds the tab views, shows the home tab, asks for location, Wi-Fi and storage
 * permissions, and requests startup-page settings from the server. Those settings may refresh a
 * cache of startup images in a "pelvilio" folder on external storage. The activity logs in again
 * with stored credentials on creation and on every restart. Tab switches all go through
 * changePage, which tracks the visible fragment by its simple class name to swap nav highlights.
 * Pressing back opens a confirmation dialog instead of leaving directly.
 */
package pelvilio.aotu.com.modulle;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import pelvilio.aotu.com.R;
import pelvilio.aotu.com.PelvilioApp;
import pelvilio.aotu.com.modulle.entity.Data;
import pelvilio.aotu.com.modulle.home.Fragment.HomeFragment;
import pelvilio.aotu.com.modulle.https.HttpMethods;
import pelvilio.aotu.com.modulle.login.LoginActivity;
import pelvilio.aotu.com.modulle.mine.Fragment.MineFragment;
import pelvilio.aotu.com.modulle.soufang.Fragment.SoufangFragment;
import pelvilio.aotu.com.modulle.view.IsDialog;
import pelvilio.aotu.com.modulle.view.IsNoDialog;
import pelvilio.aotu.com.modulle.view.StatusBarUtil;
import pelvilio.aotu.com.utils.PageChangeUtil;
import pelvilio.aotu.com.utils.ResUtils;
import pelvilio.aotu.com.utils.ToastUtil;

/**
 * Serves as the click listener for the three nav containers and receives EasyPermissions results
 * for request code 1.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {


    /**
     * Clickable nav containers; each click is routed through onClick to the matching fragment.
     */
    ConstraintLayout cl_nav_home, cl_nav_soufang, cl_nav_mine;
    ImageView iv_nav_home, iv_nav_soufang, iv_nav_mine;
    TextView tv_nav_home, tv_nav_soufang, tv_nav_mine;
    /**
     * The fragment currently shown in R.id.fl_main, paired with its simple class name below.
     */
    public Fragment nowFragment;
    /**
     * Stays null until the first changePage call; that null makes the first call replace the
     * container instead of switching.
     */
    private String nowFragmentName;
    /**
     * Created once in initView; the same instances are passed to changePage on every later switch.
     */
    public Fragment homefragment, soufangfragment, minefragment;
    /**
     * Kept in fields so the dialog listeners can reach the dialog after show().
     */
    IsNoDialog isnodialog;
    IsDialog isdialog;
    private PelvilioApp application;
    /**
     * True while no exit dialog is open; onBackPressed clears it so repeated presses cannot stack
     * dialogs, and only the dialog's "no" button sets it back.
     */
    boolean panduan = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, ahead of any layout inflation.
        StatusBarUtil.checkDeviceHasNavigationBar(this);
        setContentView(R.layout.activity_main);
        // initView also starts the permission request and the startPage network call, so both
        // begin before login.
        initView();
        if (application == null) {
            //得到Application对象
            application = (PelvilioApp) getApplication();
        }
        // Registers this activity with the application so removeALLActivity_ in the exit dialog
        // can close it.
        application.addActivity_(this);
Log.i("MainTrace","=main==shuliang==" +"jinrus=====");
        // The first login attempt; onRestart repeats it each time the activity comes back from
        // stopped.
        userLogin();
    }



    @Override
    protected void onRestart() {
        super.onRestart();
        // Revalidates stored credentials whenever the activity returns from the background;
        // onResume does not do this.
        userLogin();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        // Reads only the first entry from getRunningTasks(1), used just for the log line below.
        ActivityManager.RunningTaskInfo runningTaskInfo = am.getRunningTasks(1).get(0);
        Log.i("MainTrace","=main==shuliang+"+runningTaskInfo.topActivity.getPackageName()+"topclassName"+runningTaskInfo.topActivity.getClassName()+"baseclassname"+runningTaskInfo.baseActivity.getClassName()+"acitivitynum"+runningTaskInfo.numActivities +"==onResume=====");
    }

    @Override
    protected void onPause() {
        super.onPause();
Log.i("MainTrace","=main==shuliang" +"==onPause=====");
    }

    @Override
    protected void onStop() {
        super.onStop();
Log.i("MainTrace","=main==shuliang" +"==onStop=====");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
Log.i("MainTrace","=main==shuliang" +"==onDestroys=====");
    }
    private void initView() {
        iv_nav_home = (ImageView) findViewById(R.id.iv_nav_home);
        iv_nav_soufang = (ImageView) findViewById(R.id.iv_nav_soufang);
        iv_nav_mine = (ImageView) findViewById(R.id.iv_nav_mine);

        tv_nav_home = (TextView) findViewById(R.id.tv_nav_home);
        tv_nav_soufang = (TextView) findViewById(R.id.tv_nav_soufang);
        tv_nav_mine = (TextView) findViewById(R.id.tv_nav_mine);

        cl_nav_home = (ConstraintLayout) findViewById(R.id.cl_nav_home);
        cl_nav_home.setOnClickListener(this);

        cl_nav_soufang = (ConstraintLayout) findViewById(R.id.cl_nav_soufang);
        cl_nav_soufang.setOnClickListener(this);

        cl_nav_mine = (ConstraintLayout) findViewById(R.id.cl_nav_mine);
        cl_nav_mine.setOnClickListener(this);

        homefragment = new HomeFragment();
        soufangfragment = new SoufangFragment();
        minefragment = new MineFragment();

        ((HomeFragment) homefragment).setOnwoyaosoufang(new HomeFragment.Onwoyaosoufang() {
            @Override
            public void woyaosoufang() {
                changePage(soufangfragment);
            }
        });

        // nowFragmentName is still null here, so this call takes the replace branch and leaves the
        // nav icons as the layout set them.
        changePage(homefragment);


        String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS, Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The request is made only when at least one permission is missing; answers come back
        // through onRequestPermissionsResult with request code 1.
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, "程序运行需要定位", 1, perms);
        }
        // Runs whether or not permissions were granted; any failure in the callback's file steps
        // is caught and printed there.
        startPage();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards the raw result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //把申请权限的回调交由EasyPermissions处理
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

    }

    @Override
    public void onClick(View v) {
        // Maps each nav container id to its fragment; any other id falls through and does nothing.
        switch (v.getId()) {
            case R.id.cl_nav_home:
                changePage(homefragment);
                break;
            case R.id.cl_nav_soufang:
                changePage(soufangfragment);
                break;
            case R.id.cl_nav_mine:
                changePage(minefragment);
                break;
        }
    }

    /**
     * Chooses phone/password login when a username is stored, otherwise WeChat-openid login. In
     * both cases, a status other than 1 clears "renzheng" and shows the server message with a path
     * to LoginActivity. A status of 1 changes nothing here.
     */
    private void userLogin() {
        SharedPreferences sharedPreferences = getSharedPreferences("PelvilioUser", Context.MODE_PRIVATE);
        // getString defaults to "", so both a missing key and an empty username send control to
        // the openid branch.
        if (!sharedPreferences.getString("username", "").equals("")) {
            Map<String, Object> map = new HashMap<>();
            map.put("phone", sharedPreferences.getString("username", ""));
            map.put("password", sharedPreferences.getString("password", ""));
            // equipmentID is sent in both branches; it is sent as "" if it was never stored.
            map.put("equipmentID", sharedPreferences.getString("equipmentID", ""));

            HttpMethods.getInstance().login(new Callback<Data>() {
                                                @Override
                                                public void onResponse(Call<Data> call, Response<Data> response) {
                                                    // Only status 1 counts as success; any other value
                                                    // is treated as a rejected login.
                                                    if (response.body().getStatus() != 1) {
                                                        SharedPreferences sharedPreferences = getSharedPreferences("PelvilioUser", Context.MODE_PRIVATE);
                                                        SharedPreferences.Editor editor = sharedPreferences.edit();
                                                        // "renzheng" is blanked before the dialog appears,
                                                        // so it is already cleared even if the user never
                                                        // confirms.
                                                        editor.putString("renzheng", "");
                                                        editor.apply();
                                                        isdialog = new IsDialog(MainActivity.this, response.body().getMsg());
                                                        isdialog.setIsnoonclicklistener(new IsDialog.IsNoOnClickListener() {
                                                            @Override
                                                            public void onYesClick() {
                                                                // Starts LoginActivity without finishing this
                                                                // activity, so MainActivity stays beneath it in the
                                                                // back stack.
                                                                Intent intent = new Intent();
                                                                intent.setClass(MainActivity.this, LoginActivity.class);
                                                                startActivity(intent);
                                                            }
                                                        });
                                                        isdialog.show();
                                                    }

                                                }

                                                @Override
                                                public void onFailure(Call<Data> call, Throwable t) {
                                                    // A network failure on this branch is only printed;
                                                    // the openid branch below also shows a toast.
                                                    t.printStackTrace();
                                                }
                                            }
                    , map);
        } else {
            // When no username is stored, the saved wxopenid is sent, or "" if none was ever
            // saved.
            Map<String, Object> map = new HashMap<>();
            map.put("wxopenid", sharedPreferences.getString("wxopenid", ""));
            map.put("equipmentID", sharedPreferences.getString("equipmentID", ""));
            HttpMethods.getInstance().weixinlogin(new Callback<Data>() {
                                                      @Override
                                                      public void onResponse(Call<Data> call, Response<Data> response) {
                                                          if (response.body().getStatus() != 1) {
                                                              SharedPreferences sharedPreferences = getSharedPreferences("PelvilioUser", Context.MODE_PRIVATE);
                                                              SharedPreferences.Editor editor = sharedPreferences.edit();
                                                              editor.putString("renzheng", "");
                                                              editor.apply();
                                                              isdialog = new IsDialog(MainActivity.this, response.body().getMsg());
                                                              isdialog.setIsnoonclicklistener(new IsDialog.IsNoOnClickListener() {
                                                                  @Override
                                                                  public void onYesClick() {
                                                                      Intent intent = new Intent();
                                                                      intent.setClass(MainActivity.this, LoginActivity.class);
                                                                      startActivity(intent);
                                                                  }
                                                              });
                                                              isdialog.show();
                                                          }

                                                      }

                                                      @Override
                                                      public void onFailure(Call<Data> call, Throwable t) {
                                                          // Tells the user the connection failed; the stored
                                                          // login state is not changed.
                                                          ToastUtil.shortToast("网络连接失败");
                                                          t.printStackTrace();
                                                      }
                                                  }
                    , map);
        }

    }

    /**
     * Fetches startup-page settings with an empty parameter map. On status 1 it saves is_visible.
     * If that is "1" and the cache is stale or empty, it clears the folder, records the new
     * version and downloads every image in startImgs.
     */
    private void startPage() {
        HashMap<String, Object> map = new HashMap<>();
        HttpMethods.getInstance().startPage(new Callback<Data>() {
                                                @Override
                                                public void onResponse(Call<Data> call, Response<Data> response) {
                                                    if (response.body().getStatus() == 1) {

                                                        // The info payload is read as a map; the code
                                                        // expects the keys is_visible, version and
                                                        // startImgs.
                                                        Map<String, Object> response_info = (Map) response.body().getInfo();
                                                        SharedPreferences sharedPreferences = getSharedPreferences("PelvilioUser", Context.MODE_PRIVATE);

                                                        android.content.SharedPreferences.Editor editor = sharedPreferences.edit();
                                                        // apply() updates the in-memory preferences at once,
                                                        // so the read of is_visible a few lines below
                                                        // already sees this value.
                                                        editor.putString("is_visible", response_info.get("is_visible").toString());
                                                        editor.apply();
                                                        try {
                                                            // Taken before any delete; it is null when the
                                                            // folder does not exist and empty when the folder
                                                            // holds no files.
                                                            List<String> savedNames=getFilesAllName();
                                                            if (sharedPreferences.getString("is_visible", "").equals("1")) {
                                                                // Example: stored version "3" and server version "4"
                                                                // trigger a refresh. Equal versions with an empty or
                                                                // missing folder also trigger one. Equal versions
                                                                // with files present skip the download.
                                                                if(!sharedPreferences.getString("qidongyeversion", "").equals(response_info.get("version").toString())||savedNames==null||savedNames.size()<1){
                                                                    delete();
                                                                    // The version is recorded before the downloads
                                                                    // finish; after that, only an empty folder triggers
                                                                    // another refresh.
                                                                    editor.putString("qidongyeversion", response_info.get("version").toString());
                                                                    editor.apply();
                                                                    List<String> tupianList = (List<String>) response_info.get("startImgs");
                                                                    for (int i = 0; i < tupianList.size(); i++) {
                                                                        // Copied to a final local so the Glide target below
                                                                        // can use it when the image arrives.
                                                                        final String tupian = tupianList.get(i);
                                                                        // Each entry is a path relative to the server's base
                                                                        // address; each load completes on its own, in no set
                                                                        // order.
                                                                        Glide.with(MainActivity.this).load("http://app-server.example/" + tupian)
                                                                                .into(new SimpleTarget<Drawable>() {
                                                                                    @Override
                                                                                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                                                                        // The file name is the last path segment, so
                                                                                        // "img/start/a.png" is saved as "a.png"; two entries
                                                                                        // with the same last segment overwrite each other.
                                                                                        String[] names = tupian.split("/");
                                                                                        try {
                                                                                            // A failure while saving one image is caught here
                                                                                            // and does not stop the other downloads.
                                                                                            saveFileToSD(names[names.length - 1], resource);
                                                                                        } catch (Exception e) {
                                                                                            e.printStackTrace();
                                                                                        }
                                                                                    } });
                                                                    }
                                                                }
                                                            }
                                                        } catch (Exception e) {
                                                            // Catches failures from the folder listing, delete()
                                                            // or map reads, so a bad payload only prints a stack
                                                            // trace.
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onFailure(Call<Data> call, Throwable t) {
                                                    t.printStackTrace();
                                                }
                                            }
                , map);

    }
    /**
     * Deletes each direct entry of the pelvilio folder. listFiles returns null when the folder is
     * missing or is not a directory; the method then logs and returns. File.delete does not remove
     * a non-empty subdirectory.
     */
    public void delete() throws Exception {
        String sdcardDir = Environment.getExternalStorageDirectory().getCanonicalPath() + "/pelvilio";
        File file = new File(sdcardDir);
        File[] files = file.listFiles();
        if (files == null) {
            Log.e("error", "空目录");
            return;
        }

        for (int i = 0; i < files.length; i++) {
            files[i].delete();
        }

    }
    /**
     * Returns the plain names of the folder's entries. It returns null when the folder is missing
     * and an empty list when the folder is empty; startPage treats both as a reason to refresh.
     */
    public List<String> getFilesAllName() throws Exception {
        String sdcardDir = Environment.getExternalStorageDirectory().getCanonicalPath() + "/pelvilio";

        File file = new File(sdcardDir);
        File[] files = file.listFiles();
        if (files == null) {
            Log.e("error", "空目录");
            return null;
        }
        List<String> names = new ArrayList<>();
        for (int i = 0; i < files.length; i++) {
            names.add(files[i].getName());
        }
        return names;
    }

    /**
     * Converts the drawable to PNG bytes and writes them to the pelvilio folder under the given
     * name. A drawable that is not a BitmapDrawable throws at the cast, and the caller catches it.
     */
    public void saveFileToSD(String filename, Drawable drawable) throws Exception {
        Log.i("MainTrace","====图片已成功保存到=22="+"jinry");
        Log.i("MainTrace","====图片已成功保存到=22="+filename);
        Bitmap bmp = ((BitmapDrawable)drawable).getBitmap();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect; the bytes are PNG data whatever
        // extension the file name has.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        byte[] buffer = output.toByteArray();

        // 如果手机已插入sd卡
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String filePath = Environment.getExternalStorageDirectory().getCanonicalPath() + "/pelvilio";
            File dir1 = new File(filePath);
            // Creates the folder on the first save, or after it has been removed.
            if (!dir1.exists()) {
                dir1.mkdirs();
            }
            // Opening the stream creates the file or truncates an existing file of the same name.
            FileOutputStream fout = new FileOutputStream(filePath + "/" + filename);
            fout.write(buffer);
            fout.close();
            Log.i("MainTrace","====图片已成功保存到=="+filePath);
        }
    }


    /**
     * Shows a fragment and updates the nav highlight. The fragment is identified by its simple
     * class name, for example "pelvilio.aotu.com.modulle.home.Fragment.HomeFragment" becomes
     * "HomeFragment". Asking for the tab already shown does nothing.
     */
    public void changePage(Fragment fragment) {
        String fullName = fragment.getClass().getName();
        String fragmentName = fullName.substring(fullName.lastIndexOf('.') + 1);
        // The first call only replaces the container contents and leaves the nav highlight
        // untouched.
        if (nowFragmentName == null) {
            PageChangeUtil.ReplaceFragment(this, R.id.fl_main, fragment);
            nowFragment = fragment;
nowFragmentName = fragmentName;
        } else if (!nowFragmentName.equals(fragmentName)) {
            // Resets the outgoing tab to its _n icon and mainn color; names other than the three
            // tabs hit default and change nothing.
            switch (nowFragmentName) {
                case "HomeFragment":
                    iv_nav_home.setBackgroundResource(R.mipmap.home_n);
                    tv_nav_home.setTextColor(ResUtils.getColor(R.color.mainn));
                    break;
                case "SoufangFragment":
                    iv_nav_soufang.setBackgroundResource(R.mipmap.soufang_n);
                    tv_nav_soufang.setTextColor(ResUtils.getColor(R.color.mainn));
                    break;
                case "MineFragment":
                    iv_nav_mine.setBackgroundResource(R.mipmap.mine_n);
                    tv_nav_mine.setTextColor(ResUtils.getColor(R.color.mainn));
                    break;
                default:
                    break;
            }
            // Marks the incoming tab with its _y icon and maincs color.
            switch (fragmentName) {
                case "HomeFragment":
                    iv_nav_home.setBackgroundResource(R.mipmap.home_y);
                    tv_nav_home.setTextColor(ResUtils.getColor(R.color.maincs));
                    break;
                case "SoufangFragment":
                    iv_nav_soufang.setBackgroundResource(R.mipmap.soufang_y);
                    tv_nav_soufang.setTextColor(ResUtils.getColor(R.color.maincs));
                    break;
                case "MineFragment":
                    iv_nav_mine.setBackgroundResource(R.mipmap.mine_y);
                    tv_nav_mine.setTextColor(ResUtils.getColor(R.color.maincs));
                    break;
                default:
                    break;

            }
            // Must run before nowFragment is reassigned, because the switch needs the outgoing
            // fragment.
            PageChangeUtil.switchFragment(this, nowFragment, fragment, R.id.fl_main);
            nowFragment = fragment;
            nowFragmentName = fragmentName;

        }
    }

    /**
     * super is not called, so back never closes the activity directly; leaving only happens
     * through the dialog's yes button.
     */
    @Override
    public void onBackPressed() {
        if (panduan) {
            panduan = false;
            System.currentTimeMillis();
            isnodialog = new IsNoDialog(this, "确认要退出吗？");
            isnodialog.setIsnoonclicklistener(new IsNoDialog.IsNoOnClickListener() {
                @Override
                public void onYesClick() {
                    // Closes every activity registered with the application, including this one.
                    application.removeALLActivity_();
                }

                @Override
                public void onNoClick() {
                    isnodialog.dismiss();
                    // Re-arms back handling so the next press opens a new dialog.
                    panduan = true;
                }
            });
isnodialog.show();
        }
    }



    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {


    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a permanent denial opens the settings dialog; an ordinary denial does nothing and
        // the screen keeps working.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setTitle("权限申请")
                    .setRationale("应用程序运行缺少必要的权限，请前往设置页面打开")
                    .setPositiveButton("去设置")
                    .setNegativeButton("取消")
                    .build()
                    .show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only passes the result to the superclass; this activity does not handle any request code
        // itself.
        super.onActivityResult(requestCode, resultCode, data);
    }


}
