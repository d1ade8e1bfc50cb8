/*
 * A shared notifier that forwards each configuration-change code to its registered listeners, in
 * the order they were added.
 */
package com.jb.ggbook.config;

import java.util.ArrayList;
import java.util.List;

public class ConfigNotifier implements ConfigChangeListener{
	public static ConfigNotifier instance =  new ConfigNotifier();
	public final String tag = ConfigNotifier.class.getSimpleName();
	private List listeners = new ArrayList();

	@Override
	public void onConfigChanged(byte changeCode) {
		// The size is read once, so a listener added during a callback is not called in that pass.
		int size = listeners.size();
		for(int i = 0; i < size; i++){//ConfigChangeListener 遍历执行列表
			((ConfigChangeListener)listeners.get(i)).onConfigChanged(changeCode);
		}
	}

	public void addListener(ConfigChangeListener listener) {// 添加配置监听
		listeners.add(listener);
	}
}
