package com.welretra.diafeel.task;

import android.content.Context;
import android.os.Handler;

/** The home tab's activities (hot sales, specials, flash sales). Posts 169 with the reply, 0 when the server can't be reached. */
public class GainActivitiesWithBaoKuanOrTeHuiTask extends PublicAsyncTask {

	public GainActivitiesWithBaoKuanOrTeHuiTask(Context context, Handler handler) {
		super(context, handler, "/ProductServer/Product/GainActivitiesWithBaoKuanOrTeHui", 169);
	}
}
