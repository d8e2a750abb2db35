/*
 * A one-button dialog inflates dialog_is, shows the constructor's title in tv_isdialog_tishi, and
 * calls onYesClick when tv_isdialog_queren is tapped. The listener is read at tap time and used
 * without a null check, so setIsnoonclicklistener must be called before the dialog can be tapped.
 */
package pelvilio.aotu.com.modulle.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import pelvilio.aotu.com.R;

public class IsDialog extends Dialog implements View.OnClickListener{
    private TextView tv_isdialog_tishi;
    private String title;
    private TextView tv_isdialog_queren;
    private Context mycontext;

    private View view;


    public IsDialog(Context mycontext, String title) {
        super(mycontext, R.style.dialog);
        this.title = title;
        view = getLayoutInflater().inflate(R.layout.dialog_is, null, false);
        // initView reads title and view, so it runs after both are assigned.
        initView();
        this.mycontext = mycontext;
        setContentView(view);

    }



    private void initView() {
        tv_isdialog_tishi = (TextView) view.findViewById(R.id.tv_isdialog_tishi);
        tv_isdialog_tishi.setText(title);

        tv_isdialog_queren= (TextView) view.findViewById(R.id.tv_isdialog_queren);
        tv_isdialog_queren.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_isdialog_queren:
                // Requires a listener: with none set, this call throws a NullPointerException.
                isnoonclicklistener.onYesClick();
                break;

        }
    }

    //对话框按钮的点击监听事件的接口
    public interface IsNoOnClickListener {
        void onYesClick();
    }
    private IsNoOnClickListener isnoonclicklistener;
    public void setIsnoonclicklistener(IsNoOnClickListener isnoonclicklistener){

        this.isnoonclicklistener = isnoonclicklistener;
    }

}
