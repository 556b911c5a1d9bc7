/*
 * Handles results of mobileqq open-pay calls that come back to the app. When the activity is
 * created, and again on each new intent, it passes the intent to an IOpenApi instance, which calls
 * back onOpenResponse with the parsed response. Any non-null response then closes the activity.
 */
package com.dorrezo.writer.callback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.IOpenApiListener;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.base.BaseResponse;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;
import com.dorrezo.m.thirdloginshare.Constants;

public class CallbackActivity extends Activity implements IOpenApiListener {
	/**
	 * Set in onCreate; onNewIntent relies on it already being set.
	 */
	IOpenApi openApi;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		openApi = OpenApiFactory.getInstance(this, Constants.QQ.APP_ID);
		openApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent means later getIntent calls return this result intent, not
		// the one that first started the activity.
		setIntent(intent);
		openApi.handleIntent(intent, this);
	}

	@Override
	public void onOpenResponse(BaseResponse response) {
		// A null response returns before finish, so the activity stays open in that case.
		if (response == null) {
			return;
		}

		if (response instanceof PayResponse) {
			PayResponse payResponse = (PayResponse) response;

			int retCode = payResponse.retCode;
			String totalFee = payResponse.totalFee;

			String sb = " apiName:" +
					payResponse.apiName +
					" serialnumber:" +
					payResponse.serialNumber +
					" isSucess:" +
					payResponse.isSuccess() +
					" retCode:" +
					payResponse.retCode +
					" retMsg:" +
					payResponse.retMsg;

			if (payResponse.isSuccess()) {
				if (!payResponse.isPayByWeChat()) {
					sb += " transactionId:" +
							payResponse.transactionId +
							" payTime:" +
							payResponse.payTime +
							" callbackUrl:" +
							payResponse.callbackUrl +
							" totalFee:" +
							payResponse.totalFee +
							" spData:" +
							payResponse.spData;
				}
			}
		}

		// Every non-null response reaches this line, whether it is a pay response or not, and it
		// closes the activity.
		finish();
	}
}
