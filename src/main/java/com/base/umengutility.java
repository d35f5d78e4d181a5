/*
 * Holds one shared instance whose public field sets the least time, in seconds, between two
 * prompts.
 */
package com.base;

/** 统计相关的设置。 */
public class umengutility {

	static umengutility _instance = null;

	/** 两次提示之间至少间隔的秒数 */
	public int mNotifyTime = 24 * 3600;

	public static umengutility instance()
	{
		if (_instance == null)
		{
			_instance = new umengutility();
		}
		return _instance;
	}
}
