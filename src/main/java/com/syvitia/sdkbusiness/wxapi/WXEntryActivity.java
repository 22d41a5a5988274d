/*
 * WeChat launches this activity with the result of a request. onCreate and onNewIntent hand the
 * intent to the shared IWXAPI, which calls onReq or onResp on this activity. onResp shows a toast
 * for share outcomes and passes every non-share response, whether success or failure, to
 * SocialAccount.setResp. It then always finishes the activity.
 */
package com.syvitia.sdkbusiness.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.syvitia.sdkbusiness.SocialAccount;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SocialAccount.sharedInstance().getWeixinAPI().handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the intent makes later getIntent calls return the newest launch instead of the
		// one that created the activity.
		setIntent(intent);

		//执行activity中的回调函数，也就是下面的回调函数
		SocialAccount.sharedInstance().getWeixinAPI().handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq baseRequest) {
		// Requests that WeChat starts are only logged. None of them is answered.
		switch (baseRequest.getType()) {
			case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
				Log.e("WXEntryActivity", "onReq:" + baseRequest.getType());
				break;
			case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
				Log.e("WXEntryActivity", "onReq:" + baseRequest.getType());

				break;
			default:
				break;
		}

	}
	//分享和登录回调结果
	@Override
	public void onResp(BaseResp baseResp){
		Log.e("WXEntryActivity", "onResp:" + baseResp.errCode);
		switch (baseResp.errCode) {
			case BaseResp.ErrCode.ERR_OK://发送请求成功
				if (baseResp instanceof SendMessageToWX.Resp) {//微信分享的回调
					Toast.makeText(this, "share success.", Toast.LENGTH_LONG).show();
				} else {

					//code返回码
					String code = ((SendAuth.Resp) baseResp).code;
					Log.e("WXEntryActivity", "code: " + code);

					//将登录码也就是所需要的参数信息传给activity
					SocialAccount.sharedInstance().setResp(baseResp);
				}
				break;

			// Cancel and denial show a toast only for shares.
			case BaseResp.ErrCode.ERR_USER_CANCEL://用户取消
				if (baseResp instanceof SendMessageToWX.Resp) {
					Toast.makeText(this, "share fail(user ancel).", Toast.LENGTH_LONG).show();
				}
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED://用户拒绝授权
				if (baseResp instanceof SendMessageToWX.Resp) {
					Toast.makeText(this, "share fail(auth denied).", Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
		}
		// A failed login (cancelled, denied or any other error) is handed to SocialAccount too, and
		// its listener gets it as an error.
		if (baseResp.errCode != BaseResp.ErrCode.ERR_OK && !(baseResp instanceof SendMessageToWX.Resp)) {
			SocialAccount.sharedInstance().setResp(baseResp);
		}
		// The activity finishes after every response, whether it was a share, a login or an error.
		finish();
	}
}
