// Stand-in for the QQ open-pay SDK (com.tencent.mobileqq.openpay): any answer.
package com.tencent.mobileqq.openpay.data.base;

public class BaseResponse {
}
