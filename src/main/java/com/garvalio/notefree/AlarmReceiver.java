/*
 * Dispatches alarm broadcasts by action. A notice reminder goes to
 * BackgroundUtil.alarmRemindAction along with its intent, a day reminder runs
 * BackgroundUtil.cancelOld, and any other action is only logged. Any exception, including one from
 * a null action, is logged and not thrown.
 */
package com.garvalio.notefree;

import android.content.Context;
import android.content.Intent;

import com.garvalio.service.BackgroundUtil;
import com.garvalio.service.BaseAlarmReceiver;
import com.garvalio.util.BaseUtil;

public class AlarmReceiver extends BaseAlarmReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			String action = intent.getAction();
			BaseUtil.debug("Alarm.onReceive(%s)[%s]", BaseUtil.getDateTimeString(), action);
			if (action.equals("AlarmNoticeRemind")) {
				BackgroundUtil.alarmRemindAction(context, intent);
			} else if (action.equals("AlarmDayRemind")) {
				BackgroundUtil.cancelOld(context);
			} else {
				BaseUtil.debug("Alarm.onReceive(%s)[%s]", BaseUtil.getDateTimeString(), action);
			}
		} catch (Exception e) {
			BaseUtil.error(e);
		}
	}
}
