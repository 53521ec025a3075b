/*
 * Chooses what TaskExecutor.execute does with a new task when its running slots and its waiting
 * queue are both full.
 */
package app.executor;

public enum RejectPolicy
{

	/**
	 * 队列删除新增的任务
	 */
	DiscardNewTaskInQueue,

	/**
	 * 队列删除旧的任务
	 */
	DiscardOldTaskInQueue,

	/**
	 * 删除当前要加入队列的任务
	 */
	DiscardCurrentTask,

	/**
	 * 由调用者Caller执行这个任务
	 */
	CallerRuns,

	/**
	 * 抛异常
	 */
	ThrowExecption
}
