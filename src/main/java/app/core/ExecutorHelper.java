/*
 * Runs callables on an executor in two ways. submitWithCallback wraps a callable in a task that
 * posts its result to the handler from MainThreadHandler.get(). submitWithTimeout blocks the
 * caller for a bounded wait. newExecutor builds a pool with at most one worker thread, whose name
 * and Android priority come from NamedThreadFactory.
 */
package app.core;

import android.os.Handler;
import android.os.Process;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

abstract class ExecutorHelper {

	/**
	 * Calls the callable on the executor thread, then posts onResult to resultHandler. If call
	 * throws, the exception is dropped and null is delivered, so a null result can mean the
	 * callable failed.
	 */
	private static class CallbackTask implements Runnable {
		private Callable callable;
		private ResultCallback resultCallback;
		private Handler resultHandler;

		CallbackTask(Handler resultHandler, Callable callable, ResultCallback resultCallback) {
			this.callable = callable;
			this.resultCallback = resultCallback;
			this.resultHandler = resultHandler;
		}

		@Override
		public void run() {
			Object res = null;
			try {
				res = callable.call();
			} catch (Exception ignored) {
			}
			// res is assigned twice, so it is copied into a final local that the anonymous
			// Runnable can capture.
			final ResultCallback tmpCallback = resultCallback;
			final Object tmpResult = res;
			resultHandler.post(new Runnable() {
				@Override
				public void run() {
					tmpCallback.onResult(tmpResult);
				}
			});
		}
	}

	private static class NamedThreadFactory implements ThreadFactory {

		/**
		 * Process.setThreadPriority with one argument applies to the calling thread, so it is
		 * called inside run, on the new thread, before the task starts.
		 */
		private static class PriorityThread extends Thread {
			private final int priority;

			PriorityThread(Runnable runnable, String name, int priority) {
				super(runnable, name);
				this.priority = priority;
			}

			@Override
			public void run() {
				Process.setThreadPriority(priority);
				super.run();
			}
		}

		private String threadName;
		private int threadPriority;

		NamedThreadFactory(String name, int priority) {
			threadName = name;
			threadPriority = priority;
		}

		@Override
		public Thread newThread(Runnable runnable) {
			return new PriorityThread(runnable, threadName, threadPriority);
		}
	}

	/**
	 * Core size 0, maximum 1 and an unbounded queue make tasks run one at a time, in submission
	 * order, on a single thread that exits after keepAliveTimeMillis idle.
	 * allowCoreThreadTimeOut(true) throws IllegalArgumentException unless that value is positive.
	 */
	static ThreadPoolExecutor newExecutor(String name,
										  int priority,
										  int keepAliveTimeMillis) {
		NamedThreadFactory factory = new NamedThreadFactory(name, priority);
		ThreadPoolExecutor executor = new ThreadPoolExecutor(
				0, 1, keepAliveTimeMillis, TimeUnit.MILLISECONDS,
				new LinkedBlockingDeque<Runnable>(), factory);
		executor.allowCoreThreadTimeOut(true);
		return executor;
	}

	static void submitWithCallback(Executor executor,
								   Callable callable,
								   ResultCallback resultCallback) {
		Handler resultHandler = MainThreadHandler.get();
		CallbackTask task = new CallbackTask(resultHandler, callable, resultCallback);
		executor.execute(task);
	}

	/**
	 * Waits at most timeout milliseconds. A failure inside the callable comes back wrapped in
	 * RuntimeException, and a timeout is reported as InterruptedException("timeout") without
	 * cancelling the future.
	 */
	static Object submitWithTimeout(ExecutorService executor,
								  Callable callable,
								  int timeout) throws InterruptedException {
		Future future = executor.submit(callable);
		try {
			return future.get(timeout, TimeUnit.MILLISECONDS);
		} catch (ExecutionException e) {
            throw new RuntimeException(e);
		} catch (InterruptedException e) {
			throw e;
		} catch (TimeoutException e) {
			throw new InterruptedException("timeout");
		}
	}
}
