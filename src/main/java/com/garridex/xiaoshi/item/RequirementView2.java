/*
 * Renders one requirement card: the poster's avatar, name, title, text, relative creation time,
 * city and price, plus one media area picked by the view type. That area is a video player, a
 * single tappable image, or a voice bar with its own player and seek bar. setView must run after
 * inflation, because it writes to the child views that onFinishInflate binds. It hides every media
 * container and then shows only the one for the given type. For voice items the audio button
 * toggles playback, and a Handler loop updates the seek bar and elapsed time once a second until
 * playback completes or the view leaves the window.
 */
package com.garridex.xiaoshi.item;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.activity.ImageBrowserActivity;
import com.garridex.xiaoshi.activity.RequirementDetailActivity;
import com.garridex.xiaoshi.activity.SkillerDetailActivity;
import com.garridex.xiaoshi.activity.SpecialistDetailsActivity;
import com.garridex.xiaoshi.audio.VoiceManager;
import com.garridex.xiaoshi.model.Media;
import com.garridex.xiaoshi.model.Requirement;
import com.garridex.xiaoshi.net.HttpManager;
import com.garridex.xiaoshi.recorder.media.MediaPlayer;
import com.garridex.xiaoshi.utils.ExceptionUtils;
import com.garridex.xiaoshi.utils.Utils;
import com.garridex.xiaoshi.view.VideoView;
import com.yanzhenjie.nohttp.Logger;

import java.io.IOException;
import java.util.ArrayList;

public class RequirementView2 extends RelativeLayout {
	private LinearLayout root;
	private TextView name, time, content, price, city, title;
	private ImageView audio;
	private final int MUSICDURATION = 1;
	/**
	 * Message code for the once-a-second progress refresh. It is posted when playback starts and
	 * removed on completion and on detach.
	 */
	private final int UPDATE = 2;
	VideoView video;
	CardView layoutvideo;
	LinearLayout layout2img, ll_imgs;
	SimpleDraweeView img, img1, img2, img3, img4, img5;
	private HorizontalScrollView layoutimgs;
	TextView tv_title, tv_time_start, tv_time_end;
	SeekBar seekbar;
	RelativeLayout rl_voice_title, rl_voice, rl_title;
	TextView tv_voice, tv_more;
	MediaPlayer mediaPlayer;
	VoiceManager vm;
	/**
	 * View type supplied by the caller, which setView switches on: 1 is video, 2 to 4 a single
	 * image, 5 voice, and any other value shows no media.
	 */
	int type;
	Requirement requirement;
	ArrayList<Media> medias;
	Context context;

	public RequirementView2(Context context) {
		super(context);
		this.context = context;
		// When the view is built from code the framework never calls onFinishInflate, so it is
		// called here to inflate the layout and bind the children. context is assigned first
		// because onFinishInflate reads that field.
		onFinishInflate();
	}

	/**
	 * Used for XML inflation; the framework then calls onFinishInflate, which does the inflating
	 * and binding.
	 */
	public RequirementView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public RequirementView2(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
	}

	SimpleDraweeView head;

	@Override
	protected void onFinishInflate() {
		// Inflates the item layout into this view itself, then binds the children; initview has to
		// follow the inflate or every findViewById would return null.
		LayoutInflater.from(context).inflate(R.layout.item_requirementview2,
				this);
		initview();
		super.onFinishInflate();
	}

	private void initview() {
		vm = new VoiceManager(context, null, null, null);
		head = (SimpleDraweeView) findViewById(R.id.head);
		name = (TextView) findViewById(R.id.name);
		title = (TextView) findViewById(R.id.title);
		content = (TextView) findViewById(R.id.content);
		layoutimgs = (HorizontalScrollView) findViewById(R.id.layoutimgs);
		root = (LinearLayout) findViewById(R.id.root);
		time = (TextView) findViewById(R.id.time);
		price = (TextView) findViewById(R.id.price);
		audio = (ImageView) findViewById(R.id.audio);
		city = (TextView) findViewById(R.id.city);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_time_start = (TextView) findViewById(R.id.tv_time_start);
		tv_time_end = (TextView) findViewById(R.id.tv_time_end);
		img = (SimpleDraweeView) findViewById(R.id.img);
		layoutvideo = (CardView) findViewById(R.id.layoutvideo);
		video = (VideoView) findViewById(R.id.video);
		layout2img = (LinearLayout) findViewById(R.id.layout2img);
		img1 = (SimpleDraweeView) findViewById(R.id.img1);
		img2 = (SimpleDraweeView) findViewById(R.id.img2);
		img3 = (SimpleDraweeView) findViewById(R.id.img3);
		img4 = (SimpleDraweeView) findViewById(R.id.img4);
		img5 = (SimpleDraweeView) findViewById(R.id.img5);
		layoutimgs = (HorizontalScrollView) findViewById(R.id.layoutimgs);
		rl_voice_title = (RelativeLayout) findViewById(R.id.rl_voice_title);
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		seekbar = (SeekBar) findViewById(R.id.seekbar);
		ll_imgs = (LinearLayout) findViewById(R.id.ll_imgs);
		rl_voice = (RelativeLayout) findViewById(R.id.rl_voice);
		tv_voice = (TextView) findViewById(R.id.tv_voice);
		tv_more = (TextView) findViewById(R.id.tv_more);
      // Tapping the avatar opens the poster's profile: skillerType 0 goes to the specialist page
      // and any other value to the skiller page, both keyed by uid under "id". Nothing happens
      // until setView has supplied a requirement.
      head.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(requirement!=null)
			{
				  if (requirement.skillerType == 0) {
		                Intent it = new Intent(context, SpecialistDetailsActivity.class);
		                it.putExtra("id", requirement.uid);
		                context.startActivity(it);
		            } else {
		                Intent it = new Intent(context, SkillerDetailActivity.class);
		                it.putExtra("id", requirement.uid);
		                context.startActivity(it);
		            }
			}
		}
	});
       // Tapping anywhere else on the card opens the requirement detail, passing the numeric id
       // converted to a String under "id".
       setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View v) {
			if(requirement!=null)
			{
				 Intent it = new Intent(context, RequirementDetailActivity.class);
				 it.putExtra("id", ""+requirement.id);
                context.startActivity(it);
			}
			
		}
	});
	}

	/**
	 * 格式化播放时间
	 */
	private String formatTimeFromProgress(int progress) {
		// Takes milliseconds and drops the remainder: 75500 ms gives 75 s, so 1 min 15 s and
		// "01:15". Minutes are padded to two digits but not capped, so 6000000 ms gives "100:00".
		progress /= 1000;
		int min = progress / 60;
		int sec = progress % 60;
		String text;
		text = min < 10 ? "0" + min : "" + min;
		text = text + ":" + (sec < 10 ? "0" + sec : "" + sec);
		return text;
	}

	public void setView(Requirement item, int viewtype, ArrayList<Media> media) {
		type = viewtype;
		medias = media;
		requirement = item;
		// Every media container is hidden first, so rebinding with another type leaves only the
		// new type's area visible.
		layoutvideo.setVisibility(View.GONE);
		img.setVisibility(View.GONE);
		layout2img.setVisibility(View.GONE);
		layoutimgs.setVisibility(View.GONE);
		rl_voice.setVisibility(View.GONE);
		ll_imgs.setVisibility(View.GONE);
		rl_voice_title.setVisibility(View.GONE);
		head.setImageURI(HttpManager.getthumurl(item.imgUrl));
		name.setText(item.userName);
		content.setText(item.content);
		title.setText(item.title);
		time.setText(Utils.DiffTime(item.createTime));
		if (item.address != null && item.address.city != null) {
			city.setText(item.address.city);
		} else {
			city.setText("");
		}

		// Toggles playback on the voice player, and starting also posts UPDATE to begin the
		// progress loop. The player exists only after a type-5 setView, so on other items the call
		// throws and the catch just prints the trace.
		audio.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				   try {
					if(mediaPlayer.isPlaying())
					   {
						   mediaPlayer.pause();
					   }else{
						   mediaPlayer.start();
						   handler.sendEmptyMessage(UPDATE);
					   }
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		if (!TextUtils.isEmpty("" + item.price))
			price.setText(XiaoshiApplication.getspantext(
					"¥ " + item.price, 1));
		else
			price.setText("¥0");

		// Each media branch reads medias.get(0). An empty or null list throws into the outer
		// catch, which passes the exception to ExceptionUtils and keeps whatever visibility that
		// branch had already set.
		try {
			switch (type) {
			case 1:
				layoutvideo.setVisibility(View.VISIBLE);
				rl_title.setVisibility(View.VISIBLE);
				video.setpath(HttpManager.geturl(medias.get(0).url),
						HttpManager.getthumurl(medias.get(0).thumbnail),
						medias.get(0).duration);
				break;
			case 2:
				img.setVisibility(View.VISIBLE);
				rl_title.setVisibility(View.VISIBLE);
				img.setImageURI(HttpManager.getthumurl(medias.get(0).url));
				clickImg();
				
				break;
			case 3:
				img.setVisibility(View.VISIBLE);
				rl_title.setVisibility(View.VISIBLE);
				img.setImageURI(HttpManager.getthumurl(medias.get(0).url));
				clickImg();
				break;
			case 4:
				img.setVisibility(View.VISIBLE);
				rl_title.setVisibility(View.VISIBLE);
				img.setImageURI(HttpManager.getthumurl(medias.get(0).url));
				clickImg();
				break;
			case 5:
				rl_voice_title.setVisibility(View.VISIBLE);
				rl_title.setVisibility(View.GONE);
				tv_title.setText(item.title);
				tv_time_end.setText(medias.get(0).duration);
				try {
					// Any player from an earlier bind is released before a new one replaces it, so
					// each view holds at most one player.
					if (mediaPlayer != null) {
						mediaPlayer.release();
					}
					mediaPlayer = new MediaPlayer();
					mediaPlayer.reset();
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
							mediaPlayer.setDataSource(HttpManager
									.geturl(item.media.get(0).url));
					// prepareAsync returns at once and preparation finishes in the background.
					mediaPlayer.prepareAsync();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Registered outside the inner try, so it is attached whenever the player object
				// was created, even if setting the source failed. On completion it rewinds the
				// seek bar and the elapsed label to zero and stops the UPDATE loop.
				mediaPlayer.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
					
					@Override
					public void onCompletion(android.media.MediaPlayer mp) {
						seekbar.setProgress(0);
						tv_time_start.setText("00:00");
						handler.removeMessages(UPDATE);
						Logger.e("播放完成");
					}
				});
				break;

			default:
				break;
			}
		} catch (Exception e) {
			ExceptionUtils.getException(e);
		}

	}

	/**
	 * 点击图片
	 */
	private void clickImg() {
		// Collects the full URLs of all non-null media whose type is 1, in list order. The browser
		// opens at index 0 of this list, while the card itself shows the thumbnail of
		// medias.get(0).
		ArrayList<String> imgs = new ArrayList<String>();
		for (int i = 0; i < medias.size(); i++) {
			if(medias.get(i)!=null)
			// media type 1 is a picture
			if (medias.get(i).type == 1)
				imgs.add(HttpManager.geturl(medias.get(i).url));
		}
		img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(context, ImageBrowserActivity.class);
				it.putStringArrayListExtra("PATHSLIST", imgs);
				it.putExtra("CURRENT_ITEM", 0);
				context.startActivity(it);
			}
		});
	}

	/**
	 * Created without a Looper, so it runs on the thread that constructs the view, which lets
	 * handleMessage update the seek bar and labels.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATE:
				// 获取当前播放的位置
				try {
					// The next refresh is queued even after a failure below, so the loop continues
					// until onCompletion or onDetachedFromWindow removes UPDATE.
					int position = mediaPlayer.getCurrentPosition();
					//获取音乐的总时间
					int time = mediaPlayer.getDuration();
					//按进度条最大值换算
					int max = seekbar.getMax();
					// Scales the position to the bar's range: at 30000 ms of 120000 ms with max
					// 100, 30000*100/120000 = 25. The product is an int and must stay under 2^31.
					// A zero duration throws and is caught below.
					seekbar.setProgress(position*max/time);
					tv_time_start.setText(formatTimeFromProgress(position));

				} catch (Exception e) {
					e.printStackTrace();
				}
				// 每隔1秒更新一次
				handler.sendEmptyMessageDelayed(UPDATE, 1000);
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Only a voice item creates a player. The handler's UPDATE messages are removed here so
		// they stop firing.
		handler.removeMessages(UPDATE);
		if(mediaPlayer!=null)
		{
			// stop can throw IllegalStateException depending on the player's state; catching it
			// keeps release reachable.
			try {
				mediaPlayer.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			mediaPlayer.release();
			// Clearing the field makes a later voice setView skip releasing this already released
			// player.
			mediaPlayer = null;
		}
	}
}
