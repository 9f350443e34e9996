/*
 * Stand-in for the push service's callback interface (com.tencent.android.tpush), which can't be
 * had here: the two answers that XGPushManager.registerPush gives.
 */
package com.tencent.android.tpush;

public interface XGIOperateCallback {
	void onSuccess(Object data, int flag);

	void onFail(Object data, int errCode, String msg);
}
