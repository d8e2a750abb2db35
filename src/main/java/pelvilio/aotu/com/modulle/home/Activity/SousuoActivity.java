/*
 * Runs a search screen that loads popular keywords into a wrapping flexbox list and the user's own
 * search history into a vertical list. Tapping either kind of row, or the search button with the
 * typed text, opens GoosListActivity with state "1" and that keyword. Deleting a history row shows
 * a loading dialog, calls the delete endpoint and, on success, clears and reloads the history. The
 * reload's callbacks dismiss the dialog, and the delete's other paths dismiss it at once. The user
 * id read from shared preferences is sent with the history and delete requests.
 */
package pelvilio.aotu.com.modulle.home.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayoutManager;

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
import pelvilio.aotu.com.modulle.home.Adapter.SousuolishiAdapter;
import pelvilio.aotu.com.modulle.home.Adapter.SousuoremenAdapter;
import pelvilio.aotu.com.modulle.https.HttpMethods;
import pelvilio.aotu.com.modulle.view.DialogLoading;
import pelvilio.aotu.com.modulle.view.StatusBarUtil;

public class SousuoActivity extends AppCompatActivity implements View.OnClickListener{
    RecyclerView rv_sousuo_lishi;
    RecyclerView rv_sousuo_remen;
    private Toolbar tlb_sousuo;
    private PelvilioApp application;
    List<Map<String, Object>> sousuolishilist;
    List<Map<String,Object>> sousuoremenlist;
    /**
     * Both item listeners share this one Intent. Each click sets the same class and keys again, so
     * the earlier values are overwritten before the Intent is reused.
     */
    Intent intent = new Intent();
    TextView tv_sousuo_sousuo;
    SousuoremenAdapter sousuoremenAdapter ;
    SousuolishiAdapter sousuolishiAdapter;
    EditText et_sousuo;
    DialogLoading dialogLoading;
    private String userid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBar(this,true,false);
        if (application == null) {
            // 得到Application对象
            application = (PelvilioApp) getApplication();
        }
        application.addActivity_(this);
        setContentView(R.layout.activity_sousuo);
        initView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        sousuoremenlist.clear();
        sousuolishilist.clear();
        sousuoremenAdapter.notifyDataSetChanged();
        sousuolishiAdapter.notifyDataSetChanged();
        hotWords();
        searchHistory();
    }

    /**
     * Each list is created before its adapter. The callbacks fill these same list objects in place
     * and only call notifyDataSetChanged, which works because the adapters read from them.
     */
    private void initView() {
        dialogLoading = new DialogLoading(this);
        userid = getSharedPreferences("PelvilioUser", MODE_PRIVATE).getString("userid", "");
        sousuolishilist = new ArrayList<>();
        sousuolishiAdapter = new SousuolishiAdapter(this,sousuolishilist);
        rv_sousuo_lishi = findViewById(R.id.rv_sousuo_lishi);
        rv_sousuo_lishi.setLayoutManager(new LinearLayoutManager(this));
        rv_sousuo_lishi.setAdapter(sousuolishiAdapter);

        rv_sousuo_remen = findViewById(R.id.rv_sousuo_remen);
        rv_sousuo_remen.setLayoutManager(new FlexboxLayoutManager(this));
        sousuoremenlist = new ArrayList<>();
        sousuoremenAdapter = new SousuoremenAdapter(this,sousuoremenlist);
        rv_sousuo_remen.setAdapter(sousuoremenAdapter);

        tlb_sousuo = findViewById(R.id.tlb_sousuo);
        setSupportActionBar(tlb_sousuo);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        tv_sousuo_sousuo = findViewById(R.id.tv_sousuo_sousuo);
        tv_sousuo_sousuo.setOnClickListener(this);
        et_sousuo = findViewById(R.id.et_sousuo);

        hotWords();
        searchHistory();
        sousuoremenAdapter.setItemClickListener(new SousuoremenAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                intent.setClass(SousuoActivity.this,GoosListActivity.class);
                intent.putExtra("state","1");
                // The keyword is the tapped row's "name" value. hotWords stores each popular
                // keyword under that key, so both lists are read the same way.
                intent.putExtra("keyword",sousuoremenlist.get(position).get("name").toString());
                startActivity(intent);
            }
        });
        sousuolishiAdapter.setItemClickListener(new SousuolishiAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                intent.setClass(SousuoActivity.this,GoosListActivity.class);
                intent.putExtra("state","1");
                intent.putExtra("keyword",sousuolishilist.get(position).get("name").toString());
                startActivity(intent);
            }

            @Override
            public void shanchu(int position) {
                dialogLoading.show();
                listhishanchu(position);
            }
        });
    }

    /**
     * Sends the row's server id together with the user id. On status 1 the whole history is
     * cleared and fetched again, rather than removing only the tapped row, so positions match the
     * server's current list.
     */
    private void listhishanchu(int position) {
        Map map = new HashMap();
        map.put("id",sousuolishilist.get(position).get("id"));
        map.put("userId",userid);
        HttpMethods.getInstance().deleteHistorySearch(new Callback<Data>() {
            @Override
            public void onResponse(Call<Data> call, Response<Data> response) {
                if (response.body().getStatus()==1){
                    sousuolishilist.clear();
                    sousuolishiAdapter.notifyDataSetChanged();
                    searchHistory();
                }else {
                    dialogLoading.dismiss();
                }
            }

            @Override
            public void onFailure(Call<Data> call, Throwable t) {
                t.printStackTrace();
                dialogLoading.dismiss();
            }
        },map);
    }

    @Override
    public void onClick(View v) {
        // This is a new local Intent, separate from the field used by the item listeners. The
        // typed text is sent as it is, with no trimming or check for empty input.
        Intent intent = new Intent();
        switch (v.getId()){
            case R.id.tv_sousuo_sousuo:
                intent.setClass(this,GoosListActivity.class);
                intent.putExtra("state","1");
                intent.putExtra("keyword",et_sousuo.getText().toString());
                startActivity(intent);
                break;
        }
    }

    /**
     * Sends an empty parameter map. The response's info is a map whose "hotword" entry is a list
     * of keywords. Each element is wrapped in its own row map under "name", giving the flexbox
     * list the same row shape as the history list.
     */
    private void hotWords() {
        HashMap<String,Object> map = new HashMap<>();
        HttpMethods.getInstance().hotWords(new Callback<Data<Map<String, Object>>>() {
            @Override
            public void onResponse(Call<Data<Map<String, Object>>> call, Response<Data<Map<String, Object>>> response) {
                if (response.body().getStatus()==1){
                    List list = (List) response.body().getInfo().get("hotword");
                    for (int i =0;i<list.size();i++){
                        Map<String, Object> map = new HashMap<>();
                        map.put("name",list.get(i));
                        sousuoremenlist.add(map);
                    }
                    sousuoremenAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<Data<Map<String, Object>>> call, Throwable t) {
                t.printStackTrace();
            }
        },map);
    }


    /**
     * Appends each entry in server order. It dismisses the loading dialog whether the status is 1
     * or not, and also on failure. It is also called on creation and on restart, when no dialog
     * has been shown.
     */
    private void searchHistory() {
        Map<String,Object> map = new HashMap<>();
        map.put("userId",userid);
        HttpMethods.getInstance().searchHistory(new Callback<Data<List<Map<String, Object>>>>() {
            @Override
            public void onResponse(Call<Data<List<Map<String, Object>>>> call, Response<Data<List<Map<String, Object>>>> response) {
                if (response.body().getStatus()==1){
                    for (int i =0;i<response.body().getInfo().size();i++){
                        sousuolishilist.add(response.body().getInfo().get(i));
                    }
                    sousuolishiAdapter.notifyDataSetChanged();
                    dialogLoading.dismiss();
                }else {
                    dialogLoading.dismiss();
                }
            }

            @Override
            public void onFailure(Call<Data<List<Map<String, Object>>>> call, Throwable t) {
                t.printStackTrace();
                dialogLoading.dismiss();
            }
        },map);
    }
}
