/*
 * Asks for an invitation code in one text field and passes the trimmed text to an
 * InvitationCodeImpl when the confirm icon is tapped. The constructor inflates the layout and
 * looks up the views, then setData focuses the field, schedules the keyboard and installs a text
 * watcher that keeps the length field and the icon image in step with the field. The confirm tap
 * is ignored while the field is empty; otherwise it delivers the code, hides the keyboard and
 * dismisses.
 */
package com.garridex.xiaoshi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.utils.KeyboardUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 邀请码
 */
public class InvitationCodeDialog extends Dialog {
    EditText et_input;
    InvitationCodeImpl invitationCodeImpl;
    RelativeLayout rl_invite;
    ImageView iv_sure;
    /**
     * Length of the field's text after the latest edit; stays 0 until the user types.
     */
    int length;
    Context context;
    public InvitationCodeDialog(@NonNull Context context) {
        super(context,R.style.commonDialogNoAnim);
        this.context =context;
        setContentView(R.layout.dialog_invitation_code);
        initView();
        setData();
    }

    private void initView() {
        et_input = findViewById(R.id.et_input);
        rl_invite = findViewById(R.id.rl_invite);
        iv_sure = findViewById(R.id.iv_sure);
    }

    private void setData() {
        et_input.setFocusableInTouchMode(true);
        et_input.requestFocus();
        et_input.setFocusable(true);
        // The keyboard is shown 200 ms after setup, once focus has been requested above.
        Timer timer=new Timer();
        TimerTask timerTask =new TimerTask() {
            @Override
            public void run() {
                KeyboardUtils. ShowKeyboard(et_input);
            }
        };
        timer.schedule(timerTask,200);
        et_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                length =s.length();
                // The icon image switches between the yes and no images as the field goes from
                // empty to non-empty and back.
                if(s.length()>0){
                    iv_sure.setImageResource(R.mipmap.img_answer_yes);
                }else {
                    iv_sure.setImageResource(R.mipmap.img_answer_no);
                }
            }
        });
        iv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the untrimmed length, so three spaces give length 3, pass this test and
                // deliver an empty string after trim.
                if(length >0){
                    invitationCodeImpl.setCode(et_input.getText().toString().trim());
                    KeyboardUtils.HideKeyboard(et_input);
                    dismiss();
                }
            }
        });
    }
    public void setInvitationCodeImpl(InvitationCodeImpl invitationCodeImpl){
        this.invitationCodeImpl = invitationCodeImpl;
    }
    public interface InvitationCodeImpl{
        void setCode(String code);
    }
}
