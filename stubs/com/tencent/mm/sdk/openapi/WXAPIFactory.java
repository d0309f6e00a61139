// Stand-in for the old WeChat SDK (com.tencent.mm.sdk; the served WeChat SDK uses another
// package). Billing: there is no WeChat here to pay in, so a payment request is answered as WeChat
// answers when the user comes back without paying: errCode -2 (ERR_USER_CANCEL), once the caller's
// code on the main thread has run (callers set their handler right after sendReq). An answer comes
// the way WeChat sends it: the app's <package>.wxapi.WXPayEntryActivity is started, and its
// handleIntent passes a PayResp with the errCode to the handler. Only a test's own call to
// deliverPayRespForTest sends another answer (0 paid).
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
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
        // The appId is ignored and no WeChat is reached; the SDK's factory keeps the appId for the
        // API it returns.
        return new StandInApi(context.getApplicationContext());
    }

    /**
     * For tests only: answers the last payment request with errCode, by starting the app's
     * WXPayEntryActivity as WeChat would. Returns the Intent it started.
     */
    public static Intent deliverPayRespForTest(Context context, int errCode) {
        return answer(context, errCode);
    }

    private static Intent answer(Context context, int errCode) {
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

        private final Context context;

        StandInApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            // Always true whatever the appId; the SDK registers the app with WeChat and can fail.
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req == null) {
                return false;
            }
            if (req instanceof PayReq) {
                lastPayReq = (PayReq) req;
                Log.i("WXStandIn", "payment request accepted; answered unpaid (-2, the user came back without paying)");
                new Handler(Looper.getMainLooper()).post(() -> answer(context, PayResp.ErrCode.ERR_USER_CANCEL));
                return true;
            }
            Log.i("WXStandIn", "request of type " + req.getType() + " accepted; no WeChat here to answer it");
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            // Only Intents carrying the extras that answer() sets are recognised; one that WeChat
            // itself sends, with the SDK's own extras, gives false here.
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
