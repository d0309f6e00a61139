/*
 * Drives one RecyclerView that mixes many kinds of rows, each described by an ItemType whose type
 * field selects both the view to build and how to fill it. getItemViewType returns that field.
 * onCreateViewHolder turns it into a custom view or inflated layout wrapped in the shared
 * ViewHolder. onBindViewHolder then casts the holder's view back to that class and hands it the
 * row's payload. The caller supplies the list at construction and keeps changing it. The fragment
 * manager, UpdateListener and ItemListener are set afterwards and reach only the rows created or
 * bound after they are set.
 */
package com.garridex.xiaoshi.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.item.ItemAttentionRequiermentVp;
import com.garridex.xiaoshi.item.ItemAttentionRequirement;
import com.garridex.xiaoshi.item.ItemAttentionSkiller;
import com.garridex.xiaoshi.item.ItemAttentionSkiller2;
import com.garridex.xiaoshi.item.ItemBill;
import com.garridex.xiaoshi.item.ItemBinnerView;
import com.garridex.xiaoshi.item.ItemComment;
import com.garridex.xiaoshi.item.ItemOrder;
import com.garridex.xiaoshi.item.ItemRefund;
import com.garridex.xiaoshi.item.ItemSearchUser;
import com.garridex.xiaoshi.item.ItemSkill;
import com.garridex.xiaoshi.item.ItemSkillH;
import com.garridex.xiaoshi.item.ItemSlidingtab;
import com.garridex.xiaoshi.item.ItemSysNotify;
import com.garridex.xiaoshi.item.ItemTitle;
import com.garridex.xiaoshi.item.ItemUserMessage;
import com.garridex.xiaoshi.item.RequirementView;
import com.garridex.xiaoshi.item.RequirementView2;
import com.garridex.xiaoshi.item.ViewAttentionUser;
import com.garridex.xiaoshi.item.ViewAttentionUserV;
import com.garridex.xiaoshi.model.Chat;
import com.garridex.xiaoshi.model.Comment;
import com.garridex.xiaoshi.model.ItemType;
import com.garridex.xiaoshi.model.Notice;
import com.garridex.xiaoshi.model.Payment;
import com.garridex.xiaoshi.model.Refund;
import com.garridex.xiaoshi.model.Requirement;
import com.garridex.xiaoshi.model.Skill;
import com.garridex.xiaoshi.view.Discoverpagerview;
import com.garridex.xiaoshi.view.RequirementDetailTop;
import com.garridex.xiaoshi.view.SystemMessageView;

import java.util.List;

public class MainRecyclerAdapter extends RecyclerView.Adapter {


    /**
     * View-type codes stored in ItemType.type. Every one is a case label in onCreateViewHolder, so
     * two codes with the same value would stop the class compiling. Beyond that the values only
     * need to be distinct.
     */
    public static final int ITEM_BINNER = 0;
    public static final int ITEM_LOADING = 1;
    public static final int ITEM_LOADING_FINISH = 2;
    public static final int ITEM_REQUIREMENT = 500;
    public static final int ITEM_REQUIREMENT2 = 501;
    public static final int ITEM_MYREQUIREMENT = 4;
    public static final int ITEM_ORDER = 5;
    public static final int ITEM_REFUND = 6;
    public static final int ITEM_ATTENTION_REQUIREMENT_VP = 7;
    public static final int ITEM_ATTENTION_REQUIREMENT = 8;
    public static final int ITEM_REQUIREMENT_DETAIL = 9;
    public static final int ITEM_ATTENTION_SKILLER_CONTAINER = 10;
    public static final int ITEM_SKILL = 11;
    public static final int ITEM_ATTENTION_SKILLER = 12;
    public static final int ITEM_ATTENTION_SKILLERV = 13;
    public static final int ITEM_SKILL_TITLE = 14;
    public static final int ITEM_SYSTEM_MESSAGE = 15;
    public static final int ITEM_USER_MESSAGE = 16;
    public static final int ITEM_SKILL_H = 17;
    public static final int ITEM_COMMENT = 18;
    public static final int ITEM_SYS_NOTICE = 19;
    public static final int ITEM_SEARCH_USER = 20;
    public static final int ITEM_ATTENTION_SKILLER_CONTAINER2 = 21;
    public static final int ITEM_PAMENT=22;
    public static final int ITEM_SKILL_ORDER = 23;

    public static final int ITEM_CATEGORY = 33;//滑动分类

    public static final int ITEM_TITLE = 111;

    public static final int ITEM_VIEWPAGER = 999;

    /**
     * Passed only to ITEM_USER_MESSAGE rows at bind time and set through setItemListener.
     */
    private ItemListener longClickListener;
    /**
     * Read only when an ITEM_VIEWPAGER row is created, so setfragmentmanager has to run before
     * that row is first built. Later calls do not reach pager views that already exist.
     */
    FragmentManager fm;

    public void setfragmentmanager(FragmentManager fm){
        this.fm=fm;
    }

    public void setUpdateListener(UpdateListener listener) {
        this.listener = listener;
    }

    /**
     * Shared callback handed at bind time to the attention skiller containers, the single-user
     * attention rows and the search-user rows. It is read at each bind, so replacing it affects
     * only rows bound afterwards.
     */
    private UpdateListener listener;

    Context context;
    /**
     * Held by reference, not copied, so the owner changes it in place and then notifies the
     * adapter. Each entry's type picks the row kind. Depending on that type, binding reads obj,
     * categotyid, viewtype, medias or title from the entry.
     */
    private List<ItemType> dataList;

    public MainRecyclerAdapter(Context context, List<ItemType> list) {
        this.context = context;
        this.dataList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         // A type with no case below reaches default and returns this null holder, so every type
         // placed in dataList needs a case here.
         ViewHolder holder = null;
        switch (viewType) {
            case ITEM_BINNER:
                ItemBinnerView itemBinnerView = new ItemBinnerView(context);
                holder = new ViewHolder(itemBinnerView);
                break;
            case ITEM_LOADING:
                // Loading and load-finished rows are plain inflated layouts, and onBindViewHolder
                // has no case for them.
                View loadingview = LayoutInflater.from(context).inflate(R.layout.item_loading, parent, false);
                holder = new ViewHolder(loadingview);
                break;
            case ITEM_LOADING_FINISH:
                View loadingfinishview = LayoutInflater.from(context).inflate(R.layout.item_load_finish, parent, false);
                holder = new ViewHolder(loadingfinishview);
                break;
            case ITEM_MYREQUIREMENT:
                // My-requirement, order and skill-order rows all inflate item_order, whose root is
                // cast to ItemOrder. They differ only at bind time, where the ITEM_MYREQUIREMENT
                // case also calls setusergone.
                ItemOrder itemMyreq = (ItemOrder) LayoutInflater.from(context).inflate(R.layout.item_order, parent, false);
                holder = new ViewHolder(itemMyreq);

                break;
            case ITEM_ORDER:
                ItemOrder itemOrder = (ItemOrder) LayoutInflater.from(context).inflate(R.layout.item_order, parent, false);
                holder = new ViewHolder(itemOrder);
                break;

            case ITEM_REFUND:
                ItemRefund itemRefund = new ItemRefund(context);
                holder = new ViewHolder(itemRefund);
                break;

            case ITEM_ATTENTION_REQUIREMENT:
                // When dataList is null or empty, the break inside the if is skipped and control
                // falls into the next case, so an ItemAttentionRequiermentVp is built instead.
                if (dataList != null && dataList.size() > 0) {
                    ItemAttentionRequirement itemAttentionRequirement = new ItemAttentionRequirement(context);
                    holder = new ViewHolder(itemAttentionRequirement);
                    break;
                }

            case ITEM_ATTENTION_REQUIREMENT_VP:
                ItemAttentionRequiermentVp requiermentVp = new ItemAttentionRequiermentVp(context);
                holder = new ViewHolder(requiermentVp);
                break;
            case ITEM_REQUIREMENT_DETAIL:
                RequirementDetailTop requirementDetailTop = new RequirementDetailTop(context);
                holder = new ViewHolder(requirementDetailTop);
                break;
            case ITEM_ATTENTION_SKILLER_CONTAINER:
                ItemAttentionSkiller itemAttentionSkiller = new ItemAttentionSkiller(context);
                holder = new ViewHolder(itemAttentionSkiller);
                break;

            case ITEM_ATTENTION_SKILLER_CONTAINER2:
                ItemAttentionSkiller2 itemAttentionSkiller2 = new ItemAttentionSkiller2(context);
                holder = new ViewHolder(itemAttentionSkiller2);
                break;
            case ITEM_SKILL:
                ItemSkill itemSkill = new ItemSkill(context);
                holder = new ViewHolder(itemSkill);
                break;
            case ITEM_ATTENTION_SKILLER:
                ViewAttentionUser viewAttentionUser = new ViewAttentionUser(context);
                holder = new ViewHolder(viewAttentionUser);
                break;

            case ITEM_ATTENTION_SKILLERV:
                ViewAttentionUserV vie = new ViewAttentionUserV(context);
                holder = new ViewHolder(vie);
                break;

            case ITEM_SKILL_TITLE:
                View skilltitle = LayoutInflater.from(context).inflate(R.layout.item_attention_title, parent, false);
                holder = new ViewHolder(skilltitle);
                break;
            case ITEM_SYSTEM_MESSAGE:
                SystemMessageView systemMessageView = new SystemMessageView(context);
                holder = new ViewHolder(systemMessageView);
                break;

            case ITEM_USER_MESSAGE:
                ItemUserMessage itemUserMessage = new ItemUserMessage(context);
                holder = new ViewHolder(itemUserMessage);
                break;

            case ITEM_SKILL_H:
                ItemSkillH itemSkillH = new ItemSkillH(context);
                holder = new ViewHolder(itemSkillH);
                break;
            case ITEM_COMMENT:
                ItemComment itemComment = new ItemComment(context);
                holder = new ViewHolder(itemComment);
                break;

            case ITEM_SYS_NOTICE:
                ItemSysNotify itemsysnotice = new ItemSysNotify(context);
                holder = new ViewHolder(itemsysnotice);
                break;

            case ITEM_SEARCH_USER:
                ItemSearchUser itemSearchUser = new ItemSearchUser(context);
                holder = new ViewHolder(itemSearchUser);
                break;

            case ITEM_REQUIREMENT:
                RequirementView requirementView = new RequirementView(context);
                holder = new ViewHolder(requirementView);
                break;

            case ITEM_REQUIREMENT2:
                RequirementView2 requirementView2 = new RequirementView2(context);
                holder = new ViewHolder(requirementView2);
                break;

            case ITEM_VIEWPAGER:
                // Receives fm as it stands now, which is null if setfragmentmanager was never
                // called.
                Discoverpagerview discoverpagerview = new Discoverpagerview(context,fm);
                holder = new ViewHolder(discoverpagerview);
                break;

            case ITEM_CATEGORY:
                ItemSlidingtab itemSlidingtab = new ItemSlidingtab(context);
                holder = new ViewHolder(itemSlidingtab);
                break;

            case ITEM_TITLE:
                ItemTitle itemTitle = new ItemTitle(context);
                holder = new ViewHolder(itemTitle);

                break;
            case ITEM_PAMENT:
                ItemBill homePeymentView = new ItemBill(context);
                holder=new ViewHolder(homePeymentView);
                break;
            case ITEM_SKILL_ORDER:
                ItemOrder itemOrder_sk = (ItemOrder) LayoutInflater.from(context).inflate(R.layout.item_order, parent, false);
                holder = new ViewHolder(itemOrder_sk);
                break;
            default:
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The type is read from dataList again rather than from the holder. Both come from the
        // same field through getItemViewType.
        switch (dataList.get(position).type) {
            case ITEM_BINNER:
                // Only a few cases catch ClassCastException. If the holder's view is not the
                // expected class, the row is left unbound and a stack trace is printed instead of
                // the exception escaping. The other cases cast without this guard.
                try {
                    ItemBinnerView itemBinnerView = (ItemBinnerView) ((ViewHolder) holder).getView();
                    // Banner rows receive only the entry's categotyid and never read obj.
                    itemBinnerView.update(dataList.get(position).categotyid);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
                break;
            case ITEM_MYREQUIREMENT:
                ItemOrder myRequirement = (ItemOrder) ((ViewHolder) holder).getView();
                // The row's position is passed along with the Requirement payload, and setusergone
                // runs after setView.
                myRequirement.setView(position, (Requirement) dataList.get(position).obj);
                myRequirement.setusergone();
                break;
            case ITEM_ORDER:
                ItemOrder order = (ItemOrder) ((ViewHolder) holder).getView();
                order.setView(position, (Requirement) dataList.get(position).obj);
                break;
            case ITEM_REFUND:
                ItemRefund itemRefund = (ItemRefund) ((ViewHolder) holder).getView();
                itemRefund.setview((Refund) dataList.get(position).obj);
                break;
            case ITEM_SKILL_ORDER:
                ItemOrder itemOrder_sk = (ItemOrder) ((ViewHolder) holder).getView();
                itemOrder_sk.setView(position, (Requirement) dataList.get(position).obj);
                break;
            case ITEM_ATTENTION_REQUIREMENT:
                // Repeats the non-empty check made at creation. The entry's obj must be a
                // Requirement.
                if (dataList != null && dataList.size() > 0) {
                    ItemAttentionRequirement attentionRequirement = (ItemAttentionRequirement) ((ViewHolder) holder).getView();
                    attentionRequirement.setview((Requirement) dataList.get(position).obj);
                }
                break;

            case ITEM_ATTENTION_REQUIREMENT_VP:
                try {
                    ItemAttentionRequiermentVp requiermentVp = (ItemAttentionRequiermentVp) ((ViewHolder) holder).getView();
                    requiermentVp.setcategoty(dataList.get(position).categotyid);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }

                break;
            case ITEM_REQUIREMENT_DETAIL:
                RequirementDetailTop requirementDetailTop = (RequirementDetailTop) ((ViewHolder) holder).getView();
                requirementDetailTop.setview((Requirement) dataList.get(position).obj);
                break;
            case ITEM_ATTENTION_SKILLER_CONTAINER:
                ItemAttentionSkiller skiller=(ItemAttentionSkiller)((ViewHolder) holder).getView();
                // Container rows take no data from their entry, only the shared UpdateListener.
                skiller.setmodel(listener);
                break;
            case ITEM_ATTENTION_SKILLER_CONTAINER2:
                ItemAttentionSkiller2 skiller2=(ItemAttentionSkiller2)((ViewHolder) holder).getView();
                skiller2.setmodel(listener);
                break;
            case ITEM_SKILL:
                ItemSkill itemSkill = (ItemSkill) ((ViewHolder) holder).getView();
                // Skill rows also get the entry's viewtype and medias alongside the Skill payload.
                itemSkill.setView(position, (Skill) dataList.get(position).obj, dataList.get(position).viewtype, dataList.get(position).medias);
                break;
            case ITEM_ATTENTION_SKILLER:
                //加载单个用户
                ViewAttentionUser user = (ViewAttentionUser) ((ViewHolder) holder).getView();
                // These rows receive the whole ItemType and its position, not just obj. Those are
                // the same arguments that UpdateListener's attention and unattention take, passed
                // here together with the listener.
                user.setview(dataList.get(position), position, listener);
                break;

            case ITEM_ATTENTION_SKILLERV:
                //加载单个用户
                ViewAttentionUserV user_c = (ViewAttentionUserV) ((ViewHolder) holder).getView();
                user_c.setview(dataList.get(position), position, listener);
                break;
            case ITEM_SYSTEM_MESSAGE:
                try {
                    SystemMessageView messageView = (SystemMessageView) ((ViewHolder) holder).getView();
                    messageView.setview(dataList.get(position));

                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
                break;
            case ITEM_USER_MESSAGE:
                try {
                    ItemUserMessage itemUserMessage = (ItemUserMessage) ((ViewHolder) holder).getView();
                    // Chat rows get the ItemListener from setItemListener, not the UpdateListener.
                    itemUserMessage.setview((Chat) dataList.get(position).obj, position, longClickListener);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
                break;

            case ITEM_SKILL_H:
                ItemSkillH skillH = (ItemSkillH) ((ViewHolder) holder).getView();
                skillH.setview((Skill) dataList.get(position).obj);
                break;
            case ITEM_COMMENT:
                ItemComment itemComment = (ItemComment) ((ViewHolder) holder).getView();
                itemComment.setview(position, (Comment) dataList.get(position).obj);
                break;

            case ITEM_SYS_NOTICE:
                ItemSysNotify itemsysnotice = (ItemSysNotify) ((ViewHolder) holder).getView();
                itemsysnotice.setview((Notice) dataList.get(position).obj);
                break;
            case ITEM_SEARCH_USER:
                ItemSearchUser searchUser = (ItemSearchUser) ((ViewHolder) holder).getView();
                searchUser.setview(dataList.get(position), position, listener);
                break;

            case ITEM_REQUIREMENT:
                RequirementView requirementView = (RequirementView) ((ViewHolder) holder).getView();
                requirementView.setView((Requirement) dataList.get(position).obj, dataList.get(position).viewtype, dataList.get(position).medias);
                break;

            case ITEM_REQUIREMENT2:
                RequirementView2 requirementView2 = (RequirementView2) ((ViewHolder) holder).getView();
                requirementView2.setView((Requirement) dataList.get(position).obj, dataList.get(position).viewtype, dataList.get(position).medias);
                break;

            case ITEM_TITLE:
                ItemTitle itemTitle = (ItemTitle) ((ViewHolder) holder).getView();
                itemTitle.setTitle(dataList.get(position).title);
                break;
            case ITEM_PAMENT:
                ItemBill homePeymentView=(ItemBill)((ViewHolder) holder).getView();
                homePeymentView.setview(((Payment)dataList.get(position).obj));
                break;
                // ITEM_LOADING, ITEM_LOADING_FINISH, ITEM_SKILL_TITLE, ITEM_VIEWPAGER and
                // ITEM_CATEGORY have no case above, so they land here and are shown exactly as
                // created.
                default:
                    break;
        }

    }

    public void setItemListener(ItemListener listener) {
        this.longClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // Counts every entry, loading and title rows included. The list must not be null, since
        // size() is called on it directly.
        return dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the stored code unchanged. RecyclerView passes it to onCreateViewHolder and
        // keeps recycled holders apart by this value, so a recycled view is only rebound to rows
        // of the same code.
        return dataList.get(position).type;
    }

    /**
     * Wraps any row view without knowing its class. The bind code recovers the concrete view by
     * casting getView().
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private View view;

        public ViewHolder(View rootView) {
            super(rootView);
            this.view = rootView;
        }

        public View getView() {
            return view;
        }
    }

    /**
     * Abstract so that it must be subclassed. Both callbacks are empty by default, so a subclass
     * overrides just the ones it needs, and each receives the row's ItemType and adapter position.
     */
    public static abstract class UpdateListener {

        public void attention(ItemType it, int position) {

        }

        public void unattention(ItemType it, int position) {

        }
    }

}
