/*
 * Shows and edits the signed-in user's profile: the name, a masked phone number, the head picture,
 * and links to other edit screens. Field edits open other screens through startActivityForResult
 * with request codes 11 to 13, and onActivityResult writes the returned text back into the rows. A
 * new head picture reaches the server by one of two paths. Album selection goes through
 * LocalAlbum, setpic and uploadImgs. The camera and crop path goes through a media-scan receiver,
 * mPicHandler, galleryPhoto and a crop result that XTools uploads. Either upload ends in
 * updateuserinfo saving the returned url as headPortrait, followed by a user-info refresh through
 * DataDownload.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.album.common.LocalImageHelper;
import com.garridex.xiaoshi.album.ui.LocalAlbum;
import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.data.DataDownload;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.net.HttpManager;
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.net.XAccount;
import com.garridex.xiaoshi.net.XTools;
import com.garridex.xiaoshi.utils.ExceptionUtils;
import com.garridex.xiaoshi.utils.ImageUtil;
import com.garridex.xiaoshi.utils.L;
import com.garridex.xiaoshi.utils.StatusBarUtils;
import com.garridex.xiaoshi.utils.Utils;
import com.garridex.xiaoshi.view.MyItem;
import com.garridex.xiaoshi.widget.MenuDialog;
import com.garridex.xiaoshi.widget.ToastUtils;
import com.garridex.xiaoshi.widget.dragrecyclerview.ImageInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

public class MyInfoActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout lediteinfo, laccountsetting;
    private SimpleDraweeView head;
    private MyItem name, changephone, setpassword, introduce;
    private RelativeLayout changehead;
    /**
     * Menu labels for showmenu: position 0 starts the camera branch and position 1 starts the
     * album branch.
     */
    String[] menutext = {"拍照", "从相册选择"};

    /**
     * Read from the launching intent's editeinfo extra, which defaults to true when absent.
     */
    boolean editeinfo;
    List<LocalImageHelper.LocalFile> pictures = new ArrayList<LocalImageHelper.LocalFile>();
    List<ImageInfo> dragList = new ArrayList<>();
    /**
     * Number of checked album items already handled. setpic only acts when the helper holds more
     * items than this, so a repeated result with the same selection does nothing.
     */
    int count;
    /**
     * Chooses which slot of imgurl and LocalImgurl setpic fills, at index picType minus 1. onClick
     * sets it to 1 for the head picture.
     */
    int picType=1;
    /**
     * Filesystem path of the chosen image for each slot, passed as a whole to
     * HttpManager.uploadImgs.
     */
    String[] imgurl = new String[1];
    /**
     * Original URI string of the chosen image, used to preview the head before the upload returns.
     */
    String[] LocalImgurl = new String[1];
    /**
     * Progress dialog built once in initview and shared by the crop upload callbacks and
     * updateuserinfo, which dismiss it.
     */
    Dialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.half_transparent);
        editeinfo = getIntent().getBooleanExtra("editeinfo", true);
        initview();
        // True keeps the edit section and hides the account section, and false does the reverse.
        if (editeinfo) {
            laccountsetting.setVisibility(View.GONE);
        } else {
            lediteinfo.setVisibility(View.GONE);
        }
    }

    private void initview() {
        // Created before any click can happen, so the upload callbacks and the receiver
        // registration in onActivityResult find non-null objects.
        dialog= ToastUtils.showProgressDialog(this,"正在更新");
        actionReceiver = new MediaActionReceiver();
        ((TextView) findViewById(R.id.title)).setText("账号管理");
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lediteinfo = (LinearLayout) findViewById(R.id.editeinfo);
        laccountsetting = (LinearLayout) findViewById(R.id.accountsetting);
        head = (SimpleDraweeView) findViewById(R.id.head);
        changehead = (RelativeLayout) findViewById(R.id.changehead);
        name = (MyItem) findViewById(R.id.name);
        changephone = (MyItem) findViewById(R.id.changephone);
        introduce = (MyItem) findViewById(R.id.introduce);
        setpassword = (MyItem) findViewById(R.id.setpassword);
        // The rows start from the cached UserInfo singleton, and the phone number is shown through
        // Utils.getHidePhonenum rather than as stored.
        head.setImageURI(UserInfo.getUserinfo().userHead);

        name.setcontent(UserInfo.getUserinfo().userName);
        changephone.setcontent(Utils.getHidePhonenum(UserInfo.getUserinfo().account));
        changehead.setOnClickListener(this);
        changephone.setOnClickListener(this);
        setpassword.setOnClickListener(this);
        introduce.setOnClickListener(this);
        name.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent it = new Intent();
        switch (v.getId()) {
            case R.id.name:
                it.setClass(this, EditeInfoActivity.class);
                it.putExtra("type", 0);
                startActivityForResult(it, 11);
                break;
            case R.id.introduce:
                it.setClass(this, EditeInfoActivity.class);
                it.putExtra("type", 2);
                startActivityForResult(it, 13);
                break;
            case R.id.changehead:
                // The head change uses the album picker limited to one picture. The helper
                // selection and count are reset first, so setpic sees the new pick as more than
                // zero items. The result comes back as request code 1.
                intent.setClass(mContext, LocalAlbum.class);
                intent.putExtra("takepic", true);
                intent.putExtra("TOTALCOUNT",1);
                LocalImageHelper.getInstance().clear();
                count = 0;

                startActivityForResult(intent, 1);
                picType=1;
                break;
            case R.id.changephone:
                it.setClass(this, ChangePhoneActivity.class);
                startActivityForResult(it, 12);
                break;
            case R.id.setpassword:
                it.setClass(this, EditeInfoActivity.class);
                it.putExtra("type", 1);
                startActivity(it);
                break;
            default:
                break;
        }
    }

    /**
     * Takes the newest checked album item, resolves it to a file path, previews it and uploads it.
     * Example: after a fresh pick the helper holds 1 item and count is 0, so 1 > 0 passes, slot 0
     * is filled and count becomes 1. A second result with the same single item fails the check and
     * returns without uploading.
     */
    private void setpic() {

        pictures = LocalImageHelper.getInstance().getCheckedItems();
        if (pictures != null && pictures.size() > 0 && pictures.size() > count) {

            if (picType==1||picType==2||picType==3){
                if(!TextUtils.isEmpty(Utils.getPathFromUri(this,Uri.parse(pictures.get(pictures.size() - 1).getOriginalUri())))){
                    imgurl[picType-1]= Utils.getPathFromUri(this,Uri.parse(pictures.get(pictures.size() - 1).getOriginalUri()));
                }else{
                    if (pictures.get(pictures.size() - 1).getOriginalUri().contains("file://")){
                        imgurl[picType-1]=pictures.get(pictures.size() - 1).getOriginalUri().replace("file://", "");
                    }
                }
                LocalImgurl[picType-1]=pictures.get(pictures.size() - 1).getOriginalUri();
            }

            count = pictures.size();
        } else {
            return;
        }
        // The preview uses the original URI string, not the resolved path.
        if (picType==1){
            head.setImageURI(LocalImgurl[picType-1]);
        }

        uploadImgs();

    }

    /**
     * Uploads every entry of imgurl in one request. Only response entries with type 1 are used,
     * and of those only the one whose file name before the first dot is 0. For example, fname
     * 0.jpg gives index 1 and prefix 0 and updates the head, while 10.jpg gives prefix 10 and is
     * skipped.
     */
    private void uploadImgs(){
        HttpManager.uploadImgs(imgurl,new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                XiaoshiApplication.Otoast("上传失败请重试");
            }

            @Override
            public void onResponse(Call call, Response response){
                JSONArray array= HttpUtils.getArray(response);
                if (array!=null){
                    try {
                        for (int i=0;i<array.length();i++){
                            if (array.getJSONObject(i).getInt("type")==1){
                                String fname=array.getJSONObject(i).getString("fname");
                                int _index=fname.indexOf(".");
                                if (_index>-1&&fname.substring(0,_index).equals("0")){
                                    // The returned url is saved as the headPortrait field, and
                                    // then DataDownload is asked to download user info again.
                                    updateuserinfo("headPortrait", array.getJSONObject(i).getString("url"));
                                    DataDownload.getInstance(MyInfoActivity.this).downloadUserinfo();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Selections in the shared LocalImageHelper singleton are cleared on leaving, so the next
        // screen that uses the album does not inherit this pick.
        LocalImageHelper.getInstance().clear();
    }

    /**
     * Offers the camera or the album as the source of a new head picture, and both branches need
     * mounted external storage. The camera branch records the target file in mCurrentPhotoFile and
     * clears localuri. A null localuri later makes galleryPhoto look the photo up in the media
     * store instead of cropping a picked URI.
     */
    private void showmenu() {
        new MenuDialog(this, new MenuDialog.IOnItemSelectListener() {
            @Override
            public void onItemClick(int i) {
                switch (i) {
                    case 0:
                        try {
                            localuri = null;
                            if (Environment.getExternalStorageState().equals(
                                    Environment.MEDIA_MOUNTED)) {
                                // mkdirs is needed because the camera writes to the file passed as
                                // EXTRA_OUTPUT, and the folder may not exist yet.
                                PHOTO_DIR.mkdirs();
                                fileName = Utils.getPhotoFileName();
                                mCurrentPhotoFile = new File(PHOTO_DIR, fileName);
                                Intent cIntent = getTakePickIntent(mCurrentPhotoFile);
                                startActivityForResult(cIntent, PIC_REQUEST_CODE_SELECT_CAMERA);
                            } else {
                                XiaoshiApplication.Otoast("没有SD卡,不能进行此操作！");
                            }
                        } catch (ActivityNotFoundException anf) {
                            Toast.makeText(MyInfoActivity.this, "",
                                    Toast.LENGTH_LONG).show();
                        }
                        break;
                    case 1:
                        // The album branch clears earlier selections and asks for one picture, and
                        // its result arrives as PIC_Select_CODE_ImageFromLoacal.
                        if (Environment.getExternalStorageState().equals(
                                Environment.MEDIA_MOUNTED)) {
                            LocalImageHelper.getInstance().clear();
                            Intent intent = new Intent(MyInfoActivity.this, LocalAlbum.class);
                            intent.putExtra("TOTALCOUNT", 1);
                            startActivityForResult(intent,
                                    PIC_Select_CODE_ImageFromLoacal);
                        }
                        break;
                }
            }
        }, menutext).show();
    }

    /**
     * Request codes for the crop, camera and album results handled in onActivityResult. They must
     * stay distinct from the codes 1 and 11 to 13 used by onClick.
     */
    private static final int PIC_REQUEST_CODE_WITH_DATA = 2;
    private static final int PIC_REQUEST_CODE_SELECT_CAMERA = 3;
    private static final int PIC_Select_CODE_ImageFromLoacal = 4;
    /**
     * Camera output folder under external storage; each photo file gets its name from
     * Utils.getPhotoFileName.
     */
    private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory()
            + "/DCIM/Camera");
    private String fileName;
    private File mCurrentPhotoFile;

    /**
     * Camera capture intent that writes the full image to the given file rather than returning it
     * in the result.
     */
    public static Intent getTakePickIntent(File f) {

        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE", null);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
        return intent;

    }

    /**
     * Square crop request: aspect 1:1 scaled to 180 by 180 pixels. return-data asks the cropper to
     * put the bitmap in the result's data extra, which the PIC_REQUEST_CODE_WITH_DATA branch
     * reads.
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
     * Scan state codes posted to mPicHandler as message what values. SCAN_MEDIA_FILE_FINISH itself
     * is only written to the log.
     */
    private static final String SCAN_MEDIA_FILE_FINISH = "ACTION_MEDIA_SCANNER_SCAN_FILE_FINISH";
    private static final int SCAN_MEDIA_START = 1;

    private static final int SCAN_MEDIA_FINISH = 2;

    private static final int SCAN_MEDIA_FILE = 3;//媒体库扫描相关

    private static final int SCAN_MEDIA_FILE_FINISH_INT = 4;

    private static final int SCAN_MEDIA_FILE_FAIL_INT = 5;

    /**
     * Starts the crop step. When localuri is set by the album branch, it crops that URI directly.
     * Otherwise it looks up the camera file by display name in the external image store, takes the
     * last matching row and reads column 0 as the row id. It then crops the content URI built from
     * that id, closes the loading dialog and unregisters actionReceiver.
     */
    private void galleryPhoto() {
        try {
            if (localuri != null) {
                Intent intent = getCropImageIntent(Uri.parse(localuri));
                if (intent != null) {
                    startActivityForResult(intent, PIC_REQUEST_CODE_WITH_DATA);
                }
            } else {
                Uri imgUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver cr = MyInfoActivity.this.getContentResolver();
                Cursor cursor = cr.query(imgUri, null, "_display_name=?",
                        new String[]{mCurrentPhotoFile.getName()}, null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToLast();
                    long id = cursor.getLong(0);
                    Uri uri = ContentUris.withAppendedId(imgUri, id);
                    Intent intent = getCropImageIntent(uri);
                    if (intent != null) {
                        startActivityForResult(intent,
                                PIC_REQUEST_CODE_WITH_DATA);
                    }
                }

                if (delLoadingDialog != null && delLoadingDialog.isShowing()) {
                    delLoadingDialog.dismiss();
                }
                // Wrapped because unregisterReceiver throws when the receiver is not registered,
                // for instance after a failed registration in onActivityResult.
                try {
                    unregisterReceiver(actionReceiver);
                } catch (Exception ex) {

                }

            }
        } catch (Exception e) {
        }


    }

    private ProgressDialog delLoadingDialog = null;
    /**
     * Created with the activity, so it runs messages on the activity's thread, and scan events
     * from the receiver and the polling thread reach galleryPhoto there. Either finish message
     * starts the crop, while the failure message only closes the loading dialog and unregisters
     * the receiver.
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
                    galleryPhoto();
                    break;

                case SCAN_MEDIA_FILE:
                    L.i("sccan file");
                    // Polls up to 40 times with 300 ms between attempts, about 12 seconds at most,
                    // waiting for the camera file to appear in the media store.
                    ScanMediaThread sthread = new ScanMediaThread(MyInfoActivity.this, 40, 300);
                    sthread.run();
                    break;
                case SCAN_MEDIA_FILE_FINISH_INT:
                    L.i("sccan file finish");
                    galleryPhoto();
                    break;
                case SCAN_MEDIA_FILE_FAIL_INT:
                    L.i("sccan file fail");
                    if (delLoadingDialog != null && delLoadingDialog.isShowing()) {
                        delLoadingDialog.dismiss();
                    }
                    try {
                        unregisterReceiver(actionReceiver);
                    } catch (Exception e) {
                        L.e("actionReceiver not registed");
                    }
                    break;
            }
        }

    };


    /**
     * Polls the external image store for a row named like mCurrentPhotoFile, sleeping interval
     * milliseconds before each query. It reports SCAN_MEDIA_FILE_FINISH_INT on the first hit, or
     * SCAN_MEDIA_FILE_FAIL_INT after scanCount misses. The defaults of 5 tries at 50 ms are
     * replaced by the constructor's arguments.
     */
    class ScanMediaThread extends Thread {
        private int scanCount = 5;
        private int interval = 50;
        private Context cx = null;

        public ScanMediaThread(Context context, int count, int i) {
            scanCount = count;
            interval = i;
            cx = context;
            setName(System.currentTimeMillis() + "_`");
        }

        public void run() {
            L.i("scan thread start");
            if (cx != null) {
                try {
                    Uri imgUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    ContentResolver cr = MyInfoActivity.this.getContentResolver();
                    int j = 0;
                    for (; j < scanCount; j++) {
                        Thread.sleep(interval);
                        Cursor cursor = cr.query(imgUri, null, "_display_name=?",
                                new String[]{mCurrentPhotoFile.getName()}, null);
                        L.i("scan thread " + j);
                        if (cursor != null && cursor.getCount() > 0) {
                            L.i("send finish " + SCAN_MEDIA_FILE_FINISH);
                            mPicHandler
                                    .sendEmptyMessage(SCAN_MEDIA_FILE_FINISH_INT);
                            break;
                        }
                    }
                    // j equals scanCount only when the loop ran out without a break. For example,
                    // with 40 tries and no hit, j ends at 40 and the failure message is sent.
                    if (j == scanCount) {
                        L.i("send fail ");
                        mPicHandler.sendEmptyMessage(SCAN_MEDIA_FILE_FAIL_INT);
                    }
                } catch (Exception e) {
                    // An interrupted sleep or a query error is logged, and neither message is
                    // sent.
                    ExceptionUtils.getException(e);
                }
            }

        }

    }

    private BroadcastReceiver actionReceiver;

    /**
     * Turns media scanner broadcasts into mPicHandler messages. The started, finished and
     * single-file scan actions map to SCAN_MEDIA_START, SCAN_MEDIA_FINISH and SCAN_MEDIA_FILE.
     */
    public class MediaActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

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

    /**
     * Thumbnail URI of the album pick. Null means the camera path, which galleryPhoto resolves
     * through the media store.
     */
    String localuri;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PIC_REQUEST_CODE_SELECT_CAMERA:
                // The camera result is used only if the output file exists. The receiver is
                // registered with the file scheme so that scanner events carrying file URIs reach
                // mPicHandler. The scan broadcast then asks the media store to index the new photo
                // so galleryPhoto can find it by name.
                if (mCurrentPhotoFile.exists()) {
                    try {
                        Uri fileUri = Uri.fromFile(mCurrentPhotoFile);
                        try {
                            IntentFilter intentFilter = new IntentFilter(
                                    Intent.ACTION_MEDIA_SCANNER_STARTED);
                            intentFilter
                                    .addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
                            intentFilter.addDataScheme("file");
                            intentFilter
                                    .addAction("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                            registerReceiver(actionReceiver, intentFilter);
                        } catch (RuntimeException ex) {
                            ExceptionUtils.getException(ex);
                        }
                        sendBroadcast(new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                fileUri));
                    } catch (Exception e) {
                        Toast.makeText(this, "程序异常", Toast.LENGTH_LONG).show();
                        ExceptionUtils.getException(e);
                        L.e("Cannot crop image:");
                    }
                } else {
                    return;
                }
                break;
            case PIC_REQUEST_CODE_WITH_DATA:
                // The cropper returns the bitmap in the data extra. It is shown rounded, written
                // to a file by Utils.getPhotoDir and recycled after both uses, so photo must not
                // be touched afterwards. An empty path skips the upload.
                if (data != null && data.getParcelableExtra("data") != null) {
                    Bitmap photo = data.getParcelableExtra("data");
                    head.setImageBitmap(ImageUtil.toRoundBitmap(photo,160));
                    String headUrl = Utils.getPhotoDir(this, photo);
                    photo.recycle();
                    if (!headUrl.isEmpty()) {
                        dialog.show();
                        // The progress dialog is dismissed in both callbacks. On success, the
                        // first media entry's url becomes the new headPortrait.
                        XTools.uploadimg(true, new File(headUrl), new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                XiaoshiApplication.Otoast("上传失败请重试");
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                JSONArray medias = HttpUtils.getArray(response);
                                if (medias != null) {
                                    try {

                                        updateuserinfo("headPortrait", medias.getJSONObject(0).getString("url"));
                                        DataDownload.getInstance(MyInfoActivity.this).downloadUserinfo();
                                    } catch (JSONException e) {
                                        ExceptionUtils.getException(e);
                                    }
                                }

                            }
                        });
                    }
                }
                break;
            case PIC_Select_CODE_ImageFromLoacal:
                // Album pick for cropping: the first checked item's thumbnail URI becomes
                // localuri, which sends galleryPhoto straight to the crop intent.
                if (LocalImageHelper.getInstance().getCheckedItems().size() != 0) {
                    localuri = LocalImageHelper.getInstance().getCheckedItems().get(0).getThumbnailUri();
                    galleryPhoto();
                    LocalImageHelper.getInstance().setResultOk(true);
                } else {
                    return;
                }
                break;
            case 1:
                // Result of the head album picker started from onClick with request code 1.
                LocalImageHelper.getInstance().setResultOk(true);
                setpic();
                break;
            case 11:
                // Name editor result: non-empty text replaces the row content, and empty or absent
                // text keeps the old value.
                if (data != null) {
                    if (data.hasExtra("text") && !data.getStringExtra("text").isEmpty()) {
                        name.setcontent(data.getStringExtra("text"));
                    }
                } else return;
                break;
            case 12:
                if (data != null) {
                    // The returned phone number is masked with Utils.getHidePhonenum before
                    // display, as in initview.
                    if (data.hasExtra("text") && !data.getStringExtra("text").isEmpty()) {
                        changephone.setcontent(Utils.getHidePhonenum(data.getStringExtra("text")));
                    }
                } else return;
                break;
            case 13:
                if (data != null) {
                    if (data.hasExtra("text") && !data.getStringExtra("text").isEmpty()) {
                    }
                } else return;
                break;

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Saves one profile field on the server through XAccount. A non-null body from
     * HttpUtils.getString counts as success, and both outcomes close the shared dialog. A network
     * failure only reports that the network is unavailable and leaves the dialog as it is.
     */
    private void updateuserinfo(String key, String value) {
        XAccount.saveUserInfo(key, value, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                XiaoshiApplication.netnotavailable();
            }

            @Override
            public void onResponse(Call call, Response response){
                if (HttpUtils.getString(response) != null) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    XiaoshiApplication.OtoastSucceed("更新成功");
                } else {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    XiaoshiApplication.OtoastSucceed("更新失败");
                }
            }
        });
    }

    @Override
    public String getPagename() {
        return "个人信息";
    }
}
