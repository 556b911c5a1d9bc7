// Stand-in for the QQ open-pay SDK (com.tencent.mobileqq.openpay): receives a pay answer.
package com.tencent.mobileqq.openpay.api;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;

public interface IOpenApiListener {
    void onOpenResponse(BaseResponse response);
}
