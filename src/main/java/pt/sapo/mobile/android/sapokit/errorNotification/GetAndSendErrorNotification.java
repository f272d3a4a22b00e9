package pt.sapo.mobile.android.sapokit.errorNotification;

import android.content.Context;

public class GetAndSendErrorNotification {

	public static void sendErrorToBo(Context context) {
	}
}
