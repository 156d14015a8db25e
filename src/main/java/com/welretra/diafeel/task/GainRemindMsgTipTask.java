package com.welretra.diafeel.task;

import android.content.Context;
import android.os.Handler;

/** The broadcast messages (shops that just added goods). Posts 296 with the reply, 0 when the server can't be reached. */
public class GainRemindMsgTipTask extends PublicAsyncTask {

	public GainRemindMsgTipTask(Context context, Handler handler) {
		super(context, handler, "/StoreServer/Store/GainRemindMsgTip", 296);
	}
}
