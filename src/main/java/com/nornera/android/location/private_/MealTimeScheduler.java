/*
 * Computes how long to wait until the next of three fixed times (12:00, 12:30 and 13:00), plus a
 * random jitter of up to ten minutes. The Calendars are built once in the constructor and reused
 * by every call.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.util.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class MealTimeScheduler {

	private List<Calendar> targetTimes;
	private static final int maxJitterMillis = (int)TimeUnit.MINUTES.toMillis(10);

	public MealTimeScheduler() {
		this.targetTimes = new ArrayList<>();
		addMealTimes();
	}

	private long addJitter(long delay) {
		final Random jittering = new Random();
		long jitteredTime = jittering.nextInt(maxJitterMillis + 1) + delay;
		// Long.MAX_VALUE is returned unchanged, so adding jitter cannot overflow it.
		return (delay == Long.MAX_VALUE) ?
				Long.MAX_VALUE :
				jitteredTime;
	}

	private void addMealTimes() {
		targetTimes.add(TimeUtils.getCalendarForHour(12, 0));
		targetTimes.add(TimeUtils.getCalendarForHour(12, 30));
		targetTimes.add(TimeUtils.getCalendarForHour(13, 0));
	}

	public long getDelayUntilNextTime() {
		long nowTimeMillis = System.currentTimeMillis();
		long delay = Long.MAX_VALUE;
		// Keeps the smallest gap to a target still ahead. For example, at 12:10 the gaps are none,
		// 20 and 50 minutes, so the delay is 20 minutes. If every target has passed, the delay
		// stays Long.MAX_VALUE.
		for (Calendar target : targetTimes) {
			long targetTimeMillis = target.getTimeInMillis();
			long delayMillis = delay;
			if (nowTimeMillis < targetTimeMillis) {
				delayMillis = targetTimeMillis - nowTimeMillis;
			}
			delay = (delayMillis < delay) ? delayMillis : delay;
		}

		return addJitter(delay);
	}
}
