/*
 * Collects a payment password through a PasswordView and hands it to a caller-supplied SetPayImpl
 * once the view reports completion. The main constructor inflates the layout, registers click
 * handlers on the close icon, the password view and the forgot-password link, then attaches the
 * password listener and schedules the soft keyboard to appear. Close hides the keyboard and
 * dismisses, while the forgot link opens CheckSmsCodeActivity and leaves the dialog open.
 */
package com.garridex.xiaoshi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.arron.passwordview.PasswordView;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.activity.CheckSmsCodeActivity;
import com.garridex.xiaoshi.utils.KeyboardUtils;

import java.util.Timer;
import java.util.TimerTask;

public class InputPayDialog extends Dialog implements View.OnClickListener {
    private PasswordView pwd_one;
    private ImageView iv_close;
    private TextView tv_forget_pwd;
    SetPayImpl setPayImpl;
    /**
     * Holds the last completed password.
     */
    String pwd1;
    Context context;

    public InputPayDialog(@NonNull Context context) {
        super(context,R.style.commonDialogNoAnim);
        this.context =context;
        setContentView(R.layout.dialog_input_pay_pwd);
        initView();
        setData();
    }

    public InputPayDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }
    public void setPayImpl(SetPayImpl setPayImpl){
        this.setPayImpl = setPayImpl;
    }

    public interface SetPayImpl{
        void setPwd(String pwd);
    }
    private void initView() {
        iv_close = findViewById(R.id.iv_close);
        iv_close.setOnClickListener(this);
        pwd_one = findViewById(R.id.pwd_one);
        pwd_one.setOnClickListener(this);
        tv_forget_pwd = findViewById(R.id.tv_forget_pwd);
        tv_forget_pwd.setOnClickListener(this);
    }

    private void setData() {
        pwd_one.setPasswordListener(new PasswordView.PasswordListener() {
            @Override
            public void passwordChange(String changeText) {

            }

            @Override
            public void passwordComplete(String password) {
                // The dialog is not dismissed here; closing after a completed entry is left to the
                // SetPayImpl or the close icon.
                pwd1 =password;
                KeyboardUtils.HideKeyboard(pwd_one);
                // setPayImpl must be set before the last digit is entered.
                setPayImpl.setPwd(pwd1);
            }

            @Override
            public void keyEnterPress(String password, boolean isComplete) {

            }

            @Override
            public void pwddel() {

            }
        });
        // Focus is requested first so the keyboard shown 200 ms later attaches to the password
        // view.
        pwd_one.setFocusableInTouchMode(true);
        pwd_one.requestFocus();
        pwd_one.setFocusable(true);
        Timer timer=new Timer();
        TimerTask timerTask =new TimerTask() {
            @Override
            public void run() {
                KeyboardUtils. ShowKeyboard(pwd_one);
            }
        };
        timer.schedule(timerTask,200);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_close:
                KeyboardUtils.HideKeyboard(pwd_one);
                dismiss();
                break;
            case R.id.tv_forget_pwd:
                Intent intent = new Intent();
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the stored Context is not an
                // Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(context,CheckSmsCodeActivity.class);
                context.startActivity(intent);
                break;
        }
    }
}
