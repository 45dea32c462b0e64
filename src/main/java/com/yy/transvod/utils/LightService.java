/*
 * Lazily creates one shared instance that hands runnables to a cached thread pool, so short tasks
 * reuse idle threads instead of each starting a new one. getInstance uses double-checked locking
 * on the volatile singleton field. After shutdown, execute on that old instance drops tasks, while
 * the next getInstance builds a fresh pool.
 */
package com.yy.transvod.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 轻量型服务的基类，可以直接将轻量的操作放到线程池中运行，减少Thread新建的开销。
 * 请勿将比较重量级的操作或者阻塞式的操作扔进轻量服务里面。
 *
 * Example:
 * <pre>
 * LightService.getInstance().execute(new Runnable() {
 *	     @Override
 *	     public void run() {
 *	    	 // 您的代码写这吧
 *	     }
 * });
 * </pre>
 *
 */
public final class LightService {
	private static volatile LightService singleton = null;
	private ExecutorService executorService = null;
    
    private LightService() {
    		executorService = Executors.newCachedThreadPool();
    }

    static public LightService getInstance() {
        if (singleton == null) {
        	synchronized(LightService.class) {
	        		if (singleton == null) {
	        			singleton = new LightService();
	        		}
        	}
        }
        return singleton;
    }
    
	public void shutdown(){
		synchronized (this) {
			// shutdown lets queued and running tasks finish but accepts no new ones. execute holds
			// the same lock, so it can never submit to the pool between this call and the field
			// being cleared.
			executorService.shutdown();
			executorService = null;
			singleton = null;
		}
		TLog.info(this, "shutdown LightService.");
	}

    public void execute(Runnable runnable) {
        synchronized (this) {
            if(executorService != null){
                executorService.execute(runnable);
            }
        }
    }
}
