/*
 * Turns timed movement samples into a list of sleep events and keeps relabelling earlier entries
 * as later samples confirm sleep onset, waking, or the band being off the wrist. classify averages
 * each move value over the last three samples and calls checkNoWear or resetAtNight when that
 * average is very low or very high. It then advances a state machine held in currentState, which
 * is separate from the label written for the sample. Shared counters and sleepEnsureIndex, the
 * position of the sleep-onset entry, link the methods. getAlgoResult runs markWakeUp before
 * handing back the list.
 */
package com.caltevan.bsbandlib.sleepalgo.state;

import com.caltevan.bsbandlib.c.BSLogger;
import com.caltevan.bsbandlib.sleepalgo.AlgoType;
import com.caltevan.bsbandlib.sleepalgo.SleepState;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class SleepStateTracker extends SleepStateTrackerBase {
   
	/**
	 * State that decides how the next sample is labelled; it can differ from the label written,
	 * e.g. WAKE_S moves to GOTO_SLEEP_ENSURE while still writing WAKE_S.
	 */
	private SleepState currentState;
	/**
	 * Output entries in sample order; later calls rewrite entries in place, and getAlgoResult
	 * returns this same list.
	 */
	private List<SleepEvent> events;
	private final String tag = getClass().getSimpleName();
	
	private int windowCount;//无人状态判断窗口大小
	private int flipCount;//连续姿态7、8计数
	private int stillCount;//连续不动计数，长时间，趋完全不动，角度不变
	/**
	 * Last three raw move values, oldest first; they start at zero, so early averages are diluted,
	 * e.g. a first move of 90 averages to 30.
	 */
	private float[] moveWindow;
	/**
	 * In the pre-sleep states, samples since the last strong movement; in LOW_SLEEP, the run of
	 * samples under 25 that leads to DEEP_SLEEP.
	 */
	private int quietCount;
	private int sleepCounter;

	private int stillCounter;

	private int wakeUpPending;
	
	/**
	 * Zero doubles as no onset recorded, which resetAtNight, applyNoWear, checkNoWear and
	 * markWakeUp test before touching events.
	 */
	private int sleepEnsureIndex;  //起始睡眠
	
	/**
	 * Run of samples whose average is at most 25 while sleep is pending; three in a row confirm
	 * onset.
	 */
	private int lowMoveCount;
	
	private int lastHour;
	private int wakeUpSent;//防止重复发送WAKE_UP
	private boolean isActive; 

	private SleepStateTracker(){
		init();
	}
	
	/**
	 * The only way to build a tracker; it starts in WAKE_S with an empty list.
	 */
	static SleepStateTracker create(){
		return new SleepStateTracker();
	}
	@Override
	protected void init(){
		events = new ArrayList<SleepEvent>();
		moveWindow = new float[3];
		currentState = SleepState.WAKE_S;

		quietCount = 0;

		windowCount = 0;
		flipCount = 0;
		stillCount = 0;
		lowMoveCount = 0;
		sleepCounter = 0;
		wakeUpPending = 0;
		sleepEnsureIndex = 0;

		lastHour = 0;
		isActive = false;
		wakeUpSent = 0;
	}
	
	@Override
	void classify(AlgoInput mAlgoIn){
		// Label written for this sample unless a branch returns early.
		SleepState tmpstate = SleepState.WAKE_S;
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTimeInMillis(mAlgoIn.timestamp);
		int week = cal.get(Calendar.DAY_OF_WEEK); 
		if (week-1>0){
			week = week - 1;
		}	
		int hour = cal.get(Calendar.HOUR_OF_DAY); 
		int munit = cal.get(Calendar.MINUTE);
		
		
		// Stored before the afternoon check so markWakeUp knows the last hour seen; samples from
		// 13:00 to 18:59 then return with no event and without shifting moveWindow.
		this.lastHour = hour;
		//13-18点不做识别
		if (hour < EVENING_START_HOUR &&
				hour > NOON_HOUR)
		{
			return;
		}
		
		//对move值取稳定值		
		for (int i=0; i< moveWindow.length-1; i++){
			moveWindow[i] = moveWindow[i+1];
		}
		moveWindow[moveWindow.length-1] = mAlgoIn .move;
		float moveSum = 0;
		for (int i=0; i< moveWindow.length; i++){
			moveSum += moveWindow[i];
		}
		
		float movescale = moveSum /moveWindow.length;
		// The caller's AlgoInput is overwritten with the smoothed value.
		mAlgoIn .move = movescale;
		
		if (movescale <= LOW_MOVE_LIMIT){ //判断佩戴状态
			checkNoWear(hour, mAlgoIn , movescale);
		}
		else {
			// Any average above 25 breaks the no-wear runs, so checkNoWear only counts consecutive
			// low samples.
			windowCount = 0;
			flipCount = 0;
			stillCount = 0;
		}
		
		//先查运动量 用于v01 v02 v07 v08
		if (movescale >= MAX_MOVE_LIMIT || (movescale >= ATTI_MOVE_LIMIT && (mAlgoIn.type == AlgoInput.Attitude.ATTI_01 || mAlgoIn.type == AlgoInput.Attitude.ATTI_02 || mAlgoIn.type == AlgoInput.Attitude.ATTI_07 ||  mAlgoIn.type == AlgoInput.Attitude.ATTI_08))){
			// Runs before the switch, so a strong evening move can cancel a recorded sleep and put
			// this sample through the WAKE_S branch.
			resetAtNight(hour);
		}
		
		switch (currentState){
			case WAKE_S:   
				//上午6-19点，处于此状态
				if (hour>=MORNING_START_HOUR && hour<=EVENING_START_HOUR)  //早6点-19点
				{
					tmpstate = SleepState.WAKE_S;
				}
				else
				{
		
					{
						// Counts samples since the last strong move; GOTO_SLEEP_ENSURE keeps
						// adding to it and uses it to size the backward relabel.
						quietCount++;
						if (movescale >= GOTO_MOVE_LIMIT){  //180
							tmpstate = SleepState.WAKE_S;
							quietCount = 0;
						}
						else {  //运动量小于180
							tmpstate = SleepState.WAKE_S;
							currentState = SleepState.GOTO_SLEEP_ENSURE;  //进入准备睡眠状态
							if (movescale <= LOW_MOVE_LIMIT){
								lowMoveCount++;
							}else {
								lowMoveCount = 0;
							}
						}
					}
				}
				break;
			case LOW_SLEEP: 

				if (movescale >= NIGHT_MOVE_LIMIT){  //>=200
					quietCount = 0;
					// From 06:00 to 18:59 a move of 200 or more ends sleep with WAKEUP; at other
					// hours it is NIGHT_MOVE at 280 or more, or from 200 with attitude 01, 02, 07
					// or 08, otherwise light sleep continues.
					if (hour>DAY_START_HOUR && hour < EVENING_START_HOUR){   //早上5点到下午19点
						tmpstate = SleepState.WAKEUP;
						currentState = SleepState.WAKE_S;
					}else if ((movescale >= HIGH_MOVE_LIMIT) ||(movescale>=ATTI_NIGHT_MOVE_LIMIT &&( mAlgoIn.type == AlgoInput.Attitude.ATTI_01|| mAlgoIn.type == AlgoInput.Attitude.ATTI_02 ||mAlgoIn.type == AlgoInput.Attitude.ATTI_07||mAlgoIn.type == AlgoInput.Attitude.ATTI_08))){//200   280
						tmpstate = SleepState.NIGHT_MOVE;
					}else {
						tmpstate = SleepState.LOW_SLEEP;
					}
				}
				else if (movescale < DEEP_MOVE_LIMIT){  //  25
					quietCount++;
					// Four quiet samples in a row are needed; the fourth is already labelled
					// DEEP_SLEEP.
					if (quietCount > 3)
					{
						tmpstate = SleepState.DEEP_SLEEP;
						currentState = SleepState.DEEP_SLEEP;
					}
					else
					{
						tmpstate = SleepState.LOW_SLEEP;
					}
				}
				else
				{
					quietCount = 0;
					tmpstate = SleepState.LOW_SLEEP;
				}
				break;
			case DEEP_SLEEP:
				if (movescale >= NIGHT_MOVE_LIMIT){   //>=200
					quietCount = 0;
					if (hour>DAY_START_HOUR && hour < EVENING_START_HOUR){   //hour 5-19之间
						tmpstate = SleepState.WAKEUP;
						currentState = SleepState.WAKE_S;
					}else if ((movescale >= HIGH_MOVE_LIMIT) ||(movescale>=NIGHT_MOVE_LIMIT &&( mAlgoIn.type == AlgoInput.Attitude.ATTI_01|| mAlgoIn.type == AlgoInput.Attitude.ATTI_02 ||mAlgoIn.type == AlgoInput.Attitude.ATTI_07||mAlgoIn.type == AlgoInput.Attitude.ATTI_08))){//200   280
						tmpstate = SleepState.NIGHT_MOVE;
					}else {
						tmpstate = SleepState.LOW_SLEEP;
					}
				}
				// Only below 200, so a WAKEUP or NIGHT_MOVE above stands; from 25 up the sleep turns
				// light.
				else if (movescale >= DEEP_MOVE_LIMIT){
					quietCount = 0;
					tmpstate = SleepState.LOW_SLEEP;
					currentState = SleepState.LOW_SLEEP;
				}
				else {
					quietCount = 0;
					tmpstate = SleepState.DEEP_SLEEP;
				}
				break;
			case NO_WEAR:
				// One average above 35 leaves NO_WEAR, and it goes to WAKE_S, not back to sleep.
				if (movescale <= NO_WEAR_MOVE_LIMIT){
					tmpstate = SleepState.NO_WEAR;
				}
				else{
					tmpstate = SleepState.WAKE_S;
					currentState = SleepState.WAKE_S;
				}
				break;
			case GOTO_SLEEP_ENSURE:
				// Attitudes 01, 02, 07 and 08 cancel pending sleep whatever the movement.
				if (movescale >= GOTO_MOVE_LIMIT
						|| mAlgoIn.type == AlgoInput.Attitude.ATTI_01 || mAlgoIn.type == AlgoInput.Attitude.ATTI_02
						|| mAlgoIn.type == AlgoInput.Attitude.ATTI_07 || mAlgoIn.type == AlgoInput.Attitude.ATTI_08){
					quietCount = 0;
					lowMoveCount = 0;
					tmpstate = SleepState.WAKE_S;
					currentState = SleepState.WAKE_S;
				}
				else {
					quietCount++;
					if (movescale <= LOW_MOVE_LIMIT){  //25
						lowMoveCount++;
					}else {
						lowMoveCount = 0;
					}
					// Three samples in a row at 25 or less confirm sleep, and entries already
					// written as WAKE_S are relabelled backward.
					if (lowMoveCount >= GOTO_SLEEP_COUNT){ //3
						events.add(new SleepEvent(mAlgoIn.timestamp, SleepState.LOW_SLEEP)); //睡着瞬间低动
						//将quietCount长度内置为LOWSLEEP
						int indexS, lenC;
						// Example: quietCount 4 with a list of 10 gives indexS 6 and indexSPre 5;
						// entry 5 becomes WAKE_S, entry 6 GOTO_SLEEP and the onset index, entries
						// 7 to 9 LOW_SLEEP.
						int k = quietCount;
						if (events.size() >= k){
							indexS = events.size() - k;
							lenC = k;
						}	
						else{
							indexS = 0;
							lenC = events.size();
						}
						
						int indexSPre, lenCPre;
						if (indexS >= 1){
							indexSPre = indexS - 1;
							lenCPre = k + 1;
						}	
						else{
							indexSPre = 0;
							lenCPre = k;
						}
						if (lenCPre > 0)
						{
							for (int i=0; i< lenCPre; i++){
								int indexA = indexSPre+i;
								if (i==0)
								{
									SleepEvent mAlgoOut1 = events.get(indexA);
									mAlgoOut1.setState(SleepState.WAKE_S);
								}
								else if (i==1)
								{
									SleepEvent mAlgoOut1 = events.get(indexA);
									mAlgoOut1.setState(SleepState.GOTO_SLEEP); //进入睡眠状态
									sleepEnsureIndex = indexA; //设置起始睡眠坐标
								}
								else
								{
									SleepEvent mAlgoOut1 = events.get(indexA);
									mAlgoOut1.setState(SleepState.LOW_SLEEP);
								}
							}
						}
						
						//将lowMoveCount长度内置为DEEP_SLEEP
						int indexML, lenML;
						int kk = lowMoveCount;
						if (events.size() >= kk){
							// The last lowMoveCount minus one entries turn deep; with 3 and a list
							// of 10 that is entries 8 and 9.
							indexML = events.size() - kk + 1;
							lenML = kk - 1;
						}	
						else{
							indexML = 1;
							lenML = events.size() - 1;
						}
						
						if (lenML > 0)
						{
							for (int i=0; i< lenML; i++){
								int indexA = indexML + i;
								SleepEvent mAlgoOut1 = events.get(indexA);
								mAlgoOut1.setState(SleepState.DEEP_SLEEP);
							}
						}
						quietCount = 0;
						lowMoveCount = 0;
						currentState = SleepState.DEEP_SLEEP;
						// Returns early because the LOW_SLEEP entry was already added, and the
						// wake-up pass below is skipped.
						return;
					}
					else {
						tmpstate = SleepState.WAKE_S;
					}
				}
				break;
		}

		events.add(new SleepEvent(mAlgoIn.timestamp, tmpstate));
		
		if (tmpstate == SleepState.WAKEUP){
			wakeUpPending = 1;
		}
		// Runs only in the call that just wrote WAKEUP, since the flag is set just above and
		// cleared at the end of this block.
		if (1 == wakeUpPending){
			//补事件
			int nightUpCount = 0;
			// Starts at the entry before the new WAKEUP and walks back over the run of NIGHT_MOVE
			// entries.
			int tmpCForIndex = events.size() - NIGHT_OFFSET- nightUpCount;
			while(tmpCForIndex>=0){
				SleepEvent mAlgoOut1 = events.get(tmpCForIndex);
				if (mAlgoOut1.getState() != SleepState.NIGHT_MOVE){
					break;
				}
				nightUpCount++;
				tmpCForIndex = events.size() - NIGHT_OFFSET- nightUpCount;
			}
			
			int indexS, lenC;
			// The wake point moves to before that run plus three entries. Example: list of 20 with
			// entries 17 and 18 NIGHT_MOVE gives k 5 and indexS 14; entry 14 gets WAKEUP, or
			// WAKE_S if one was already sent, and 15 to 19 WAKE_S.
			int k = nightUpCount + NIGHT_TAIL_COUNT;
			if (events.size() > k){
				indexS = events.size() - k- WAKEUP_INDEX_OFFSET;
				lenC = k;
			}	
			else{
				indexS = 0;
				lenC = events.size();
			}
			if (lenC > 0)
			{
				for (int i=0; i< lenC+WAKEUP_INDEX_OFFSET; i++){
					int indexA = indexS + i;
					SleepEvent mAlgoOut1 = events.get(indexA);
					if (i != 0)
					{
						mAlgoOut1.setState(SleepState.WAKE_S);
					}
					else{
						if (wakeUpSent == 0){
							mAlgoOut1.setState(SleepState.WAKEUP);
							wakeUpSent = 1;
						}
						else
						{
							mAlgoOut1.setState(SleepState.WAKE_S);
						}
					}
				}
			}
			
			wakeUpPending = 0;
			
			//清除在WAKEUP之前GOTO_SLEEP
			//检索第一个WAKEUP之前是否有GOTO_SLEEP
			int gotoSleepIndex = 0, wakeUpIndex = 0;
			indexS = 0;
			lenC = events.size();
			// Finds the first WAKEUP and the last GOTO_SLEEP before it; gotoSleepIndex stays 0 if
			// there is none.
			for (int i=0; i< lenC; i++){
				int indexA = indexS+i; 
				SleepEvent mAlgoOut1 = events.get(indexA);
				if (mAlgoOut1.getState() == SleepState.GOTO_SLEEP){
					gotoSleepIndex = indexA;
				}
				if (mAlgoOut1.getState() == SleepState.WAKEUP){
					wakeUpIndex = indexA;
					break;
				}
			}
			if (wakeUpIndex > gotoSleepIndex) 
			{
				// Fewer than 30 entries between onset and waking erases that span to WAKE_S, both
				// ends included.
				if (wakeUpIndex - gotoSleepIndex < EVENT_WINDOW_LIMIT){
					indexS = gotoSleepIndex;
					lenC = wakeUpIndex - gotoSleepIndex + 1;
					for (int i=0; i< lenC; i++){
						int indexA = indexS+i;
						SleepEvent mAlgoOut1 = events.get(indexA);
						mAlgoOut1.setState(SleepState.WAKE_S);
					}
				}
			}
		}
	}
	
	@Override
	void applyNoWear(int hour){
		//将sleepEnsureIndex之后的所有event设为NO_WEAR 
		//置sleepEnsureIndex=0
		int norSleepEnsureLen = events.size() - sleepEnsureIndex;
		// Everything from the onset entry to the end becomes NO_WEAR, dropping the whole recorded
		// sleep.
		for (int i=0; i< norSleepEnsureLen; i++){
			int indexA = sleepEnsureIndex+i;
			SleepEvent mAlgoOut = events.get(indexA);
			mAlgoOut.setState(SleepState.NO_WEAR);
		}
		currentState = SleepState.NO_WEAR;
		quietCount = 0;
		lowMoveCount = 0;
		sleepCounter = 0;
		wakeUpPending = 0;
		sleepEnsureIndex = 0;
	}
	
	@Override
	void checkNoWear(int hour, AlgoInput mAlgoIn, float movescale){
		windowCount++;//窗口大小+1
		
		if (mAlgoIn.type == AlgoInput.Attitude.ATTI_07 || mAlgoIn.type == AlgoInput.Attitude.ATTI_08){
			flipCount++;
		}else {
			flipCount = 0;
		}
		
		// Still means attitude 03 with an average of at most 1.
		if (mAlgoIn.type == AlgoInput.Attitude.ATTI_03 && movescale <= STILL_SCALE_LIMIT){
			stillCount++;
		}
		else{
			stillCount = 0;
		}
		
		// 75 low samples, 5 flips or 8 still samples in a row each mean the band is off.
		if (windowCount >= NO_WEAR_WINDOW
				||flipCount >= ATTI_FLIP_LIMIT
				||stillCount >= STILL_COUNT_LIMIT)
		{
			if (sleepEnsureIndex != 0)//置sleepEnsureIndex=0
			{
				// A recorded sleep is discarded when fewer than 30 entries precede the low-move
				// run, or when the hour is 0 to 2 or later than 12.
				if ((events.size() > windowCount && events.size() - windowCount < EVENT_WINDOW_LIMIT)
						|| (hour <= LATE_NIGHT_END_HOUR || hour > NOON_HOUR))
				{
					applyNoWear(hour);
				}
			}
			
			//直接添加NO_WEAR
			events.add(new SleepEvent(mAlgoIn.timestamp, SleepState.NO_WEAR));
			int indexS, lenC;
			
			int k = windowCount;
			// The last windowCount entries, this one included, become NO_WEAR below; the entry
			// just before them is handled separately.
			if (events.size() >= k){
				indexS = events.size() - k;
				lenC = k;
			}	
			else{
				indexS = 0;
				lenC = events.size();
			}
			int indexSPre, lenCPre;
			if (indexS >= 1){
				indexSPre = indexS - 1;
				lenCPre = 1;
			}	
			else{
				indexSPre = 0;
				lenCPre = indexS;
			}
			if (lenCPre > 0)
			{
				// From 06:00 to 12:59 the entry before the run becomes the wake point if a sleep
				// is recorded, it is not WAKE_S and no WAKEUP has gone out; at other hours it
				// becomes WAKE_S unless already NO_WEAR.
				if (hour >= MORNING_START_HOUR && hour <= NOON_HOUR)
				{
					SleepEvent mAlgoOut1 = events.get(indexSPre);
					if (sleepEnsureIndex!=0 
							&& mAlgoOut1.getState() != SleepState.WAKE_S
							&& wakeUpSent == 0){
						mAlgoOut1.setState(SleepState.WAKEUP);
						wakeUpSent = 1;
					}
				}
				else
				{
					for (int i=0; i< lenCPre; i++){
						int indexA = indexSPre+i;
						SleepEvent mAlgoOut1 = events.get(indexA);
						if (mAlgoOut1.getState() != SleepState.NO_WEAR)
						{
							mAlgoOut1.setState(SleepState.WAKE_S);
						}
					}
				}
			}
			for (int i=0; i< lenC; i++){
				int indexA = indexS+i;
				SleepEvent mAlgoOut1 = events.get(indexA);
				mAlgoOut1.setState(SleepState.NO_WEAR);
			}
			
			// Counters restart, so another trigger needs a fresh full run.
			currentState = SleepState.NO_WEAR;
			windowCount = 0;
			flipCount = 0;
			stillCount = 0;
		}
	}

	@Override
	void resetAtNight(int hour){
		// Hour of day is at most 23, so this covers 19:00 to 23:59; after midnight strong movement
		// does not undo the night.
		if (sleepEnsureIndex != 0 && 
				hour >= EVENING_START_HOUR&& hour <= MIDNIGHT_HOUR) { 
			int norSleepEnsureLen = events.size() - sleepEnsureIndex;
			for (int i=0; i< norSleepEnsureLen; i++){
				int indexA = sleepEnsureIndex+i;
				SleepEvent mAlgoOut = events.get(indexA);
				mAlgoOut.setState(SleepState.WAKE_S);
			}
			currentState = SleepState.WAKE_S;
			quietCount = 0;
			lowMoveCount = 0;
			sleepCounter = 0;
			wakeUpPending = 0;
			sleepEnsureIndex = 0;
		}
	}
	
	@Override
	void markWakeUp(){
		// Marks the last entry WAKEUP when a sleep is recorded, the last hour seen was at most 12
		// and the machine is still in a sleep or pre-sleep state.
		if ((sleepEnsureIndex != 0) && (lastHour <= NOON_HOUR) &&
				currentState != SleepState.WAKE_S 
				&& currentState != SleepState.NO_WEAR 
				&& currentState != SleepState.WAKEUP)
		{
			SleepEvent mAlgoOut = events.get(events.size()-1);
			if (wakeUpSent == 0){
				mAlgoOut.setState(SleepState.WAKEUP);
				wakeUpSent = 1;
			}
		}
	}
	
	@Override
	List<SleepEvent> getAlgoResult(){
		// Runs on every call; wakeUpSent limits it to one WAKEUP per tracker.
		markWakeUp();
		BSLogger.debug(tag, "getAlgoResult--->_algoOutAry size = " + events.size());
		// This is the live list, so later classify calls keep editing what the caller holds.
		return events;
	}
	
	@Override
	String describeAlgo(AlgoType algotype){
		return algotype.getVersion();
	}
	
	@Override
	void logVersion(AlgoType algotype){
		// Logs the version, then fixed change-log lines.
		BSLogger.info(tag, "版本号："+ describeAlgo(algotype));
		
		BSLogger.info(tag, "修改纪录："); 
		BSLogger.info(tag, "1、姿态3取消特殊判定，增加了姿态9，手环需要升级效果更好，不升级也可以兼容"); 
		BSLogger.info(tag, "2、每个时间戳的时间改为了2分钟");
		BSLogger.info(tag, "3、每个事件戳加入了手环的姿态信息"); 
	}
}
