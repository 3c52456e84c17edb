/*
 * Delivers event objects to registered callbacks by reflection, always on the Android main thread.
 * register and unregister maintain a list of weak references to subscribers. post dispatches at
 * once when called on the main thread, or queues the dispatch on the main looper otherwise.
 * Dispatch calls every method a live subscriber declares whose name starts with on and whose
 * single parameter type has exactly the event's class name.
 */
package com.calsator.libs.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus {
	private static volatile EventBus instance = null;
	/**
	 * When a subscriber is collected without unregistering, get returns null and invokeHandler
	 * skips that entry. The copy-on-write list lets dispatch iterate while a callback registers or
	 * unregisters.
	 */
	private CopyOnWriteArrayList<WeakReference<EventCallback>> subscribers =
			new CopyOnWriteArrayList<WeakReference<EventCallback>>();
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	
	private EventBus() {
		
	}
	
	/**
	 * 单例
	 */
	public static EventBus getInstance() {
		if (instance == null) {
			synchronized (EventBus.class) {
				if (instance == null) {
					instance = new EventBus();
				}
			}
		}
		return instance;
	}
	
	/**
	 * 注册订阅者
	 */
	public void register(EventCallback sub) {
		if(sub != null) {
			synchronized (this) {
				//避免重复
				WeakReference<EventCallback> weakSub = new WeakReference<EventCallback>(sub);
				if (!subscribers.isEmpty()) {
					for (WeakReference<EventCallback> item : subscribers) {
						// Duplicates are found by identity among live referents, so registering
						// the same object twice keeps one entry.
						if (sub == item.get()) {
							return;
						}
					}
					subscribers.add(weakSub);
				} else {
					subscribers.add(weakSub);
				}
			}
		}
	}
	
	/**
	 * 注销订阅者
	 */
	public synchronized void unregister(EventCallback sub) {
		if(sub == null || subscribers == null || subscribers.isEmpty()) {
			return;
		}
		//查找要unregister的对象
		WeakReference<EventCallback> foundWeakRef = null;
		Iterator<WeakReference<EventCallback>> iterator = subscribers.iterator();
		while (iterator.hasNext()) {
			WeakReference<EventCallback> item = iterator.next();
			if (sub == item.get()) {
				foundWeakRef = item;
				break;
			}
		}
		if (foundWeakRef != null) {
			subscribers.remove(foundWeakRef);
		}
	}
	
	/**
	 * 发布广播
	 */
	public void post(final Object event) {
		if (isMainThread()) {
			dispatch(event);
		} else {
				mainHandler.post(new Runnable() {
				@Override
				public void run() {
					dispatch(event);
				}
			});
		}
	}
	
	/**
	 * 执行广播
	 */
	private void dispatch(Object event) {
		if (event == null || subscribers == null || subscribers.isEmpty()) {
			return;
		}
		try {
			// Matching uses the event's exact runtime class name, so a handler declared for a
			// superclass or interface of the event is not called.
			String eventClass = event.getClass().getName() ;
			for (WeakReference<EventCallback> weakRef : subscribers) {
				EventCallback item = weakRef.get();
				invokeHandler(item, eventClass, event);
			}
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * 执行回调方法：调用以on开头、唯一参数类型与事件类型相同的方法
	 */
	private void invokeHandler(EventCallback sub, String eventName, Object event) {
		if (sub == null || eventName == null || event == null) { return; }
		try {
			// getDeclaredMethods lists only methods declared on the subscriber's own class, not
			// inherited ones.
			Method[] methods = sub.getClass().getDeclaredMethods();
	    	if (methods == null || methods.length < 1 ) {
	    		return ;
	    	}
	 		for (Method item : methods) {
		 		String methodName = item.getName();
		 		if (methodName == null || !methodName.startsWith("on")) {
	    			continue;
	    		}
		 		Class<?>[] params = item.getParameterTypes();
		 		if (params == null || params.length != 1) {
		 			continue;
		 		}
		 		String paramName = params[0].getName();
		 		if (!eventName.equals(paramName)) { 
		 			continue;
		 		}
		 		try {
		 			// Subscribers are mostly anonymous classes of other packages, whose methods
		 			// reflection on the JVM refuses to call unless made accessible.
		 			item.setAccessible(true);
					// A handler's exception arrives wrapped in InvocationTargetException and is
					// only printed, so the remaining matching methods still run.
					item.invoke(sub, event);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
	    	}
		} catch (Exception e) {
		}
	}
	
	/**
	 * 是否在主线程
	 */
	private boolean isMainThread() {
		return Looper.getMainLooper().getThread() == Thread.currentThread();
	}

}
