/*
 * Stand-in for the push service's client (com.tencent.android.tpush), which can't be had here. It
 * keeps the registered account in memory, answers registerPush through its callback with a
 * token made from the account, and forgets the account on unregisterPush. No message is ever
 * pushed.
 */
package com.tencent.android.tpush;

import android.content.Context;

import java.util.UUID;

public class XGPushManager {
	private static String account;

	public static synchronized void registerPush(Context context, String account, XGIOperateCallback callback) {
		if (account == null || account.length() == 0) {
			callback.onFail(null, -1, "no account");
			return;
		}
		XGPushManager.account = account;
		// The token is derived from the account and returned at once, whereas the real service
		// issues one per device.
		callback.onSuccess(UUID.nameUUIDFromBytes(account.getBytes()).toString(), 0);
	}

	public static synchronized void unregisterPush(Context context) {
		account = null;
	}

}
