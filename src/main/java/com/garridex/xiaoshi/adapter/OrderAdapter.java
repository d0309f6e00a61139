/*
 * Binds a list of orders into RecyclerView rows, choosing each row's status texts, counterpart
 * user, countdown and up to three action buttons from the order's status code and the adapter-wide
 * orderType. Button click handlers branch on the button's current label, so the labels set in the
 * status switch decide what a click does. They either open another screen through one shared
 * Intent, or copy ids into fields and then call delorder, demandreleaserConfirm or
 * demandskillerConfirm, which read those fields. Each successful server call posts an
 * "OrderListRefresh" event on EventBus so the list's owner can reload data. setAces and
 * setOrderType supply the data and mode before binding.
 */
package com.garridex.xiaoshi.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.activity.ApplyRefund;
import com.garridex.xiaoshi.activity.AppraiseActivity;
import com.garridex.xiaoshi.activity.CommentActivity;
import com.garridex.xiaoshi.activity.OrderDetailsActivityV2;
import com.garridex.xiaoshi.dialog.SureCancelDiaLog;
import com.garridex.xiaoshi.eventbus.MyEvent;
import com.garridex.xiaoshi.model.DataList;
import com.garridex.xiaoshi.model.Requirement;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.net.HttpManager;
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.net.Xrequirement;
import com.garridex.xiaoshi.utils.TimeUtil;
import com.yanzhenjie.httpmodule.http.CallServer;
import com.yanzhenjie.httpmodule.http.MySSLSocketFactory;
import com.yanzhenjie.httpmodule.http.Result;
import com.yanzhenjie.httpmodule.http.StringRequest;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.SimpleResponseListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.simple.eventbus.EventBus;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.ViewHolder> {
	/**
	 * Starts as an empty list so getItemCount returns 0 until setAces supplies real data.
	 */
	List<DataList> aces=new ArrayList<>();
	Activity context;
	/**
	 * When 1, rows show the skiller as the counterpart and "确认完成" goes through
	 * demandreleaserConfirm. Any other value shows the releaser and goes through
	 * demandskillerConfirm.
	 */
	int orderType;
	/**
	 * skillerId, releaseId and id are written by click handlers or binding just before the request
	 * methods read them. Calls must keep that order: set the field first, then call the request
	 * method.
	 */
	int skillerId;
    int releaseId;
	int id;
	/**
	 * Holds the item of the most recent bind only; click handlers read aces.get(position) at click
	 * time instead.
	 */
	DataList dataList;
	/**
	 * Replaced on every cancel or delete click; the btnSure callback dismisses whatever dialog
	 * this field holds.
	 */
	SureCancelDiaLog sureCancelDiaLog;

	/**
	 * One Intent is reused by every click in every row; each handler sets its target class and
	 * extras before starting the activity.
	 */
	Intent intent=new Intent();
	public OrderAdapter( Activity context) {
		this.context = context;
	}

	@Override
	public OrderAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflating with the parent but attachToRoot false applies the parent's layout params
		// while leaving attachment to the RecyclerView.
		View view= LayoutInflater.from(context).inflate(R.layout.item_orde_list,parent,false);
		OrderAdapter.ViewHolder holder=new OrderAdapter.ViewHolder(view);
		return holder;
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		dataList=aces.get(position);
	   	if (dataList!=null) {
	   		holder.tv_title.setText(dataList.getTitle());
	   		holder.tv_time.setText(TimeUtil.convertHHTime(dataList.getCreateTime())+" 发布");
	   		// Appending "" turns the price into a String; passing an int to setText would be
	   		// treated as a resource id.
	   		holder.tv_reward.setText(dataList.getPrice()+"");
	   		holder.itemView.setOnClickListener(new View.OnClickListener() {
		           @Override
		           public void onClick(View v) {
		               // The detail screen receives the order id plus the adapter's orderType so
		               // it can render the same side of the order.
		               intent.setClass(context,OrderDetailsActivityV2.class);
		               intent.putExtra("id",aces.get(position).getId());
		               intent.putExtra("orderType",orderType);
                       context.startActivity(intent);
		           }
		       });
            holder.tv_button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	// The label compared here must match the text set in the switch below exactly,
                	// or the click does nothing. Cancel and delete both end in delorder, and the
                	// id is read only after the user confirms in the dialog.
                	if (holder.tv_button1.getText().equals("取消订单")){
                		sureCancelDiaLog=new SureCancelDiaLog(context,1);
                		sureCancelDiaLog.show();
						sureCancelDiaLog.setSureCancelImpl(new SureCancelDiaLog.SureCancelImpl() {
							@Override
							public void btnSure(String content) {
								id=aces.get(position).getId();
								delorder();
								sureCancelDiaLog.dismiss();

							}
						});
					}

					if (holder.tv_button1.getText().equals("删除订单")){
                        sureCancelDiaLog=new SureCancelDiaLog(context,1);
                        sureCancelDiaLog.show();
                        sureCancelDiaLog.setSureCancelImpl(new SureCancelDiaLog.SureCancelImpl() {
                            @Override
                            public void btnSure(String content) {
                            	id=aces.get(position).getId();
                                delorder();
                                sureCancelDiaLog.dismiss();

                            }
                        });
                    }
                    if (holder.tv_button1.getText().equals("确认完成")){
					    // Either user info may be null here, as in the switch, so each id is read
					    // only when its user info is present.
					    if (aces.get(position).getSkillerUserInfo()!=null){
					        skillerId=aces.get(position).getSkillerUserInfo().getId();
					    }
					    if (aces.get(position).getReleaseUserInfo()!=null){
					        releaseId=aces.get(position).getReleaseUserInfo().getId();
					    }
					    id=aces.get(position).getId();
					    // The releaser endpoint needs release user info, which also supplied
					    // releaseId above; the skiller endpoint likewise needs skiller info. With
					    // the needed info missing, the click sends nothing.
					    if (orderType==1){
					    	if (aces.get(position).getReleaseUserInfo()!=null){
					    		demandreleaserConfirm();
					    	}
					    }else {
					    	if (aces.get(position).getSkillerUserInfo()!=null){
					    		demandskillerConfirm();
					    	}
					    }
					}
                }
            });
	   		holder.tv_button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	// The item is read when the click happens, so it reflects the current contents
                	// of aces at that position.
                	DataList item=aces.get(position);
                	if (holder.tv_button2.getText().equals("查看评论")){
						intent.setClass(context,AppraiseActivity.class);
                        intent.putExtra("orderCode",item.getOrderCode());
                        context.startActivity(intent);
					}
                	if (holder.tv_button2.getText().equals("服务申请")) {
                        intent.setClass(context, ApplyRefund.class);
                        intent.putExtra("ordercode", item.getOrderCode());
                        intent.putExtra("reqid", item.getDemandId());
                        intent.putExtra("content", item.getTitle());
                        // The refund screen receives the price as a String, built the same way as
                        // the reward text.
                        intent.putExtra("refundValue", item.getPrice()+"");
                        context.startActivity(intent);
                    }
                }
            });
            holder.tv_button3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DataList item=aces.get(position);
                    if (holder.tv_button3.getText().equals("去评价")) {
                        intent.setClass(context, CommentActivity.class);
                        intent.putExtra("ordercode", item.getOrderCode());
                        // A Requirement is filled from the order so the comment screen can show
                        // its summary. userName and headPortrait stay unset when the order has no
                        // release user info.
                        Requirement data=new Requirement();
                        data.media=item.getMedia();
                        data.title=item.getTitle();
                        data.createTime=item.getCreateTime();
                        data.price=item.getPrice();
                        if (item.getReleaseUserInfo()!=null){
                            data.userName=item.getReleaseUserInfo().getUserName();
                            data.headPortrait=HttpManager.getthumurl(item.getReleaseUserInfo().getImgUrl());
                        }
                        intent.putExtra("data",data);
                        context.startActivity(intent);
                    }
                }
            });

	   		// Holders are recycled, so every optional view is reset before the switch. Stopping
	   		// the countdown and clearing its listener keeps a previous row's timer from hiding
	   		// this row's bottom bar. Each case then turns on only what it needs.
	   		holder.ecdt_close_time.stop();
	   		holder.ecdt_close_time.setOnCountdownEndListener(null);
	   		holder.ecdt_close_time.setVisibility(View.GONE);
	   		holder.rl_top.setVisibility(View.GONE);
	   		holder.view1.setVisibility(View.GONE);
	   		holder.tv_button1.setVisibility(View.GONE);
	   		holder.tv_button2.setVisibility(View.GONE);
	   		holder.tv_button3.setVisibility(View.GONE);
	   		holder.tv_get_price.setVisibility(View.GONE);
	   		holder.rl_bottom.setVisibility(View.VISIBLE);
	   		holder.tv_status.setText("");
	   		// Status codes drive the row. orderType splits cases 6, 7, 8/9 and 10 into the two
	   		// sides; codes without a case keep only the base fields and an empty status.
	   		switch (dataList.getOrderStatus()){
                case 1://审核中
                holder.tv_status.setText("审核中");
                break;

				// Codes 2 and 5 only change the status text; no buttons are shown.
				case 2:
				case 5:
				holder.tv_status.setText("待服务");
				break;

                // Every expired code offers only "删除订单", which is handled by the delete branch of
                // the first button.
                case 3:////////失效
                case 4:
                case 20:
                case 21:
                case 22:
                holder.tv_status.setText("已失效");
                holder.tv_button1.setVisibility(View.VISIBLE);
                holder.tv_button1.setText("删除订单");
                break;

                case 6:
                	if (orderType==1){
                		if (dataList.getSkillerUserInfo()!=null) {
                    		holder.tv_name.setText(dataList.getSkillerUserInfo().getUserName());
                    		holder.sdv_head.setImageURI(HttpManager.getthumurl(dataList.getSkillerUserInfo().getImgUrl()));
               			 }
	               		holder.rl_top.setVisibility(View.VISIBLE);
	               		holder.view1.setVisibility(View.VISIBLE);
	               		holder.tv_right_status.setText("处理中");
	               		holder.tv_button1.setVisibility(View.VISIBLE);
	               		holder.ecdt_close_time.setVisibility(View.VISIBLE);
	               		holder.tv_status.setText("  内订单可取消");
	               		holder.tv_button1.setText("取消订单");
	               		// Runs for countDownTime minus currentTime milliseconds. For example,
	               		// 1,000,000 and 400,000 give 600,000 ms, ten minutes, after which onEnd
	               		// hides the bottom bar with its cancel button.
	               		holder.ecdt_close_time.start(dataList.getCountDownTime() - dataList.getCurrentTime());
	               		holder.ecdt_close_time.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
	                    @Override
	                    public void onEnd(CountdownView cv) {
	                    	holder.rl_bottom.setVisibility(View.GONE);
	                    }
	                });
	                // A deadline already passed at bind time gives a zero or negative value (for
	                // example 500 − 700 = −200), so the bar is hidden at once.
	                if (dataList.getCountDownTime()-dataList.getCurrentTime()<=0){
	                	holder.rl_bottom.setVisibility(View.GONE);
	                	}
                	}else {
						if (dataList.getReleaseUserInfo()!=null) {
							holder.tv_name.setText(dataList.getReleaseUserInfo().getUserName());
							holder.sdv_head.setImageURI(HttpManager.getthumurl(dataList.getReleaseUserInfo().getImgUrl()));
							 // releaseId is also set during binding, so the last bound row's
							 // releaser can overwrite a value set earlier.
							 releaseId=dataList.getReleaseUserInfo().getId();
						}
						holder.rl_top.setVisibility(View.VISIBLE);
						holder.view1.setVisibility(View.VISIBLE);
						holder.tv_right_status.setText("已付款");
						holder.tv_button1.setVisibility(View.VISIBLE);
						holder.tv_button1.setText("确认完成");
					}
					break;

				case 7://待确认/已完成
                    if (orderType==1){
                    	if (dataList.getSkillerUserInfo()!=null) {
	                		holder.tv_name.setText(dataList.getSkillerUserInfo().getUserName());
	                		holder.sdv_head.setImageURI(HttpManager.getthumurl(dataList.getSkillerUserInfo().getImgUrl()));
	           			 }
                   		holder.rl_top.setVisibility(View.VISIBLE);
                   		holder.view1.setVisibility(View.VISIBLE);
	               		holder.ecdt_close_time.setVisibility(View.VISIBLE);

                   		holder.tv_right_status.setText("已完成");
                   		holder.tv_status.setText("自动确认完成");
                   		// Same countdown arithmetic as case 6; when it reaches zero the bar with
                   		// "确认完成" and "服务申请" is hidden.
                   		holder.ecdt_close_time.start(dataList.getCountDownTime() - dataList.getCurrentTime());
                   		holder.ecdt_close_time.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
            			@Override
            			public void onEnd(CountdownView cv) {
            				holder.rl_bottom.setVisibility(View.GONE);
            				}
        				});
                   	    holder.tv_button1.setVisibility(View.VISIBLE);
            			holder.tv_button1.setText("确认完成");
            			holder.tv_button2.setText("服务申请");
            			holder.tv_button2.setVisibility(View.VISIBLE);

                   		if (dataList.getCountDownTime()-dataList.getCurrentTime()<=0){
                   			holder.rl_bottom.setVisibility(View.GONE);
                   		}
                    }else {
						if (dataList.getReleaseUserInfo()!=null) {
							holder.tv_name.setText(dataList.getReleaseUserInfo().getUserName());
							holder.sdv_head.setImageURI(HttpManager.getthumurl(dataList.getReleaseUserInfo().getImgUrl()));
							releaseId=dataList.getReleaseUserInfo().getId();

						}
						holder.rl_top.setVisibility(View.VISIBLE);
						holder.view1.setVisibility(View.VISIBLE);
						holder.tv_right_status.setText("待确认");
						// On the skiller's side a status-7 order has no actions, so the whole
						// bottom bar is hidden.
						holder.rl_bottom.setVisibility(View.GONE);
					}
                    break;


                // Codes 8 and 9 render identically.
                case 8://已确认
                case 9:
                	if (orderType==1) {
                		if (dataList.getSkillerUserInfo() != null) {
                    		holder.tv_name.setText(dataList.getSkillerUserInfo().getUserName());
                    		holder.sdv_head.setImageURI(HttpManager.getthumurl(dataList.getSkillerUserInfo().getImgUrl()));
               			}
                   		holder.rl_top.setVisibility(View.VISIBLE);
                   		holder.view1.setVisibility(View.VISIBLE);
                   		holder.tv_right_status.setText("已完成");
                   		holder.tv_button1.setVisibility(View.VISIBLE);
                   		holder.tv_button1.setText("删除订单");
						holder.tv_button3.setVisibility(View.VISIBLE);
						holder.tv_button3.setText("去评价");
					}
                	else {
                		if (dataList.getReleaseUserInfo()!=null) {
							holder.tv_name.setText(dataList.getReleaseUserInfo().getUserName());
							holder.sdv_head.setImageURI(HttpManager.getthumurl(dataList.getReleaseUserInfo().getImgUrl()));
							releaseId=dataList.getReleaseUserInfo().getId();
						}
						holder.rl_top.setVisibility(View.VISIBLE);
						holder.view1.setVisibility(View.VISIBLE);
						holder.tv_right_status.setText("已确认，未评价");
						holder.tv_get_price.setVisibility(View.VISIBLE);
						// The skiller's side shows the order price as the amount received instead
						// of any buttons.
						holder.tv_get_price.setText("已收款：¥"+dataList.getPrice());
					}
                    break;

                case 10://已评价
                if (orderType==1) {
                	if (dataList.getSkillerUserInfo() != null) {
						holder.tv_name.setText(dataList.getSkillerUserInfo().getUserName());
						holder.sdv_head.setImageURI(HttpManager.getthumurl(dataList.getSkillerUserInfo().getImgUrl()));
					}
                	holder.rl_top.setVisibility(View.VISIBLE);
                	holder.view1.setVisibility(View.VISIBLE);
                	holder.tv_right_status.setText("已完成");
                		holder.tv_button1.setVisibility(View.VISIBLE);
						holder.tv_button3.setVisibility(View.VISIBLE);
                		holder.tv_button1.setText("删除订单");
                		// This label matches no branch in the third button's handler, so the
                		// button shows state only; the grey drawable marks it as inactive.
                		holder.tv_button3.setText("已评价");
						holder.tv_button3.setBackground(context.getResources().getDrawable(R.drawable.bg_e2e2e2_3_solid));
                }else {
					if (dataList.getReleaseUserInfo()!=null) {
						holder.tv_name.setText(dataList.getReleaseUserInfo().getUserName());
						holder.sdv_head.setImageURI(HttpManager.getthumurl(dataList.getReleaseUserInfo().getImgUrl()));
						releaseId=dataList.getReleaseUserInfo().getId();
					}
					holder.rl_top.setVisibility(View.VISIBLE);
					holder.view1.setVisibility(View.VISIBLE);
					holder.tv_right_status.setText("已评价");
					holder.tv_status.setText("订单已完成");
					holder.tv_button1.setVisibility(View.VISIBLE);
					holder.tv_button2.setVisibility(View.VISIBLE);
					holder.tv_button1.setText("删除订单");
					holder.tv_button2.setText("查看评论");
				}
                	break;

                // Cancelled orders ignore orderType and always show the skiller as the
                // counterpart.
                case 23://已取消
	                if (dataList.getSkillerUserInfo() != null) {
	                    holder.tv_name.setText(dataList.getSkillerUserInfo().getUserName());
	                    holder.sdv_head.setImageURI(HttpManager.getthumurl(dataList.getSkillerUserInfo().getImgUrl()));
		           	}
	           		holder.rl_top.setVisibility(View.VISIBLE);
	           		holder.view1.setVisibility(View.VISIBLE);
	           		holder.tv_button1.setVisibility(View.VISIBLE);
	           		holder.tv_right_status.setText("已取消");
	           		holder.tv_button1.setText("删除订单");
	           		break;

                default:
                	break;
            }
            // With exactly one row in the list, view2 is hidden.
            if (aces!=null&&aces.size()==1){
				holder.view2.setVisibility(View.GONE);
			}
       	}
	}

	@Override
	public int getItemCount() {
		// A null or empty list both report 0 rows.
		return aces!=null&&aces.size()>0?aces.size():0;
	}

	/**
	 * Stores the caller's list reference; redrawing after a change is left to the caller.
	 */
	public void setAces(List<DataList> aces) {
		this.aces = aces;
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

	/**
	 * Looks up every child view once per inflated row so binding only sets values.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder{
		public  View rootView;
		public   SimpleDraweeView sdv_head ;
		public   TextView tv_name ;
		public   TextView tv_right_status ;
		public   RelativeLayout rl_top ;

		public   TextView tv_title; 
		public   TextView tv_time; 
		public   TextView tv_reward; 
		public   TextView tv_status; 
		public   TextView tv_button1; 
		public   TextView tv_button2;
		public   TextView tv_button3;
		public  TextView tv_get_price;
		public  LinearLayout ll_right;
		public  RelativeLayout rl_bottom;
		public  View view1,view2;////view2-进行标题上面的白块  view1-进行时间上面的白块
		public  CountdownView ecdt_close_time;
		public ViewHolder(View rootView) {
			super(rootView);
			this. rootView=rootView;
			sdv_head= (SimpleDraweeView) rootView.findViewById(R.id.sdv_head);
			tv_name = (TextView) rootView.findViewById(R.id.tv_name);
			tv_right_status = (TextView) rootView.findViewById(R.id.tv_right_status);
			rl_top = (RelativeLayout) rootView.findViewById(R.id.rl_top);

			tv_title = (TextView) rootView.findViewById(R.id.tv_title);
			tv_time = (TextView) rootView.findViewById(R.id.tv_time);
			tv_reward = (TextView) rootView.findViewById(R.id.tv_reward);
			tv_status = (TextView) rootView.findViewById(R.id.tv_status);
			tv_button1 = (TextView) rootView.findViewById(R.id.tv_button1);
			tv_button2 = (TextView) rootView.findViewById(R.id.tv_button2);
			tv_button3 = (TextView) rootView.findViewById(R.id.tv_button3);
			tv_get_price = (TextView)rootView. findViewById(R.id.tv_get_price);
			ll_right = (LinearLayout) rootView.findViewById(R.id.ll_right);
			rl_bottom=(RelativeLayout) rootView.findViewById(R.id.rl_bottom);
			view1 = rootView.findViewById(R.id.view1);
			view2 = rootView.findViewById(R.id.view2);
			ecdt_close_time = (CountdownView) rootView.findViewById(R.id.ecdt_close_time);

		}

	}
	/**
	 * Sends releaseId as uid and the order id. The body is request.toString() sent as
	 * application/json, and only a fresh network response is used because of ONLY_REQUEST_NETWORK.
	 */
	private void demandreleaserConfirm(){
        String url = "https://app.example/demand/releaserConfirm";
        StringRequest request = new StringRequest
                (url, RequestMethod.POST);
        request.add("uid", releaseId);
        request.add("id", id+"");
        request.setDefineRequestBody(request.toString(),"application/json");
        final SSLSocketFactory ssf = com.yanzhenjie.httpmodule.http.MySSLSocketFactory.getSocketFactory(context);      //SSL证书认证
        request.setSSLSocketFactory(ssf);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        /**  NOHTTP，获取String */
        CallServer.getInstance().request(0, request, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, com.yanzhenjie.nohttp.rest.Response<Result<String>> response) {
                // Code 200 shows a confirmation toast and posts the refresh event; any other code
                // shows the server's msg. If parsing returns null, nothing is shown. Only
                // onSucceed is overridden, so failures get the listener's default handling.
                super.onSucceed(what, response);
                String result=response.get().getResult();
                Logger.e("请求成功："+result);
                JSONObject jsonObject = HttpUtils.parseObject(result);
                if (jsonObject!=null){
                    int code=jsonObject.getIntValue("code");
                    String msg=jsonObject.getString("msg");
                    if (code==200){
                        XiaoshiApplication.Otoast("需求者确认完成");

                        EventBus.getDefault().post(new MyEvent(),"OrderListRefresh");
                    }else {
                        XiaoshiApplication.Otoast(msg);
                    }
                }
            }

        });
    }

    /**
     * Mirrors demandreleaserConfirm but sends skillerId and parses the result with
     * JSON.parseObject directly instead of HttpUtils.parseObject.
     */
    private void demandskillerConfirm(){
        String url = "https://app.example/demand/skillerConfirm";
        StringRequest request = new StringRequest
                (url, RequestMethod.POST);
        request.add("skillerId", skillerId+"");
        request.add("id", id+"");
        request.setDefineRequestBody(request.toString(),"application/json");
        final SSLSocketFactory ssf = com.yanzhenjie.httpmodule.http.MySSLSocketFactory.getSocketFactory(context);      //SSL证书认证
        request.setSSLSocketFactory(ssf);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        /**  NOHTTP，获取String */
        CallServer.getInstance().request(0, request, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, com.yanzhenjie.nohttp.rest.Response<Result<String>> response) {
                super.onSucceed(what, response);
                String result=response.get().getResult();
                Logger.e("请求成功："+result);
                JSONObject jsonObject= JSON.parseObject(result);
                if (jsonObject!=null){
                    int code=jsonObject.getIntValue("code");
                    String msg=jsonObject.getString("msg");
                    if (code==200){
                        XiaoshiApplication.Otoast("技能者确认完成");
                        EventBus.getDefault().post(new MyEvent(),"OrderListRefresh");
                    }else {
                        XiaoshiApplication.Otoast(msg);
                    }
                }
            }

        });
    }

    /**
     * Deletes using the order id set by the click handler and the signed-in user's uid, both as
     * strings. The two nulls are passed as given, and the result arrives in changecallback.
     */
    private void delorder(){
        Xrequirement.deleteRequirementAndOrders(id+"", UserInfo.getUserinfo().uid,null,null,changecallback);
    }
    /**
     * Shared by every delete. A network failure shows the app's network message. Any response
     * whose HttpUtils.getString result is non-null counts as success, so the list is refreshed
     * without checking a result code.
     */
    Callback changecallback=new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            XiaoshiApplication.netnotavailable();
        }

        @Override
        public void onResponse(Call call, Response response) {
            String s= HttpUtils.getString(response);
            if (s!=null){
                XiaoshiApplication.Otoast("删除成功");
                EventBus.getDefault().post(new MyEvent(),"OrderListRefresh");

            }
        }
    };
}
