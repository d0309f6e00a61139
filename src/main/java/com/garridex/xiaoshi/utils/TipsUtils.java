/*
 * Shows a chain of tip popups, one after another, only until the whole chain has been seen once
 * under a given storage flag. The stored flag defaults to true. It is written false only after the
 * last tip is dismissed, so closing the app partway shows the chain again next time.
 */
package com.garridex.xiaoshi.utils;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.garridex.xiaoshi.widget.TipsPopup;

public class TipsUtils {
    private TipsPopup pop;
    public void settips(final Context context, final String firstflag, final Tip... tip) {
        // Needs at least one Tip, since tip[0] is read at once. With 3 tips: tip 0 shows; each
        // dismiss shows tip[show], then show goes to 2, then 3; the next dismiss finds show == 3
        // and stores false.
        if(ValueStorage.getBoolean(firstflag,true)){
            pop=new TipsPopup(context);
            showtips(tip[0].res,tip[0].view,tip[0].direct);
            pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if(show==tip.length){
                        ValueStorage.put(firstflag,false);
                    }else{
                        showtips(tip[show].res,tip[show].view,tip[show].direct);
                        show++;
                    }
                }
            });

        }

    }

    /**
     * Direction 0 places the popup above the view; any other value places it below.
     */
    private void showtips(int res, View view, int direct) {
        if(direct==0){
            pop.settipsres(res).showAtUp(view);
        }else {
            pop.settipsres(res).showAtDown(view);
        }
    }
    /**
     * Starts at 1 because tip 0 is shown directly by settips; never reset, so one TipsUtils runs
     * one chain.
     */
    private int show=1;

    public static class Tip{
        public int res;
        public int direct;
        public View view;
        public Tip(){

        }
        public Tip setdata(View view,int direct,int res){
            this.view=view;
            this.direct=direct;
            this.res=res;
            return this;
        }
    }
}
