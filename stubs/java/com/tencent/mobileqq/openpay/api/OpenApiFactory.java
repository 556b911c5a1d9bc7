// Stand-in for the QQ open-pay SDK (com.tencent.mobileqq.openpay), a billing stand-in: every
// intent handed to it is answered as unpaid (a PayResponse whose isSuccess() is false).
package com.tencent.mobileqq.openpay.api;

import android.content.Context;
import android.content.Intent;

import com.tencent.mobileqq.openpay.data.pay.PayResponse;

public class OpenApiFactory {
    public static IOpenApi getInstance(Context context, String appId) {
        return new IOpenApi() {
            @Override
            public boolean handleIntent(Intent intent, IOpenApiListener listener) {
                PayResponse response = new PayResponse();
                response.apiName = "pay";
                response.retCode = -1;
                response.retMsg = "unpaid";
                listener.onOpenResponse(response);
                return true;
            }
        };
    }
}
