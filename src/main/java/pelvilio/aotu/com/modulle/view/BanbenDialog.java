/*
 * A custom-styled dialog inflates dialog_banben, shows the constructor's title in
 * tv_banben_banbenhao, and passes taps to a listener the caller supplies. A tap on bt_banben calls
 * onYesClick and a tap on iv_banbengengxin_cha calls onNOClick. If no listener is set, both taps
 * do nothing. The listener is read at tap time, so it may be set any time before the user taps.
 */
package pelvilio.aotu.com.modulle.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import pelvilio.aotu.com.R;

public class BanbenDialog extends Dialog implements View.OnClickListener {

    private String title;

    private Context mycontext;
    private View view;

    TextView tv_banben_banbenhao;

    Button bt_banben;
    ImageView iv_banbengengxin_cha;




    public BanbenDialog(Context mycontext, String title) {
        super(mycontext, R.style.dialog);
        this.title = title;
        // With a null parent and attachToRoot false, the view is built on its own and is only
        // attached by setContentView below.
        view = getLayoutInflater().inflate(R.layout.dialog_banben, null, false);
        // initView reads both title and view, so it has to run after both are assigned.
        initView();
        this.mycontext = mycontext;
        setContentView(view);

    }


    private void initView() {

        tv_banben_banbenhao = (TextView) view.findViewById(R.id.tv_banben_banbenhao);
        tv_banben_banbenhao.setText(title);

        bt_banben = (Button) view.findViewById(R.id.bt_banben);
        bt_banben.setOnClickListener(this);

        iv_banbengengxin_cha = (ImageView) view.findViewById(R.id.iv_banbengengxin_cha);
        iv_banbengengxin_cha.setOnClickListener(this);


        Window mywindow = getWindow();
        // Swaps the window background for a transparent drawable, so only the inflated layout's
        // own background is visible.
        mywindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.bt_banben:
                if (isnoonclicklistener != null) {
                    isnoonclicklistener.onYesClick();
                }

                break;
            case R.id.iv_banbengengxin_cha:
                if (isnoonclicklistener != null) {
                    isnoonclicklistener.onNOClick();
                }

                break;
        }
    }

    //对话框按钮的点击监听事件的接口
    public interface IsNoOnClickListener {
        void onYesClick();

        void onNOClick();
    }

    /**
     * Stays null until setIsnoonclicklistener is called; onClick checks it before each use.
     */
    private IsNoOnClickListener isnoonclicklistener;

    public void setIsnoonclicklistener(IsNoOnClickListener isnoonclicklistener) {
        this.isnoonclicklistener = isnoonclicklistener;
    }


}
