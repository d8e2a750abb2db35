/*
 * Builds a profile screen from fragment_mine. Six clickable views each open their own activity,
 * and user info is fetched every time the fragment starts. initView reads userid from the
 * "PelvilioUser" preferences once, when the view is created. onStart then sends that id through
 * HttpMethods.userInfo, and the callback fills the avatar, name and company views and writes phone
 * back to the same preferences. The status bar style is applied in both onStart and onResume.
 */
package pelvilio.aotu.com.modulle.mine.Fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import pelvilio.aotu.com.R;
import pelvilio.aotu.com.modulle.MainActivity;
import pelvilio.aotu.com.modulle.entity.Data;
import pelvilio.aotu.com.modulle.https.HttpMethods;
import pelvilio.aotu.com.modulle.mine.Activity.GerenxinxiActivity;
import pelvilio.aotu.com.modulle.mine.Activity.LulanActivity;
import pelvilio.aotu.com.modulle.mine.Activity.ShezhiActivity;
import pelvilio.aotu.com.modulle.mine.Activity.ShoucangActivity;
import pelvilio.aotu.com.modulle.mine.Activity.XiugaimimaActivity;
import pelvilio.aotu.com.modulle.mine.Activity.YuyueActivity;
import pelvilio.aotu.com.modulle.view.StatusBarUtil;

public class MineFragment extends Fragment implements View.OnClickListener {
    private MainActivity context;
    /**
     * Read once in initView and not refreshed afterwards; it is an empty string when nothing is
     * stored, and that empty value is still sent.
     */
    String userid;
    ImageView riv_mine_touxiang;
    TextView tv_mine_name,tv_mine_address;
    ConstraintLayout cl_mine_shezhi,cl_mine_xiugaimima,cl_mine_yuyue,cl_mine_gerenxinxi;
    TextView tv_mine_liulanlist,tv_mine_shouchanglist;
    RequestOptions requestOptions;
    View view;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The cast means only MainActivity can host this fragment, since any other host throws
        // ClassCastException; the field is used for the status bar calls.
        context = (MainActivity) getActivity();
        view=inflater.inflate(R.layout.fragment_mine,container,false);
        // Must run after view is assigned, because initView looks up every child through
        // view.findViewById.
        initView();
        return view;
    }

    private void initView() {
        SharedPreferences sharedPreferences =getActivity().getSharedPreferences("PelvilioUser", Context.MODE_PRIVATE);
        userid = sharedPreferences.getString("userid", "");
        requestOptions = new RequestOptions().placeholder(R.mipmap.fangyuankong).error(R.mipmap.fangyuankong);
        cl_mine_shezhi=(ConstraintLayout)view.findViewById(R.id.cl_mine_shezhi);
        cl_mine_shezhi.setOnClickListener(this);
        cl_mine_xiugaimima=(ConstraintLayout)view.findViewById(R.id.cl_mine_xiugaimima);
        cl_mine_xiugaimima.setOnClickListener(this);
        cl_mine_yuyue=(ConstraintLayout)view.findViewById(R.id.cl_mine_yuyue);
        cl_mine_yuyue.setOnClickListener(this);
        cl_mine_gerenxinxi=(ConstraintLayout)view.findViewById(R.id.cl_mine_gerenxinxi);
        cl_mine_gerenxinxi.setOnClickListener(this);
        tv_mine_liulanlist=(TextView) view.findViewById(R.id.tv_mine_liulanlist);
        tv_mine_liulanlist.setOnClickListener(this);
        tv_mine_shouchanglist=(TextView)view.findViewById(R.id.tv_mine_shouchanglist);
        tv_mine_shouchanglist.setOnClickListener(this);
        riv_mine_touxiang=(ImageView)view.findViewById(R.id.riv_mine_touxiang);
        tv_mine_name=(TextView)view.findViewById(R.id.tv_mine_name);
        tv_mine_address=(TextView)view.findViewById(R.id.tv_mine_address);
    }

    @Override
    public void onResume() {
        // Re-applied on resume so the status bar style is restored when returning from another
        // screen.
        StatusBarUtil.setStatusBar(context, false, true);
        super.onResume();
    }

    @Override
    public void onStart() {
        StatusBarUtil.setStatusBar(context, false, true);
        // Called on every start, so the profile reloads whenever the fragment becomes visible
        // again, including after returning from an activity it opened.
        userInfo();
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        // One Intent serves all cases, and each case sets its own target class. A click on any
        // other id falls through the switch and starts nothing.
        Intent intent = new Intent();
        switch (v.getId()){
            case R.id.cl_mine_gerenxinxi:
                intent.setClass(getActivity(), GerenxinxiActivity.class);
                startActivity(intent);
                break;
            case R.id.cl_mine_shezhi:
                intent.setClass(getActivity(), ShezhiActivity.class);
                startActivity(intent);
                break;
            case R.id.cl_mine_xiugaimima:
                intent.setClass(getActivity(), XiugaimimaActivity.class);
                startActivity(intent);
                break;
            case R.id.cl_mine_yuyue:
                intent.setClass(getActivity(), YuyueActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_mine_liulanlist:
                intent.setClass(getActivity(), LulanActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_mine_shouchanglist:
                intent.setClass(getActivity(), ShoucangActivity.class);
                startActivity(intent);
                break;
        }
    }
    private void userInfo(){
        // The request parameters hold a single key, userId, taken from the value cached in
        // initView.
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userid);
        HttpMethods.getInstance()
                .userInfo(new Callback<Data<Map<String, Object>>>() {
                    @Override
                    public void onResponse(Call<Data<Map<String, Object>>> call, Response<Data<Map<String, Object>>> response) {
                        // The response can arrive after the fragment has been detached; returning
                        // early avoids a null getActivity() and updating views that are gone.
                        if (getActivity() == null || !isAdded()) return;
                        // Only status 1 updates the screen; any other status leaves the previously
                        // shown values in place.
                        if (response.body().getStatus()==1){
                            // Glide is bound to the fragment, so the load follows the fragment's
                            // lifecycle.
                            Glide.with(MineFragment.this).load("http://house-app.example/"+response.body().getInfo().get("userphoto")).apply(requestOptions).into(riv_mine_touxiang);
                            // Objects.toString with "" shows empty text instead of "null" when a
                            // key is missing or null.
                            tv_mine_name.setText(Objects.toString(response.body().getInfo().get("username"), ""));
                            tv_mine_address.setText(Objects.toString(response.body().getInfo().get("companyname"), ""));
                            // Phone is cached in the same preferences file that userid came from;
                            // apply writes in the background without blocking the callback.
                            SharedPreferences.Editor editor= getActivity().getSharedPreferences("PelvilioUser", Context.MODE_PRIVATE).edit();
                            editor.putString("phone",Objects.toString(response.body().getInfo().get("phone"), ""));
                            editor.apply();

                        }
                    }

                    @Override
                    public void onFailure(Call<Data<Map<String, Object>>> call, Throwable t) {
                        // A failure is only printed, and the views keep whatever they showed
                        // before.
                        t.printStackTrace();
                    }
                }, map);
    }


}
