/*
 * Shows the signed-in user's profile and lets them replace the avatar with a camera photo or a
 * gallery pick. On creation it reads the stored user id, wires the views, and requests the
 * profile, filling the avatar and text fields from the returned map. Tapping the avatar opens a
 * bottom pop-up whose two choices start the camera or gallery flow. Each flow previews the image
 * and stores the chosen file in a shared field. The save button uploads that file with the user id
 * and closes the screen on status 1, or closes at once if no file was chosen.
 */
package pelvilio.aotu.com.modulle.mine.Activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.anlia.photofactory.factory.PhotoFactory;
import com.anlia.photofactory.result.ResultData;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import pelvilio.aotu.com.R;
import pelvilio.aotu.com.PelvilioApp;
import pelvilio.aotu.com.modulle.entity.Data;
import pelvilio.aotu.com.modulle.https.HttpMethods;
import pelvilio.aotu.com.modulle.view.PopupWindowpaizhao;
import pelvilio.aotu.com.modulle.view.StatusBarUtil;

public class GerenxinxiActivity extends AppCompatActivity {
    private PelvilioApp application;
    Toolbar toolbar;
    TextView tvTitle;
    RoundedImageView riv_gexinxixi_touxiang;
    TextView tv_gerenxinxi_gongsinamex;
    TextView tv_gerenxinxi_xingmingx;
    TextView tv_gerenxinxi_shoujiphonex;
    TextView et_xiugai_shoujiphone;
    Button bt_gerexinxi;
    TextView tv_gerenxinxi_weixinnamex;
    TextView tv_gerenxinxi_weixinbangdingx;
    /**
     * Read from preferences in initView, or an empty string when none is stored, and sent with
     * both the profile request and the avatar upload.
     */
    String userid;
    RequestOptions requestOptions;
    private PopupWindow window;
    PhotoFactory photoFactory;
    PopupWindowpaizhao popupWindowpaizhao;
    /**
     * Anchor view for the photo pop-up, which is shown relative to it.
     */
    View parent;
    /**
     * Stays null until a camera or gallery pick resolves to a path; changePhoto uses null to
     * choose between uploading and just closing.
     */
    File file=null;
    private WindowManager.LayoutParams lp;
    private Window whole;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBar(this,true,false);
        if (application == null) {
            application = (PelvilioApp) getApplication();
        }
        application.addActivity_(this);
        setContentView(R.layout.activity_gerenxinxi);
        initView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Returns true for every item, so any menu selection is reported as handled, not just the
        // home arrow.
        return true;
    }
    private void initView() {
        // The root of the inflated layout, taken as the first child of the content frame, so it
        // only exists once setContentView has run, as onCreate ensures.
        parent = ((ViewGroup)this.findViewById(android.R.id.content)).getChildAt(0);
        popupWindowpaizhao=new PopupWindowpaizhao(this);
        toolbar= (Toolbar) findViewById(R.id.toolbar);
        tvTitle= (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("个人信息");
        // setSupportActionBar must come before getSupportActionBar, which otherwise has no bar to
        // return; the bar title is blanked so only tvTitle shows a heading.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        SharedPreferences sharedPreferences = getSharedPreferences("PelvilioUser",
                Activity.MODE_PRIVATE); //实例化SharedPreferences对象
        userid= sharedPreferences.getString("userid","");
        requestOptions = new RequestOptions();
        requestOptions.placeholder(R.mipmap.fangyuankong);          //图片加载出来前，显示的图片
        requestOptions.error(R.mipmap.fangyuankong);
        riv_gexinxixi_touxiang= (RoundedImageView) findViewById(R.id.riv_gexinxixi_touxiang);
        tv_gerenxinxi_gongsinamex= (TextView) findViewById(R.id.tv_gerenxinxi_gongsinamex);
        tv_gerenxinxi_xingmingx= (TextView) findViewById(R.id.tv_gerenxinxi_xingmingx);
        tv_gerenxinxi_shoujiphonex= (TextView) findViewById(R.id.tv_gerenxinxi_shoujiphonex);
        tv_gerenxinxi_weixinnamex= (TextView) findViewById(R.id.tv_gerenxinxi_weixinnamex);
        tv_gerenxinxi_weixinbangdingx= (TextView) findViewById(R.id.tv_gerenxinxi_weixinbangdingx);
        // One PhotoFactory tied to this activity serves both the camera and the gallery flow.
        photoFactory=new PhotoFactory(GerenxinxiActivity.this);
        riv_gexinxixi_touxiang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindowpaizhao.showAtLocation(parent,
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        // Each choice starts its picker and then dismisses the pop-up straight away, without
        // waiting for the picker's result.
        popupWindowpaizhao.setOnxuanze(new PopupWindowpaizhao.Onxuanze() {
            @Override
            public void paizhao() {
                // 拍照
                GerenxinxiActivity.this.paizhao();
                popupWindowpaizhao.dismiss();
            }

            @Override
            public void xiangxie() {
                // 相册选择（Gallery）
                xiangce();
                popupWindowpaizhao.dismiss();
            }
        });
        bt_gerexinxi= (Button) findViewById(R.id.bt_gerexinxi);
        bt_gerexinxi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               changePhoto();
            }
        });
        // Called last, after every view it writes into has been looked up.
        userInfo();
    }

    //拍照
    private void paizhao(){
        // On success the preview is replaced and the file path is read from the MediaStore DATA
        // column; with no cursor or no path there, the earlier file stays. On cancel or error, the
        // earlier preview and file stay unchanged.
        photoFactory.FromCamera().StartForResult(new PhotoFactory.OnResultListener() {
            @Override
            public void onSuccess(ResultData data) {
                // 获取拍照后的图片
                riv_gexinxixi_touxiang.setImageBitmap(data.GetBitmap());
                // The projection asks only for the DATA column, which holds the image's file path.
                String[] proj = { MediaStore.Images.Media.DATA };
                Cursor cursor = managedQuery(data.GetUri(), proj, null, null,
                        null);
                if (cursor == null) return;
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                // Only the first row is read; moveToFirst positions the cursor before getString.
                cursor.moveToFirst();
                String picturePath = cursor.getString(column_index);
                if (picturePath == null) return;
                file=new File(picturePath);
                file.getAbsolutePath();

            }
            @Override
            public void onCancel() {
            }
            @Override
            public void onError(String message) {
            }
        });
    }

    /**
     * With a picked file, closing waits for the server; with none, the screen closes without any
     * request.
     */
    private void changePhoto(){
        if(file!=null){
            HttpMethods.getInstance().resetHead(new Callback<Data>() {
                @Override
                public void onResponse(Call<Data> call, Response<Data> response) {
                    // Only status 1 closes the screen; any other status leaves it open with no
                    // message, and a network failure only prints the stack trace.
                    if(response.body().getStatus()==1){
                        finish();
                    }
                }

                @Override
                public void onFailure(Call<Data> call, Throwable t) {
                    t.printStackTrace();
                }
            },userid,file);
        }else {
            finish();
        }
    }

    /**
     * Same steps as the camera flow but sourced from the gallery: preview the bitmap, then resolve
     * the file path through the MediaStore DATA column; a missing cursor or path keeps the earlier
     * file, and cancel or error leaves everything as it was.
     */
    private void xiangce(){
        photoFactory.FromGallery().StartForResult(new PhotoFactory.OnResultListener() {
            @Override
            public void onSuccess(ResultData data) {
                riv_gexinxixi_touxiang.setImageBitmap(data.GetBitmap());
                String[] proj = { MediaStore.Images.Media.DATA };
                Cursor cursor = managedQuery(data.GetUri(), proj, null, null,
                        null);
                if (cursor == null) return;
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                String picturePath = cursor.getString(column_index);
                if (picturePath == null) return;
                file=new File(picturePath);
                file.getAbsolutePath();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(String message) {
            }
        });
    }

    /**
     * Sends a one-entry map keyed userId and fills the screen only when the reply has status 1; on
     * failure the fields keep their layout defaults.
     */
    private void userInfo(){
        Map<String, Object> userInfo = new HashMap<>();
        userInfo.put("userId",userid);
        HttpMethods.getInstance().userInfo(new Callback<Data<Map<String, Object>>>() {
            @Override
            public void onResponse(Call<Data<Map<String, Object>>> call, Response<Data<Map<String, Object>>> response) {
                if(response.body().getStatus()==1){
                    // The avatar address is a fixed base joined with the returned userphoto value;
                    // requestOptions shows the placeholder while loading and the same image on
                    // error.
                    Glide.with(GerenxinxiActivity.this).load("http://media.example/"+response.body().getInfo().get("userphoto"))
                            .apply(requestOptions)
                            .into(riv_gexinxixi_touxiang);
                    // Objects.toString with an empty default makes a missing key show as blank
                    // text instead of the word null.
                    tv_gerenxinxi_xingmingx.setText(Objects.toString(response.body().getInfo().get("username"), ""));
                    tv_gerenxinxi_gongsinamex.setText(Objects.toString(response.body().getInfo().get("companyname"), ""));
                    tv_gerenxinxi_shoujiphonex.setText(Objects.toString(response.body().getInfo().get("phone"), ""));
                    tv_gerenxinxi_weixinnamex.setText(Objects.toString(response.body().getInfo().get("nickname"), ""));
                    // Only the exact string "0", or no value, counts as unbound; any other value
                    // shows as bound.
                    if (Objects.toString(response.body().getInfo().get("isBindWX"), "0").equals("0")){
                        tv_gerenxinxi_weixinbangdingx.setText("未绑定");
                    }else {
                        tv_gerenxinxi_weixinbangdingx.setText("已绑定");
                    }
                }
            }
            @Override
            public void onFailure(Call<Data<Map<String, Object>>> call, Throwable t) {
                t.printStackTrace();
            }
        },userInfo);
    }
}
