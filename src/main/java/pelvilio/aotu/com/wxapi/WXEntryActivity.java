/*
 * Turns a WeChat authorization reply into an app login. onCreate and onNewIntent hand the intent
 * to the shared API from PelvilioApp, which calls onResp. A successful auth reply sends its code
 * to accessToken, which exchanges it for an openid and an access_token. weixinlogin then asks the
 * app server whether that openid is bound. A bound account goes to the screen for its audit state,
 * and an unbound one goes to the binding screen with both values. Every outcome finishes this
 * activity.
 */
package pelvilio.aotu.com.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import pelvilio.aotu.com.PelvilioApp;
import pelvilio.aotu.com.R;
import pelvilio.aotu.com.modulle.MainActivity;
import pelvilio.aotu.com.modulle.entity.Data;
import pelvilio.aotu.com.modulle.https.HttpMethods;
import pelvilio.aotu.com.modulle.login.GongsirenzhenActivity;
import pelvilio.aotu.com.modulle.login.ShenhezhongActivity;
import pelvilio.aotu.com.modulle.login.ShenhezhongfailActivity;
import pelvilio.aotu.com.modulle.login.WeixinActivity;
import pelvilio.aotu.com.utils.ToastUtil;

/**
 * 描述： 微信授权回调：用 code 换 openid，已绑定则登录，未绑定去绑定手机号
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PelvilioApp.mWxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent in step when an existing instance is reused.
        setIntent(intent);
        PelvilioApp.mWxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Other response types, a cancel, or an error just close the screen with no message.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH && resp.errCode == BaseResp.ErrCode.ERR_OK) {//授权登录
            // The type check above makes this cast match.
            accessToken(((SendAuth.Resp) resp).code);
        } else {
            finish();
        }
    }

    /**
     * 用 code 换 access_token 和 openid
     */
    private void accessToken(String code) {
        Map<String, Object> map = new HashMap<>();
        // Standard code-exchange fields: the app id and secret come from string resources, and the
        // code comes from the auth reply.
        map.put("appid", getString(R.string.wx_app_id));
        map.put("secret", getString(R.string.wx_app_secret));
        map.put("code", code);
        map.put("grant_type", "authorization_code");
        // Typed as String, so the Scalars converter returns the raw body, which is parsed by hand
        // with JSONObject.
        HttpMethods.getInstance().weixin(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    JSONObject json = new JSONObject(response.body());
                    // An error reply without openid or access_token raises JSONException, which
                    // leads to the toast and finish.
                    weixinlogin(json.getString("openid"), json.getString("access_token"));
                } catch (JSONException e) {
                    ToastUtil.shortToast("微信登录失败");
                    finish();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                ToastUtil.shortToast("网络连接失败");
                t.printStackTrace();
                finish();
            }
        }, map);
    }

    /**
     * 微信登录：已绑定直接登录，未绑定去绑定手机号
     */
    private void weixinlogin(String openId, String access) {
        SharedPreferences user = getSharedPreferences("PelvilioUser", MODE_PRIVATE);
        // The openid is saved before the server call, so it is kept even if the login fails.
        user.edit().putString("wxopenid", openId).apply();
        Map<String, Object> map = new HashMap<>();
        map.put("wxopenid", openId);
        // The value is "" when no equipmentID has been stored.
        map.put("equipmentID", user.getString("equipmentID", ""));
        HttpMethods.getInstance().weixinlogin(new Callback<Data>() {
            @Override
            public void onResponse(Call<Data> call, Response<Data> response) {
                Intent intent = new Intent();
                // Status 1 means the openid is already bound to an account.
                if (response.body().getStatus() == 1) {
                    Map info = (Map) response.body().getInfo();
                    String isAudit = info.get("is_audit").toString();
                    // userid and the audit state are saved for later screens. An is_audit value
                    // outside 0 to 3 starts nothing, but the activity still finishes.
                    user.edit().putString("userid", info.get("userId").toString())
                            .putString("renzheng", isAudit).apply();
                    //0：未认证  1：认证中  2：认证失败  3：认证成功
                    if (isAudit.equals("0")) {
                        intent.setClass(WXEntryActivity.this, GongsirenzhenActivity.class);
                        startActivity(intent);
                    } else if (isAudit.equals("1")) {
                        intent.setClass(WXEntryActivity.this, ShenhezhongActivity.class);
                        startActivity(intent);
                    } else if (isAudit.equals("2")) {
                        intent.setClass(WXEntryActivity.this, ShenhezhongfailActivity.class);
                        startActivity(intent);
                    } else if (isAudit.equals("3")) {
                        intent.setClass(WXEntryActivity.this, MainActivity.class);
                        startActivity(intent);
                    }
                } else {
                    // Any status other than 1 is treated as unbound, and openId and access are
                    // passed on as extras for binding.
                    intent.setClass(WXEntryActivity.this, WeixinActivity.class);
                    intent.putExtra("openId", openId);
                    intent.putExtra("access", access);
                    startActivity(intent);
                }
                // Finishing after startActivity means back does not return to this empty screen.
                finish();
            }

            @Override
            public void onFailure(Call<Data> call, Throwable t) {
                ToastUtil.shortToast("网络连接失败");
                t.printStackTrace();
                finish();
            }
        }, map);
    }
}
