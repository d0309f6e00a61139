/*
 * Full-screen pager for browsing every picture message of one chat, oldest first. start passes the
 * chat id and the tapped image's local path and URL; onCreate wires an initially empty adapter to
 * the pager, then queryimgs loads picture messages from the local greenDAO database, turns each
 * attachment into a local path or URL, and selects the page matching the tapped image. Each page
 * is a ZoomImageView loaded through Fresco that is told its size once the image is decoded.
 */
package com.garridex.xiaoshi.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.chat.model.Attachment;
import com.garridex.xiaoshi.data.DaoMaster;
import com.garridex.xiaoshi.data.MessageDao;
import com.garridex.xiaoshi.data.model.Message;
import com.garridex.xiaoshi.utils.ExceptionUtils;
import com.garridex.xiaoshi.utils.L;
import com.garridex.xiaoshi.widget.zoomimage.MultiTouchViewPager;
import com.garridex.xiaoshi.widget.zoomimage.ZoomImageView;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class WatchMsgPicActivity extends BaseActivity {
    MultiTouchViewPager vp;
    protected ImageAdapter imageAdapter;
    protected ArrayList<String> paths = new ArrayList<>();
    String chatid;
    String currenturl, currentpath;

    int currentindex = 0;

    @Override
    public String getPagename() {
        return null;
    }

    /**
     * Either path or url may be null; the entry equal to whichever is set becomes the first page
     * shown.
     */
    public static void start(Context context, String chatid, String path, String url) {
        Intent intent2 = new Intent();
        intent2.putExtra("id", chatid);
        intent2.putExtra("url", url);
        intent2.putExtra("path", path);
        intent2.setClass(context, WatchMsgPicActivity.class);
        context.startActivity(intent2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        setContentView(R.layout.activity_watch_msg_pic);
        chatid = getIntent().getStringExtra("id");
        currenturl = getIntent().getStringExtra("url");
        currentpath = getIntent().getStringExtra("path");
        vp = (MultiTouchViewPager) findViewById(R.id.vp);
        imageAdapter = new ImageAdapter(paths);
        vp.setAdapter(imageAdapter);
        // Keeps one page on each side built ahead; farther pages go through destroyItem.
        vp.setOffscreenPageLimit(1);
        // The list is still empty and the index 0 here; the real page is chosen at the end of
        // queryimgs.
        vp.setCurrentItem(currentindex);
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                L.d(position+"");
            }

            @Override
            public void onPageSelected(int position) {
                currentindex=position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                L.d(state+"");
            }
        });
        queryimgs();
    }

    private void queryimgs() {
        MessageDao messageDao = DaoMaster.getDefaultDaoSession(this).getMessageDao();
        QueryBuilder<Message> queryBuilder = messageDao.queryBuilder();
        // Only PICTURE messages of this chat, ordered by MsgTimestamp ascending, so page order
        // follows chat order.
        queryBuilder.where(MessageDao.Properties.ChatListId.eq(chatid),MessageDao.Properties.MsgType.eq("PICTURE")).orderAsc(MessageDao.Properties.MsgTimestamp);
        List<Message> messages = queryBuilder.list();
        // With no pictures the activity closes; finish does not return, so the matching loop below
        // runs over the empty list and leaves index 0.
        if(messages.size()==0) {
            finish();
        }else{
            for (int i = 0; i <messages.size() ; i++) {
                try {
                    Attachment attachment = Attachment.objectFromData(messages.get(i).getAttach());
                    // A local path wins over the URL, so a picture sent from this device opens
                    // from disk; an attachment that fails to parse is skipped and adds no page.
                    if(attachment.path!=null){
                       paths.add(attachment.path);
                    }else{
                        paths.add(attachment.url);
                    }
                } catch (Exception e) {
                    ExceptionUtils.getException(e);
                }
            }
            imageAdapter.notifyDataSetChanged();
        }
        // Compares every entry with both the tapped path and URL; the last match wins and no match
        // keeps 0. Example: entries [p0, u1, p2] with currenturl equal to u1 give currentindex 1.
        for (int i = 0; i <paths.size() ; i++) {
            if((currentpath!=null&&currentpath.equals(paths.get(i)))||(currenturl!=null&&currenturl.equals(paths.get(i)))){
                currentindex=i;
            }
        }
        vp.setCurrentItem(currentindex);
    }
    public class ImageAdapter extends PagerAdapter {

        private ArrayList<String> list;

        public ImageAdapter(ArrayList<String> photolist) {
            // Holds the same list object as paths, so entries added in queryimgs appear after
            // notifyDataSetChanged.
            list = photolist;
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by their root view, which instantiateItem returns.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // The default POSITION_UNCHANGED keeps built pages as they are when the data set
            // changes.
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View localView = getLayoutInflater().inflate(R.layout.activity_image_browse, null);
            final ZoomImageView iv = (ZoomImageView) localView.findViewById(R.id.iv);
            PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();
            controller.setUri(list.get(position).contains("http")?list.get(position):"file://"+list.get(position));
            // Passes the view's current controller so Fresco can reuse it.
            controller.setOldController(iv.getController());
            controller.setControllerListener(new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                    super.onFinalImageSet(id, imageInfo, animatable);
                    // No decoded image info means nothing to size, so the view is left unchanged.
                    if (imageInfo == null) {
                        return;
                    }
                    // Gives the zoom view the decoded width and height so it can fit and scale the
                    // picture.
                    iv.update(imageInfo.getWidth(), imageInfo.getHeight());
                }
            });
            iv.setController(controller.build());
            container.addView(localView);
            return localView;
        }
    }
}
