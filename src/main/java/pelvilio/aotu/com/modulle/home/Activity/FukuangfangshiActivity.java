/*
 * Shows the payment methods for one house, whose id arrives in the "fangyuanid" intent extra.
 * initView sets up the toolbar and a RecyclerView whose adapter is given the same list that the
 * network callback later fills. It then calls payType to fetch the data. The activity also
 * registers itself with the application object on creation.
 */
package pelvilio.aotu.com.modulle.home.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import pelvilio.aotu.com.R;
import pelvilio.aotu.com.PelvilioApp;
import pelvilio.aotu.com.modulle.entity.Data;
import pelvilio.aotu.com.modulle.home.Adapter.FukuanfangshiAdapter;
import pelvilio.aotu.com.modulle.https.HttpMethods;
import pelvilio.aotu.com.modulle.view.StatusBarUtil;

public class FukuangfangshiActivity extends AppCompatActivity {
    private PelvilioApp application;
    List<Map<String, Object>> listfukuanfanshi;
    private RecyclerView rv_fukuanfangshi;
    FukuanfangshiAdapter fukuanfangshiiAdapter ;
    private Toolbar toolbar;
    private TextView tvTitle, tv_bar_right;
    String fangyuanid ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBar(this,true,false);
        setContentView(R.layout.activity_fukuangfangshi);
        if (application == null) {
            // 得到Application对象
            application = (PelvilioApp) getApplication();
        }
        application.addActivity_(this);
        initView();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    /**
     * The list and adapter are created before payType runs, so the callback always has a list to
     * append to and an adapter to notify. setSupportActionBar must come before
     * getSupportActionBar, which otherwise has no bar to return.
     */
    private void initView() {
        listfukuanfanshi = new ArrayList<>();
        fangyuanid = getIntent().getStringExtra("fangyuanid");
        toolbar = findViewById(R.id.toolbar);
        tvTitle = findViewById(R.id.tvTitle);
        tv_bar_right = findViewById(R.id.tv_bar_right);
        tvTitle.setText("付款方式");
        tv_bar_right.setText("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        rv_fukuanfangshi = findViewById(R.id.rv_fukuanfangshi);
        rv_fukuanfangshi.setLayoutManager(new LinearLayoutManager(this));
        fukuanfangshiiAdapter = new FukuanfangshiAdapter(this,listfukuanfanshi);
        rv_fukuanfangshi.setAdapter(fukuanfangshiiAdapter);
        payType();
    }
    /**
     * Sends the house id under "houseId". A missing extra is put into the map as null.
     */
    private void payType() {
        Map<String,Object> map = new HashMap<>();
        map.put("houseId",fangyuanid);
        // An error response with no body goes to onFailure.
        HttpMethods.getInstance().payType(new Callback<Data<List<Map<String, Object>>>>() {
            @Override
            public void onResponse(Call<Data<List<Map<String, Object>>>> call, Response<Data<List<Map<String, Object>>>> response) {
                // Only a status of 1 fills the list, appending the entries in server order; they
                // appear once the adapter is notified. Any other status leaves the list empty and
                // shows no message.
                if (response.body().getStatus()==1){
                    for (int i =0;i<response.body().getInfo().size();i++){
                        listfukuanfanshi.add(response.body().getInfo().get(i));
                    }
                    fukuanfangshiiAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<Data<List<Map<String, Object>>>> call, Throwable t) {
                t.printStackTrace();
            }
        },map);
    }
}
