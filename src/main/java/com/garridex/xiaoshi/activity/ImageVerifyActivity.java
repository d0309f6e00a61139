/*
 * Shows a verification image fetched from the server, lets the user ask for a new one, and checks
 * the typed code before moving on to SMScodeVerifyActivity with the entered phone number. Network
 * replies arrive on OkHttp callback threads, so view updates are posted back with runOnUiThread.
 * The bitmap field holds the image currently shown; it is recycled when a newer image replaces it
 * and again in finish.
 */
package com.garridex.xiaoshi.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.net.XTools;
import com.garridex.xiaoshi.utils.ExceptionUtils;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class ImageVerifyActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout activity_image_verify;
    private EditText phone;
    private LinearLayout layoutcode;
    private EditText etcode;
    private ImageView ivcode;
    private TextView getcode,next;
    private TextView title;
    private ImageView back;
    /**
     * The decoded image now on screen, or null; only recyclebitmap releases it, and it is set only
     * on the UI thread.
     */
    private Bitmap bitmap;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_verify);
        initview();
    }

    private void initview() {
        activity_image_verify = (RelativeLayout) findViewById(R.id.activity_image_verify);
        phone = (EditText) findViewById(R.id.phone);
        layoutcode = (LinearLayout) findViewById(R.id.layoutcode);
        etcode = (EditText) findViewById(R.id.etcode);
        ivcode = (ImageView) findViewById(R.id.ivcode);
        getcode = (TextView) findViewById(R.id.getcode);
        next = (TextView) findViewById(R.id.next);
        title = (TextView) findViewById(R.id.title);
        back = (ImageView) findViewById(R.id.back);
        title.setText("找回登录密码");
        back.setOnClickListener(this);
        next.setOnClickListener(this);
        getcode.setOnClickListener(this);
        // Loads the first image as soon as the views are bound, so the user never sees an empty
        // code box.
        getcode();
    }

    public void getcode(){
        XTools.setGetImgVerificationCode(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure only reports the network problem through the application
                // class; the old image, if any, stays on screen.
                XiaoshiApplication.netnotavailable();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    InputStream in = response.body().byteStream();
                    // The previous image is freed on the UI thread once the view shows the new
                    // one, so repeated refreshes don't keep old pixel buffers alive.
                    // decodeStream returns null for data it cannot decode; setImageBitmap(null)
                    // then clears the view.
                    final Bitmap decoded = BitmapFactory.decodeStream(in);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ivcode.setImageBitmap(decoded);
                                // The new bitmap must be assigned after recyclebitmap, because
                                // recyclebitmap acts on whatever the field holds and would
                                // otherwise recycle the image just put on screen.
                                recyclebitmap();
                                bitmap = decoded;
                            }catch (Exception e){
                                ExceptionUtils.getException(e);
                            }
                        }
                    });
                }catch (Exception e){
                    ExceptionUtils.getException(e);
                }
            }
        });
    }


    @Override
    public void finish() {
        // The view is cleared first so it no longer draws from the bitmap that is recycled on the
        // next line.
        ivcode.setImageBitmap(null);
        recyclebitmap();
        super.finish();
    }

    /**
     * Does nothing when no image was loaded or it is already recycled, and nulls the field
     * afterwards, so calling it repeatedly is harmless.
     */
    void recyclebitmap(){
        if(bitmap!=null&&!bitmap.isRecycled()){
            bitmap.recycle();
            bitmap=null;
        }
    }

    @Override
    public String getPagename() {
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.getcode:
                getcode();
                break;
            case R.id.next:
                verifycode();
                break;
        }
    }

    private void verifycode() {
        // The typed text is sent as is, with no local length or empty check.
        XTools.checkImgVerificationCode(etcode.getText().toString(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                XiaoshiApplication.netnotavailable();
            }

            @Override
            public void onResponse(Call call, Response response) {
                String s = HttpUtils.getString(response);
                // Any non-null body from HttpUtils.getString counts as a pass; its content is not
                // inspected here.
                if(s!=null){
                    Intent it = new Intent(ImageVerifyActivity.this,SMScodeVerifyActivity.class);
                    // The phone number typed on this screen is forwarded under the "phone" extra.
                    it.putExtra("phone",phone.getText().toString());
                    startActivity(it);
                }
            }
        });
    }
}
