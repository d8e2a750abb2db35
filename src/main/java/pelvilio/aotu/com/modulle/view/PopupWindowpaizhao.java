/*
 * A full-screen popup offers two actions and a cancel, each reachable through both a
 * ConstraintLayout row and a Button. The constructor inflates the layout and wires the six click
 * listeners, then configures the window. Action clicks are forwarded to the registered Onxuanze as
 * paizhao or xiangxie, while the cancel controls and releases near the top of the content dismiss
 * the window.
 */
package pelvilio.aotu.com.modulle.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import java.text.DecimalFormat;

import pelvilio.aotu.com.R;

public class PopupWindowpaizhao extends PopupWindow implements View.OnClickListener {
    View tupianxuanzepop;
    Context zujincontext;
    private DecimalFormat df = new DecimalFormat("0");
    Button bt_cancel;
    Button bt_from_picture;
    Button bt_photo;
    ConstraintLayout cl_cancel;
    ConstraintLayout cl_from_picture;
    ConstraintLayout cl_photo;
    Onxuanze onxuanze;

    public PopupWindowpaizhao(Context context) {
        this.zujincontext = context;
        initview();
        setPopupWindow();
    }

    /**
     * Each row and its matching button share this listener, and onClick sends both to the same
     * action.
     */
    private void initview() {
        tupianxuanzepop = LayoutInflater.from(zujincontext).inflate(R.layout.tupianxuanze, null);
        cl_photo = (ConstraintLayout) tupianxuanzepop.findViewById(R.id.cl_photo);
        cl_photo.setOnClickListener(this);
        cl_from_picture = (ConstraintLayout) tupianxuanzepop.findViewById(R.id.cl_from_picture);
        cl_from_picture.setOnClickListener(this);
        cl_cancel = (ConstraintLayout) tupianxuanzepop.findViewById(R.id.cl_cancel);
        cl_cancel.setOnClickListener(this);
        bt_cancel = (Button) tupianxuanzepop.findViewById(R.id.bt_cancel);
        bt_cancel.setOnClickListener(this);
        bt_from_picture = (Button) tupianxuanzepop.findViewById(R.id.bt_from_picture);
        bt_from_picture.setOnClickListener(this);
        bt_photo = (Button) tupianxuanzepop.findViewById(R.id.bt_photo);
        bt_photo.setOnClickListener(this);

    }

    /**
     * 设置属性
     */
    private void setPopupWindow() {
        setContentView(tupianxuanzepop);// 设置布局View
        // 设置高度和宽度(可以设置固定值或只填满屏幕)
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.MATCH_PARENT);
        // A non-null background drawable is needed for setOutsideTouchable to dismiss the window
        // on older platform versions.
        this.setBackgroundDrawable(new BitmapDrawable());
        // 点击外部可取消
        this.setOutsideTouchable(true);
        this.setFocusable(false);
        // On release, a y below 100 px in the content view's coordinates dismisses the window. For
        // example, y 60 closes it and y 100 does not. Returning true consumes ACTION_DOWN so that
        // ACTION_UP arrives here.
        tupianxuanzepop.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int y = (int) event.getY();

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < 100) {
                        dismiss();
                    }
                }
                return true;
            }
        });


    }

    @Override
    public void onClick(View v) {

        // The cases come in pairs: cl_cancel and bt_cancel dismiss, cl_from_picture and
        // bt_from_picture call xiangxie, and cl_photo and bt_photo call paizhao.
        switch (v.getId()) {
            case R.id.cl_cancel:
                dismiss();
                break;

            case R.id.cl_from_picture:
                // With no listener registered, the action clicks do nothing.
                if (onxuanze != null) {
                    onxuanze.xiangxie();
                }
                break;

            case R.id.cl_photo:
                if (onxuanze != null) {
                    onxuanze.paizhao();
                }
                break;

            case R.id.bt_cancel:
                dismiss();
                break;
            case R.id.bt_from_picture:
                if (onxuanze != null) {
                    onxuanze.xiangxie();
                }
                break;
            case R.id.bt_photo:
                if (onxuanze != null) {
                    onxuanze.paizhao();
                }
                break;
        }

    }

    /**
     * Replaces any earlier listener; passing null disables both action callbacks.
     */
    public void setOnxuanze(Onxuanze onxuanze) {
        this.onxuanze = onxuanze;
    }

    /**
     * paizhao is called for the photo row or button, and xiangxie for the from-picture row or
     * button.
     */
    public interface Onxuanze {
        void paizhao();

        void xiangxie();
    }
}
