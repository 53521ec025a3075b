/*
 * Selects which waiting task TaskExecutor starts next when a running slot frees up.
 */
package app.executor;

public enum QueueOrder
{
	/**
	 * 后进先出
	 */
	LastInFirstRun,

	/**
	 * 先进先出
	 */
	FirstInFistRun
}
