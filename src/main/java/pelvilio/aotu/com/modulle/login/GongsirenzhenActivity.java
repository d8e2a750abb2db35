/*
 * Collects verification details for either a company or a personal account and submits them to the
 * server. Two tab titles switch between two input panels and set `panduan`, which picks the
 * validation and request path when the submit button is tapped. Each path checks its required
 * fields, builds a parameter map and passes it with a Retrofit callback to
 * `HttpMethods.authenticationRequest`. On status 1 a dialog shows the server message, and
 * confirming it opens `ShenhezhongActivity`; any other status, or a failed call, only shows a
 * toast.
 */
package pelvilio.aotu.com.modulle.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import pelvilio.aotu.com.R;
import pelvilio.aotu.com.PelvilioApp;
import pelvilio.aotu.com.modulle.entity.Data;
import pelvilio.aotu.com.modulle.https.HttpMethods;
import pelvilio.aotu.com.modulle.view.IsDialog;
import pelvilio.aotu.com.modulle.view.StatusBarUtil;
import pelvilio.aotu.com.utils.ToastUtil;

/**
 * One `onClick` serves the two tab titles and the submit button, telling them apart by view id.
 */
public class GongsirenzhenActivity extends AppCompatActivity implements View.OnClickListener{
    private Toolbar toolbar;
    private TextView tvTitle;
    private TextView tv_renzheng_shangjiatile;
    private TextView tv_renzheng_gerentile;
    /**
     * Fetched lazily in `onCreate`, so it is only set once per instance.
     */
    private PelvilioApp application;
    View vi_renzheng_shangjia;
    View vi_renzheng_geren;
    EditText et_renzheng_nsrsbh;
    EditText et_renzheng_gongsiaddress;
    EditText et_renzheng_phone;
    EditText et_gerenrenzheng_lianxiphone;
    EditText et_shangjianname;
    EditText et_gongsirenzheng_name;
    EditText et_gerenrenzheng_lianxiname;
    Button  bt_renzheng;
    ConstraintLayout cl_renzheng_gongsi;
    ConstraintLayout cl_renzheng_geren;
    // Selected tab and authtype sent to the server: 1 = personal, 2 = company
    int panduan=2;
    /**
     * Read from the "PelvilioUser" preferences in `initView` and sent unchanged as `userId` in
     * both request types.
     */
    String   userid;
    /**
     * Replaced by a new dialog on every successful response, so it points only at the most recent
     * one.
     */
    IsDialog isdialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBar(this, true, false);
        setContentView(R.layout.activity_gongsirenzhen);
        if (application == null) {
            application = (PelvilioApp)getApplication();
        }
        // Hands this activity to `PelvilioApp.addActivity_` before any view setup.
        application.addActivity_(this);
        // Must follow `setContentView`, because `initView` looks up every widget with
        // `findViewById` in that layout.
        initView();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow exists because `initView` enables it; returning true for every item marks
        // all menu selections as handled, not just home.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }
    private void initView() {
        SharedPreferences sp = getSharedPreferences("PelvilioUser", MODE_PRIVATE);
        userid=sp.getString("userid","");
        Log.i("liming",userid+"======");

        toolbar = findViewById(R.id.toolbar);
        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText("认证");
        // The toolbar has to be installed as the action bar first, or the `getSupportActionBar`
        // calls below would have nothing to configure.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // An empty action-bar title leaves `tvTitle` as the only visible heading.
        getSupportActionBar().setTitle("");
        tv_renzheng_shangjiatile=(TextView)findViewById(R.id.tv_renzheng_shangjiatile);
        tv_renzheng_shangjiatile.setOnClickListener(this);
        tv_renzheng_gerentile=(TextView)findViewById(R.id.tv_renzheng_gerentile);
        tv_renzheng_gerentile.setOnClickListener(this);
        vi_renzheng_shangjia=findViewById(R.id.vi_renzheng_shangjia);
        vi_renzheng_geren=findViewById(R.id.vi_renzheng_geren);
        cl_renzheng_gongsi=(ConstraintLayout)findViewById(R.id.cl_renzheng_gongsi);
        cl_renzheng_geren=(ConstraintLayout)findViewById(R.id.cl_renzheng_geren);
        et_shangjianname=(EditText)findViewById(R.id.et_shangjianname);
        et_gongsirenzheng_name=(EditText)findViewById(R.id.et_gongsirenzheng_name);
        et_renzheng_phone=(EditText)findViewById(R.id.et_renzheng_phone);
        et_renzheng_gongsiaddress=(EditText)findViewById(R.id.et_renzheng_gongsiaddress);
        et_renzheng_nsrsbh=(EditText)findViewById(R.id.et_renzheng_nsrsbh);
        et_gerenrenzheng_lianxiname=(EditText)findViewById(R.id.et_gerenrenzheng_lianxiname);
        et_gerenrenzheng_lianxiphone=(EditText)findViewById(R.id.et_gerenrenzheng_lianxiphone);
        bt_renzheng=(Button)findViewById(R.id.bt_renzheng);
        bt_renzheng.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case  R.id.tv_renzheng_shangjiatile:
                vi_renzheng_shangjia.setVisibility(View.VISIBLE);
                vi_renzheng_geren.setVisibility(View.GONE);
                cl_renzheng_gongsi.setVisibility(View.VISIBLE);
                cl_renzheng_geren.setVisibility(View.GONE);
                tv_renzheng_shangjiatile.setTextColor(Color.parseColor("#FF9F00"));
                tv_renzheng_gerentile.setTextColor(Color.parseColor("#666666"));
                // The indicator, panel and orange text colour all move together with this value,
                // so the visible tab and the submitted `authtype` stay in step.
                panduan=2;
                break;
            case  R.id.tv_renzheng_gerentile:
                panduan=1;
                vi_renzheng_shangjia.setVisibility(View.GONE);
                vi_renzheng_geren.setVisibility(View.VISIBLE);
                cl_renzheng_gongsi.setVisibility(View.GONE);
                cl_renzheng_geren.setVisibility(View.VISIBLE);
                tv_renzheng_shangjiatile.setTextColor(Color.parseColor("#666666"));
                tv_renzheng_gerentile.setTextColor(Color.parseColor("#FF9F00"));
                break;
            case R.id.bt_renzheng:
                // Until the personal tab is tapped, `panduan` keeps its initial 2, so a first
                // submit takes the company path.
                if (panduan ==2){
                authenticationRequestgongsi();
                }else {
                    authenticationRequestgeren();
                }
                break;
        }
    }

    /**
     * Requires a contact name and phone, then sends four keys: `authtype`, `userId`, `username`
     * and `userPhone`.
     */
    private void authenticationRequestgeren() {
        // The check is on raw length, so a name of two spaces (length 2) passes while only a truly
        // empty field is rejected.
        if (et_gerenrenzheng_lianxiname.getText().toString().length()<1){
            ToastUtil.shortToast("联系人姓名不能为空");
            return;
        }
        if (et_gerenrenzheng_lianxiphone.getText().toString().length()<1){
            ToastUtil.shortToast("联系人电话不能为空");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        // Reached only from the else branch of `onClick`, and `panduan` is only ever set to 1 or
        // 2, so this sends 1.
        map.put("authtype",panduan);
        map.put("userId",userid);
        map.put("username",et_gerenrenzheng_lianxiname.getText().toString());
        map.put("userPhone",et_gerenrenzheng_lianxiphone.getText().toString());
        HttpMethods.getInstance().authenticationRequest(new Callback<Data>() {
            @Override
            public void onResponse(Call<Data> call, Response<Data> response) {
                // Status 1 is treated as accepted; for any other status the server's message is
                // shown as a toast and nothing else changes.
                if (response.body().getStatus()==1){
                    isdialog = new IsDialog(GongsirenzhenActivity.this,response.body().getMsg());
                    // Confirming the dialog starts `ShenhezhongActivity` without finishing this
                    // one, so Back returns to this form.
                    isdialog.setIsnoonclicklistener(new IsDialog.IsNoOnClickListener() {
                        @Override
                        public void onYesClick() {
                            Intent intent = new Intent();
                            intent.setClass(GongsirenzhenActivity.this, ShenhezhongActivity.class);
                            startActivity(intent);
                        }
                    });
                    isdialog.show();
                }else {
                    ToastUtil.shortToast(response.body().getMsg());
                }
            }
            @Override
            public void onFailure(Call<Data> call, Throwable t) {
                // Retrofit calls onFailure when no response arrives; HttpMethods sends an HTTP error
                // status, which has no body, here too.
                ToastUtil.shortToast("网络连接失败");
                t.printStackTrace();
            }
        }, map);
    }
    /**
     * Requires merchant name, contact name, phone and address in that order, stopping at the first
     * empty one with its own toast.
     */
    private void authenticationRequestgongsi() {
        if (et_shangjianname.getText().toString().length()<1){
            ToastUtil.shortToast("商家名称不能为空");
            return;
        }
        if (et_gongsirenzheng_name.getText().toString().length()<1){
            ToastUtil.shortToast("姓名不能为空");
            return;
        }
        if (et_renzheng_phone.getText().toString().length()<1){
            ToastUtil.shortToast("联系人电话不能为空");
            return;
        }
        if (et_renzheng_gongsiaddress.getText().toString().length()<1){
            ToastUtil.shortToast("公司地址不能为空");
            return;
        }
        // `authtype` is 2 here, because this path runs only when `panduan` equals 2.
        Map<String, Object> map = new HashMap<>();
        map.put("authtype",panduan);
        map.put("userId",userid);
        map.put("companyname",et_shangjianname.getText().toString());
        map.put("companyaddress",et_renzheng_gongsiaddress.getText().toString());
        map.put("username",et_gongsirenzheng_name.getText().toString());
        // The tax number has no emptiness check, so it is sent even when blank, unlike the other
        // four fields.
        map.put("tax_no",et_renzheng_nsrsbh.getText().toString());
        map.put("userPhone",et_renzheng_phone.getText().toString());
        // The callback matches the personal path: status 1 shows the confirmation dialog, anything
        // else toasts the server message.
        HttpMethods.getInstance().authenticationRequest(new Callback<Data>() {
            @Override
            public void onResponse(Call<Data> call, Response<Data> response) {
                if (response.body().getStatus()==1){
                    isdialog = new IsDialog(GongsirenzhenActivity.this,response.body().getMsg());
                    isdialog.setIsnoonclicklistener(new IsDialog.IsNoOnClickListener() {
                        @Override
                        public void onYesClick() {
                            Intent intent = new Intent();
                            intent.setClass(GongsirenzhenActivity.this, ShenhezhongActivity.class);
                            startActivity(intent);
                        }
                    });
                    isdialog.show();
                }else {
                    ToastUtil.shortToast(response.body().getMsg());
                }
            }
            @Override
            public void onFailure(Call<Data> call, Throwable t) {
                // Shows one generic network-failure toast regardless of the cause, and prints the
                // stack trace for the log.
                ToastUtil.shortToast("网络连接失败");
                t.printStackTrace();
            }
        }, map);
    }
}
