/*
 * Holds one motion-quantity sample with a millisecond time, plus package-private head and date
 * fields, and renders it as a timestamped debug line.
 */
package com.caltevan.bsbandlib.sdk;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BSSleepDataOld {

	protected boolean head;

	/**
	 * Milliseconds since the epoch, as passed to Date in both string methods.
	 */
	protected long time;

	private int quantity;// 运动量

	protected String date;

	public BSSleepDataOld() {
	}

	public BSSleepDataOld(int mQuantityOfMotion) {
		this.quantity = mQuantityOfMotion;
	}

	public int getmQuantityOfMotion() {
		return quantity;
	}

	public BSSleepDataOld setmQuantityOfMotion(int mQuantityOfMotion) {
		this.quantity = mQuantityOfMotion;
		return this;
	}

	boolean isHead() {
		return head;
	}

	void setHead(boolean isHead) {
		head = isHead;
	}

	void setDate(String mDate) {
		date = mDate;
	}

	public BSSleepDataOld setmTime(long mTime) {
		this.time = mTime;
		return this;
	}

	public long getmTime() {
		return time;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Formats the time in the default time zone, giving a line of the form [yyyy-MM-dd
		// HH:mm:ss]: quantity.
		sb.append("["+format.format(new Date(time))+"]: " + quantity);
		return sb.toString();
	}

	public String toStringInner() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		StringBuffer sb = new StringBuffer("["+getClass().getSimpleName()+"]:");
		sb.append("\t[time]:"+format.format(new Date(time)));
		sb.append("\t[quantity]:" + quantity);
		return sb.toString();
	}

	/**
	 * Returns null for null; only time and quantity are carried over, so head and date keep their
	 * defaults in the copy.
	 */
	public static BSSleepDataOld copy(BSSleepDataOld src) {
		BSSleepDataOld dst;
		if (null == src) {
			dst = null;
		} else {
			dst = new BSSleepDataOld();
			dst.setmTime(src.getmTime());
			dst.setmQuantityOfMotion(src.getmQuantityOfMotion());
		}
		return dst;
	}

}
