package com.elralix.android.client.app.entity.history;

/**
 * This object contains extra metadata of a history entry.
 */
public class HistoryExtraObject {

	/**
	 * Both fields stay null unless a value is assigned.
	 */
	public Integer precision = null;
	public Integer taskId = null;

	@Override
	public String toString() {
		return "HistoryExtraObject{" +
				"precision=" + precision +
				", taskId=" + taskId +
				'}';
	}
}
