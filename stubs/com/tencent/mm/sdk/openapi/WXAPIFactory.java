// Stand-in for the old WeChat SDK (com.tencent.mm.sdk; the served WeChat SDK uses another
// package). Billing: there is no WeChat here, so sendReq accepts a request and nothing answers it:
// the payment stays unpaid. Only a test's own call to deliverPayRespForTest sends an answer, the
// way WeChat does: it starts the app's <package>.wxapi.WXPayEntryActivity, whose handleIntent
// passes a PayResp with the given errCode (0 paid, -2 cancelled) to the handler.
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

    private static final String EXTRA_TYPE = "wxstandin.resp_type";
    private static final String EXTRA_ERR_CODE = "wxstandin.err_code";
    private static final String EXTRA_PREPAY_ID = "wxstandin.prepay_id";

    private static volatile PayReq lastPayReq;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInApi();
    }

    /**
     * For tests only: answers the last payment request with errCode, by starting the app's
     * WXPayEntryActivity as WeChat would. Returns the Intent it started.
     */
    public static Intent deliverPayRespForTest(Context context, int errCode) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context.getPackageName(),
                context.getPackageName() + ".wxapi.WXPayEntryActivity"));
        intent.putExtra(EXTRA_TYPE, 5);
        intent.putExtra(EXTRA_ERR_CODE, errCode);
        PayReq req = lastPayReq;
        if (req != null) {
            intent.putExtra(EXTRA_PREPAY_ID, req.prepayId);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return intent;
    }

    private static class StandInApi implements IWXAPI {

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req == null) {
                return false;
            }
            if (req instanceof PayReq) {
                lastPayReq = (PayReq) req;
            }
            Log.i("WXStandIn", "request of type " + req.getType() + " accepted; no WeChat here to answer it");
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null || intent.getIntExtra(EXTRA_TYPE, 0) != 5) {
                return false;
            }
            PayResp resp = new PayResp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, PayResp.ErrCode.ERR_COMM);
            resp.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
            handler.onResp(resp);
            return true;
        }
    }
}
