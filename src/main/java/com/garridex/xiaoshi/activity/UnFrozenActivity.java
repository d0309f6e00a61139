/*
 * Collects a real name, an ID number, two unchecked text fields and photos of both sides of an ID
 * card, then hands them to UnFrozenVerifyActivity. Each photo comes either from the camera,
 * written to a file under PHOTO_DIR, or from the LocalAlbum picker. Both routes end in
 * galleryPhoto, which launches a system crop that returns a 180x180 bitmap. For camera shots the
 * code first asks the media scanner to index the file, and MediaActionReceiver, mPicHandler and a
 * polling ScanMediaThread wait until its MediaStore row exists. Cropped bitmaps are shown in the
 * tapped ImageView and uploaded, and the first item of each upload reply is appended to medias,
 * which unfrozen passes on as JSON text.
 */
package com.garridex.xiaoshi.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.album.common.LocalImageHelper;
import com.garridex.xiaoshi.album.ui.LocalAlbum;
import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.net.XTools;
import com.garridex.xiaoshi.utils.ExceptionUtils;
import com.garridex.xiaoshi.utils.L;
import com.garridex.xiaoshi.utils.StatusBarUtils;
import com.garridex.xiaoshi.utils.Utils;
import com.garridex.xiaoshi.widget.MenuDialog;
import com.garridex.xiaoshi.widget.ToastUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

public class UnFrozenActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Which ID side the next cropped photo belongs to: 1 puts it on frontid, 2 on backid. onClick
     * sets it before the menu opens, and onActivityResult reads it when the crop result arrives.
     */
    int choose;
    /**
     * Progress dialog created once in onCreate, shown during each upload and again on submit.
     */
    Dialog dialog;
    /**
     * Items returned by the upload endpoint, one appended per successful upload in the order
     * replies arrive. It is not keyed by choose, so uploading a side twice adds a second entry.
     */
    JSONArray medias = new JSONArray();
    /**
     * Index 0 (camera) and index 1 (album) are the values that onItemClick in showmenu switches
     * on.
     */
    String[] menutext = {"拍照", "从相册选择"};
    private LinearLayout activity_un_frozen;
    private TextView phone;
    private EditText name;
    private EditText idnum;
    private ImageView frontid;
    private ImageView backid;
    private EditText manname;
    private EditText mannum;
    private TextView commit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_un_frozen);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.half_transparent);
        dialog = ToastUtils.showProgressDialog(this, "正在上传");
        // Created here but registered only after a camera shot returns, in onActivityResult.
        actionReceiver = new MediaActionReceiver();
        // Restores the camera target file saved by onSaveInstanceState, so a recreated activity
        // still knows which file the scan and lookup must match.
        if (savedInstanceState != null && savedInstanceState.getString("photoFile") != null) {
            mCurrentPhotoFile = new File(savedInstanceState.getString("photoFile"));
            fileName = mCurrentPhotoFile.getName();
        }
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title)).setText("解除挂失");
        activity_un_frozen = (LinearLayout) findViewById(R.id.activity_un_frozen);
        phone = (TextView) findViewById(R.id.phone);
        name = (EditText) findViewById(R.id.name);
        idnum = (EditText) findViewById(R.id.idnum);
        frontid = (ImageView) findViewById(R.id.frontid);
        backid = (ImageView) findViewById(R.id.backid);
        manname = (EditText) findViewById(R.id.manname);
        mannum = (EditText) findViewById(R.id.mannum);
        commit = (TextView) findViewById(R.id.commit);
        commit.setOnClickListener(this);
        frontid.setOnClickListener(this);
        backid.setOnClickListener(this);
        phone.setText("当前账号 " + Utils.getHidePhonenum(UserInfo.getUserinfo().account));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the camera file path is saved; the album pick lives in LocalImageHelper and
        // localuri.
        if (mCurrentPhotoFile != null) {
            outState.putString("photoFile", mCurrentPhotoFile.getAbsolutePath());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commit:
                unfrozen();
                break;
            case R.id.frontid:
                choose = 1;
                showmenu();
                break;
            case R.id.backid:
                choose = 2;
                showmenu();
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Clears the shared album selection when leaving, so the next album pick does not start
        // with this screen's checked item; unfrozen also passes through here.
        LocalImageHelper.getInstance().clear();
    }

    private void showmenu() {
        new MenuDialog(UnFrozenActivity.this, new MenuDialog.IOnItemSelectListener() {

            @Override
            public void onItemClick(int i) {
                switch (i) {
                    case 0:
                        try {
                            // Clearing localuri makes galleryPhoto take the MediaStore lookup
                            // branch for this shot instead of re-cropping an earlier album pick.
                            localuri = null;
                            if (Environment.getExternalStorageState().equals(
                                    Environment.MEDIA_MOUNTED)) {
                                PHOTO_DIR.mkdirs();// 创建照片的存储目录
                                fileName = Utils.getPhotoFileName();// 给新照的照片文件命名
                                // Kept in a field because the scan, the polling and the lookup all
                                // match MediaStore DISPLAY_NAME against this file's name.
                                mCurrentPhotoFile = new File(PHOTO_DIR, fileName);
                                Intent cIntent = getTakePickIntent(mCurrentPhotoFile);
                                startActivityForResult(cIntent, PIC_REQUEST_CODE_SELECT_CAMERA);
                            } else {
                                XiaoshiApplication.Otoast("没有SD卡,不能进行此操作！");
                            }
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(UnFrozenActivity.this, "", Toast.LENGTH_LONG).show();
                        }
                        break;
                    case 1:
                        if (Environment.getExternalStorageState().equals(
                                Environment.MEDIA_MOUNTED)) {
                            // Drops any earlier selection so getCheckedItems().get(0) in
                            // onActivityResult is this pick. When storage is not mounted this
                            // branch does nothing and shows no message.
                            LocalImageHelper.getInstance().clear();
                            Intent albumIntent = new Intent(UnFrozenActivity.this,
                                    LocalAlbum.class);
                            albumIntent.putExtra("TOTALCOUNT", 1);
                            startActivityForResult(albumIntent, PIC_Select_CODE_ImageFromLoacal);
                        }
                        break;
                }
            }
        }, menutext).show();
    }

    /**
     * Camera folder on external storage; mkdirs runs before each shot in case it is absent.
     */
    private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory()
            + "/DCIM/Camera");
    private File mCurrentPhotoFile;// 照相机拍照得到的图片
    private String fileName;
    /**
     * Request codes routed through onActivityResult: 2 is the crop result, 3 the camera result, 4
     * the album result.
     */
    private static final int PIC_REQUEST_CODE_WITH_DATA = 2;
    private static final int PIC_REQUEST_CODE_SELECT_CAMERA = 3;
    private static final int PIC_Select_CODE_ImageFromLoacal = 4;

    /**
     * With EXTRA_OUTPUT the camera writes the image into f, so the result need not carry the
     * picture, and onActivityResult checks f.exists() instead of the returned data.
     */
    public static Intent getTakePickIntent(File f) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
        return intent;
    }

    /**
     * Requests a square 1:1 crop scaled to 180x180 with return-data set, so the cropped bitmap
     * comes back in the "data" extra that the PIC_REQUEST_CODE_WITH_DATA case reads.
     */
    public static Intent getCropImageIntent(Uri photoUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setData(photoUri);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 180);
        intent.putExtra("outputY", 180);
        intent.putExtra("return-data", true);
        return intent;
    }

    /**
     * Codes 1 to 3 mirror the scanner broadcasts forwarded by MediaActionReceiver; codes 4 and 5
     * come from ScanMediaThread when polling finds the photo or gives up.
     */
    private static final int SCAN_MEDIA_START = 1;
    private static final int SCAN_MEDIA_FINISH = 2;
    private static final int SCAN_MEDIA_FILE = 3;
    private static final int SCAN_MEDIA_FILE_FINISH_INT = 4;
    private static final int SCAN_MEDIA_FILE_FAIL_INT = 5;
    private ProgressDialog delLoadingDialog = null;

    /**
     * Built on the main thread with the no-argument constructor, so it runs on the main looper and
     * moves results from the receiver and the polling thread onto the UI thread, where
     * galleryPhoto starts activities.
     */
    private Handler mPicHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case SCAN_MEDIA_START:
                    L.i("sccan media started");
                    break;
                case SCAN_MEDIA_FINISH:
                    L.i("sccan media finish");
                    // A finished scanner run also leads to the crop.
                    galleryPhoto();
                    break;
                case SCAN_MEDIA_FILE:
                    L.i("sccan file");
                    // 40 polls 300 ms apart: the wait lasts up to about 40 × 300 = 12,000 ms plus
                    // query time before failure is reported.
                    ScanMediaThread sthread = new ScanMediaThread(UnFrozenActivity.this, 40, 300);
                    sthread.start();
                    break;
                case SCAN_MEDIA_FILE_FINISH_INT:
                    L.i("sccan file finish");
                    galleryPhoto();
                    break;
                case SCAN_MEDIA_FILE_FAIL_INT:
                    L.i("sccan file fail");
                    // On failure no crop starts; the dialog closes and the receiver is removed.
                    // unregisterReceiver throws when the receiver is not registered, for example
                    // after galleryPhoto has removed it, hence the catch.
                    if (delLoadingDialog != null && delLoadingDialog.isShowing())
                    {//刷新完成关闭
                        delLoadingDialog.dismiss();
                    }
                    try {
                        unregisterReceiver(actionReceiver);
                    } catch (Exception ex) {
                        L.e("actionReceiver not registed");
                    }
                    break;
            }
        }
    };

    /**
     * Content Uri string of the album pick; non-null sends galleryPhoto straight to the crop, null
     * means the camera file is looked up.
     */
    String localuri;

    private void galleryPhoto() {
        try {

            // An album pick is cropped from its Uri directly and returns early, leaving the
            // receiver alone, since the album route never registers it.
            if (localuri != null) {
                Intent inImg = getCropImageIntent(Uri.parse(localuri));
                if (inImg != null) {
                    startActivityForResult(inImg, PIC_REQUEST_CODE_WITH_DATA);
                }
                return;
            }

            Uri imgUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            ContentResolver cr = getContentResolver();
            // Matches by file name only; if several rows share the name, moveToLast takes the last
            // one, and column 0 of the full projection is read as the id used to build the item
            // Uri.
            Cursor cursor = cr.query(imgUri, null, MediaStore.Images.Media.DISPLAY_NAME + "='"
                    + mCurrentPhotoFile.getName() + "'", null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToLast();
                long _id = cursor.getLong(0);
                Uri _uri = ContentUris.withAppendedId(imgUri, _id);
                Intent inImg = getCropImageIntent(_uri);
                if (inImg != null) {
                    startActivityForResult(inImg, PIC_REQUEST_CODE_WITH_DATA);
                }
            }
            // Whether or not a row was found, the scan phase ends here: the dialog closes and the
            // receiver is removed, with any unregister error ignored.
            if (delLoadingDialog != null && delLoadingDialog.isShowing()) {//刷新完成关闭
                delLoadingDialog.dismiss();
            }
            try {
                unregisterReceiver(actionReceiver);
            } catch (Exception ex) {
            }
        } catch (Exception e) {
            // Any failure, including a query before mCurrentPhotoFile is set, is logged and shown
            // as a generic toast.
            ExceptionUtils.getException(e);
            XiaoshiApplication.Otoast("程序异常");
        }
    }

    /**
     * Polls MediaStore off the main thread, since a single-file scan completes asynchronously;
     * results go out only as mPicHandler messages.
     */
    class ScanMediaThread extends Thread {

        public ScanMediaThread(Context context, int count, int i) {
            super();
            scanCount = count;
            interval = i;
            this.cx = context;
            this.setName(System.currentTimeMillis() + "_`");

        }

        /**
         * These defaults are overwritten, because field initializers run before the constructor
         * body; the only caller passes 40 and 300.
         */
        private int scanCount = 5;
        private int interval = 50;
        private Context cx = null;

        @Override
        public void run() {
            L.i("scan thread start");
            if (cx != null) {
                try {
                    Uri imgUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    // Uses the activity's resolver; cx only has to be non-null for the work to
                    // run.
                    ContentResolver cr = getContentResolver();
                    Cursor cursor = null;
                    int j = 0;
                    // poll the media store until the new photo shows up or the attempts run out
                    for (; j < scanCount; j++) {
                        // Sleeps before every query, so even a file already indexed is found only
                        // after at least one interval.
                        Thread.sleep(interval);
                        cursor = cr
                                .query(imgUri, null, MediaStore.Images.Media.DISPLAY_NAME + "='"
                                        + mCurrentPhotoFile.getName() + "'", null, null);
                        L.i("scan thread " + j);
                        // The first poll that finds a row sends the finish message and breaks,
                        // leaving j below scanCount.
                        if (cursor != null && cursor.getCount() > 0) {
                            L.i("send finish ACTION_MEDIA_SCANNER_SCAN_FILE_FINISH");
                            mPicHandler.sendEmptyMessage(SCAN_MEDIA_FILE_FINISH_INT);
                            break;
                        }
                    }
                    // j equals scanCount only when every poll missed, e.g. with 40 polls j ends at
                    // 40. An exception in the loop, including an interrupted sleep, is logged and
                    // neither message is sent.
                    if (j == scanCount) {
                        L.i("send fail ");
                        mPicHandler.sendEmptyMessage(SCAN_MEDIA_FILE_FAIL_INT);
                    }
                } catch (Exception e) {
                    ExceptionUtils.getException(e);
                }
            }
        }

    }

    private BroadcastReceiver actionReceiver;

    private static final String SCAN_MEDIA_FILE_FINISH = "ACTION_MEDIA_SCANNER_SCAN_FILE_FINISH";

    public class MediaActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // An intent has one action, so at most one of these independent checks sends a
            // message.
            if (Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action)) {
                mPicHandler.sendEmptyMessage(SCAN_MEDIA_START);
            }
            if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
                mPicHandler.sendEmptyMessage(SCAN_MEDIA_FINISH);
            }
            if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(action)) {
                mPicHandler.sendEmptyMessage(SCAN_MEDIA_FILE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not read: the camera case relies on the file existing, the crop case on
        // data carrying a bitmap, the album case on checked items.
        switch (requestCode) {
            case PIC_REQUEST_CODE_WITH_DATA:// 照片的剪裁
                if (data != null) {
                    if (data.getParcelableExtra("data") != null) {
                        Bitmap photo = (Bitmap) data.getParcelableExtra("data");// 返回的Bitmap格式的图片
                        if (choose == 1) {
                            frontid.setImageBitmap(photo);
                        } else if (choose == 2) {
                            backid.setImageBitmap(photo);
                        }
                        // getPhotoDir gives a path for the bitmap; an empty path skips the upload,
                        // so the image is shown but nothing is added to medias.
                        String headUrl = Utils.getPhotoDir(UnFrozenActivity.this, photo);
                        if (!headUrl.isEmpty()) {
                            dialog.show();
                            XTools.uploadimg(false, new File(headUrl),
                                    new okhttp3.Callback() {
                                        @Override
                                        public void onResponse(Call call, Response response)
                                                throws IOException {
                                            if (dialog != null) {
                                                dialog.dismiss();
                                            }
                                            // Only element 0 of the reply is kept; a null or empty
                                            // array adds nothing and shows no message.
                                            JSONArray media = HttpUtils.getArray(response);
                                            if (media != null && media.length() > 0) {
                                                try {
                                                    medias.put(media.get(0));
                                                } catch (JSONException e) {
                                                    ExceptionUtils.getException(e);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call call, IOException e) {
                                            // The image stays in its ImageView but medias is
                                            // unchanged.
                                            XiaoshiApplication.Otoast("上传失败请重试");
                                            if (dialog != null) {
                                                dialog.dismiss();
                                            }
                                        }
                                    });
                        }
                    }
                }
                break;
            case PIC_REQUEST_CODE_SELECT_CAMERA:

                // A cancelled shot leaves no file at the path, and the return skips
                // super.onActivityResult.
                if (mCurrentPhotoFile.exists()) {

                    try {
                        Uri imgUri = Uri.fromFile(mCurrentPhotoFile);
                        // 先注册扫描广播接收器，再请求扫描拍摄的照片
                        try {
                            IntentFilter intentFilter = new IntentFilter(
                                    Intent.ACTION_MEDIA_SCANNER_STARTED);
                            intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
                            // With a data scheme declared, the filter matches only intents
                            // carrying a file Uri, such as the scan request sent below.
                            intentFilter.addDataScheme("file");
                            intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            registerReceiver(actionReceiver, intentFilter);
                        } catch (RuntimeException ex) {
                            // A registration failure is logged and the scan request still goes
                            // out, but then no polling starts.
                            ExceptionUtils.getException(ex);
                        }
                        // Asks the scanner to index this one file; the receiver just registered
                        // also matches this broadcast, and that match is what starts
                        // ScanMediaThread through SCAN_MEDIA_FILE.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imgUri);
                        sendBroadcast(intent);
                        break;
                    } catch (Exception e) {
                        Toast.makeText(UnFrozenActivity.this, "程序异常", Toast.LENGTH_LONG).show();
                        ExceptionUtils.getException(e);
                        L.e("Cannot crop image:");
                    }
                } else {
                    return;
                }
                break;
            case PIC_Select_CODE_ImageFromLoacal:
                // The first checked item's thumbnail Uri becomes localuri so galleryPhoto crops it
                // directly; the helper is then marked as having a result.
                if (LocalImageHelper.getInstance().getCheckedItems().size() != 0) {
                    localuri = LocalImageHelper.getInstance().getCheckedItems()
                            .get(0).getThumbnailUri();
                    galleryPhoto();
                    LocalImageHelper.getInstance().setResultOk(true);
                } else {
                    // With no pick the return skips super; the picked case has no break and falls
                    // into default.
                    return;
                }
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void unfrozen() {
        // The ID number is checked before the name, and only the first missing one is reported.
        // manname and mannum go on even if empty, and medias may hold any number of entries.
        if (TextUtils.isEmpty(idnum.getText().toString())) {
            XiaoshiApplication.Otoast("请填写身份证号");
        } else if (TextUtils.isEmpty(name.getText().toString())) {
            XiaoshiApplication.Otoast("请填写真实姓名");
        } else {
            // Avoids a second show while an upload's dialog is still up.
            if (!dialog.isShowing()) {
                dialog.show();
            }
            Intent it = new Intent(this, UnFrozenVerifyActivity.class);
            it.putExtra("idnum", idnum.getText().toString());
            it.putExtra("name", name.getText().toString());
            it.putExtra("medias", medias.toString());
            it.putExtra("manname", manname.getText().toString());
            it.putExtra("mannum", mannum.getText().toString());
            startActivity(it);
            // finish also clears LocalImageHelper, so this screen is gone once verification
            // begins.
            finish();
        }
    }

    @Override
    public String getPagename() {
        // Same text as the title set in onCreate.
        return "解除挂失";
    }
}
