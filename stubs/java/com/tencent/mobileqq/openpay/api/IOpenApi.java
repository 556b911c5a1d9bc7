// Stand-in for the QQ open-pay SDK (com.tencent.mobileqq.openpay): the API object.
package com.tencent.mobileqq.openpay.api;

import android.content.Intent;

public interface IOpenApi {
    boolean handleIntent(Intent intent, IOpenApiListener listener);
}
