/*
 * A Thread that runs the Runnable it is given; it adds nothing beyond the constructor.
 */
package com.lorvaren;

/** 在新线程中执行一个任务。 */
class RunThread extends Thread {
	RunThread(Runnable runnable)
	{
		super(runnable);
	}
}
