/*
 * A two-button dialog inflates dialog_isno and shows the constructor's title in tv_isdialog_tishi.
 * A tap on tv_isdialog_quxiao calls onNoClick, and a tap on tv_isdialog_queren calls onYesClick.
 * Both calls read the listener at tap time without a null check, so setIsnoonclicklistener has to
 * run before the user can tap either button.
 */
package pelvilio.aotu.com.modulle.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import pelvilio.aotu.com.R;

public class IsNoDialog extends Dialog implements View.OnClickListener {
    private TextView tv_isdialog_tishi;
    private String title;
    private TextView tv_isdialog_quxiao;
    private TextView tv_isdialog_queren;
    private Context mycontext;

    private View view;


    public IsNoDialog(Context mycontext, String title) {
        super(mycontext, R.style.dialog);
        this.title = title;
        view = getLayoutInflater().inflate(R.layout.dialog_isno, null, false);
        // initView needs both title and the inflated view, so it must come after those two
        // assignments.
        initView();
        this.mycontext = mycontext;
        setContentView(view);

    }


    private void initView() {
        tv_isdialog_tishi = (TextView) view.findViewById(R.id.tv_isdialog_tishi);
        tv_isdialog_tishi.setText(title);
        tv_isdialog_quxiao = (TextView) view.findViewById(R.id.tv_isdialog_quxiao);
        tv_isdialog_quxiao.setOnClickListener(this);
        tv_isdialog_queren = (TextView) view.findViewById(R.id.tv_isdialog_queren);
        tv_isdialog_queren.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_isdialog_quxiao:
                // Throws a NullPointerException if no listener has been set; the same holds for
                // the confirm branch below.
                isnoonclicklistener.onNoClick();
                break;
            case R.id.tv_isdialog_queren:
                isnoonclicklistener.onYesClick();
                break;
            default:break;

        }
    }

    //对话框按钮的点击监听事件的接口
    public interface IsNoOnClickListener {
        void onYesClick();

        void onNoClick();
    }

    private IsNoOnClickListener isnoonclicklistener;

    public void setIsnoonclicklistener(IsNoOnClickListener isnoonclicklistener) {
        this.isnoonclicklistener = isnoonclicklistener;
    }
}
