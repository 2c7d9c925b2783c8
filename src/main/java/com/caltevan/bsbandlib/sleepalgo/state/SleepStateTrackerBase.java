/*
 * Holds the thresholds and hour bounds shared by the sleep state tracker and declares the methods
 * it implements. Move limits are compared with the three-sample move average, hour limits with the
 * hour of day from 0 to 23, and counts are runs of consecutive samples or list entries.
 */
package com.caltevan.bsbandlib.sleepalgo.state;

import com.caltevan.bsbandlib.sleepalgo.AlgoType;

import java.util.List;

public abstract class SleepStateTrackerBase  {

	protected static final int ATTI_MOVE_LIMIT = 220;
	protected static final int GOTO_SLEEP_COUNT = 3;
	protected static final int EVENT_WINDOW_LIMIT=30;
	protected static final int NO_WEAR_WINDOW=75;
	protected static final int ATTI_FLIP_LIMIT=5;
	protected static final int LOW_MOVE_LIMIT=25;
	protected static final int NO_WEAR_MOVE_LIMIT=35;
	/**
	 * Offset from the list end where the NIGHT_MOVE scan starts, skipping the newly added WAKEUP.
	 */
	protected static final int NIGHT_OFFSET=2;
	
	protected static final int DEEP_SLEEP_COUNT=5;
	
	protected static final int STILL_COUNT_LIMIT=8;
	
	protected static final int STILL_SCALE_LIMIT=1;
	
	protected static final int PRE_SLEEP_COUNT=10;
	
	protected static final int GOTO_MOVE_LIMIT=180;
	
	protected static final int NIGHT_MOVE_LIMIT=200;
	protected static final int DEEP_MOVE_LIMIT=25;
	protected static final int HIGH_MOVE_LIMIT=280;
	protected static final int ATTI_NIGHT_MOVE_LIMIT=200;
	
	protected static final int WAKE_COUNT_LIMIT=3;
	protected static final int ENSURE_COUNT_LIMIT=3;
	/**
	 * Extra entry taken before the back-filled wake span; WAKEUP lands on it.
	 */
	protected static final int WAKEUP_INDEX_OFFSET=1;
	protected static final int NIGHT_TAIL_COUNT=3;
	
	protected static final int NIGHT_END_HOUR=19;
	protected static final int DAY_START_HOUR=5;
	protected static final int NOON_HOUR=12;
	protected static final int MORNING_START_HOUR=6;
	
	protected static final int EVENING_START_HOUR=19;
	/**
	 * Hour of day never exceeds 23, so a check against this bound always passes.
	 */
	protected static final int MIDNIGHT_HOUR=24;
	
	protected static final int LATE_NIGHT_END_HOUR=2;
	protected static final int MAX_MOVE_LIMIT=360;
	
    abstract String describeAlgo(AlgoType algotype);
	
	abstract void resetAtNight(int hour);
	
	//检测佩戴状态，角度跟静止时长判断
	abstract void checkNoWear(int hour, AlgoInput mAlgoIn, float movescale);
	
	//将指定序列AlgoInput mAlgoIn数据进行睡眠状态识别，得到指定时间区域的描述性状态序列
	abstract void classify(AlgoInput mAlgoIn);
	
	protected abstract void init();
	
	    //中间有不佩戴但是长时间，被当做不佩戴处理
	abstract void applyNoWear(int indexH);
	
	abstract void logVersion(AlgoType algotype);
	
	/**
	 * Returns the accumulated entries after the final wake-up check.
	 */
	abstract List<SleepEvent> getAlgoResult();

	abstract void markWakeUp();
	
	
	

}
