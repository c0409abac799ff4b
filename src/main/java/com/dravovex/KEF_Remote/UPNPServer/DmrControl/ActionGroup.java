/*
 * Holds one named thread with its priority, plus idle and sleep flags that other code sets and
 * reads; addThread must come first because setOrder and setName dereference the thread.
 */
package com.dravovex.KEF_Remote.UPNPServer.DmrControl;

import com.dravovex.KEF_Remote.System.mLog;

public class ActionGroup {
	
	private final String TAG = ActionGroup.class.getSimpleName();

	public final static int MIN_PRIORITY = 1;
	public final static int NORM_PRIORITY = 5;
	public final static int MAX_PRIORITY = 10;

	private Thread thread = null;
	private int order;
	private boolean idle = true;
	private boolean sleep = false;

	
	
	public void addThread(Thread t ,int p , String name){
		this.thread = t;
		setOrder(p);
		setName(name);
	}
	
	/**
	 * Thread.setPriority throws IllegalArgumentException for values outside MIN_PRIORITY to
	 * MAX_PRIORITY, 1 to 10.
	 */
	public void setOrder(int o) {
		order = o;
		this.thread.setPriority(o);
	}

	private void setName(String s) {
		thread.setName(s);
	}

	public Thread getThread() {
		return thread;
	}
	
	public void setSleep() {
		mLog.d(TAG, "setSleep !!!!!");
		this.sleep = true;
	}
	public void setWakeUp() {
		mLog.d(TAG, "setWakeUp !!!!!");
		this.sleep = false;
	}
	
	public boolean isSleep(){
		return this.sleep;
	}
	
	public boolean isIdle() {
		return idle;
	}
	
	public void setIdle(boolean b) {
		this.idle = b;
	}
}
