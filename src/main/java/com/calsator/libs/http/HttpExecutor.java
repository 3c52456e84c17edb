/*
 * Runs HttpTask jobs on one shared pool of five threads, created with the holder class on the
 * first getInstance call; further requests wait in the pool's queue, and a null request is
 * ignored.
 */
package com.calsator.libs.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程任务工厂
 */
public class HttpExecutor {
	//线程池
	private  ExecutorService executor = null;
	
	private HttpExecutor() {
        if (executor == null) {
        	//定长的线程池
        	executor = Executors.newFixedThreadPool(5);
        } 
	}
	
	
	private static class SingletonHolder {
		private static HttpExecutor INSTANCE = new HttpExecutor();
	}

	/**
	 * 获取单例
	 */
	public static HttpExecutor getInstance() {
		return SingletonHolder.INSTANCE;
	}
	
    /**
     * 使用线程池执行请求
     */
    public void execute(HttpRequest request, HttpCallback callback) {
        if (request != null) {
        	executor.execute(new HttpTask(request, callback));
        }
    }
}
