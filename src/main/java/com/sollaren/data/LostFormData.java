package com.sollaren.data;

/**
 * The order or status context of a form that was being filled when the app stopped (table
 * lostformdata), read back to reopen that form.
 */
public class LostFormData {

	public long timestamp;
	public long timeStarted;
	public long fieldSetId;
	public String orderStatus;
	public long orderStatusId;
	public boolean orderPurge;
	public long orderIdCandidate;
	public long orderId;
	public boolean formOnly;
	public int type;
	public long workerStatusId;

	public LostFormData(long timestamp, long fieldSetId, String orderStatus, long orderStatusId, boolean orderPurge,
			long orderIdCandidate, long orderId, boolean formOnly, int type, long workerStatusId) {
		// Both timestamp and timeStarted take the given timestamp, so a new record has them equal
		// until one is changed.
		this.timestamp = timestamp;
		this.timeStarted = timestamp;
		this.fieldSetId = fieldSetId;
		this.orderStatus = orderStatus;
		this.orderStatusId = orderStatusId;
		this.orderPurge = orderPurge;
		this.orderIdCandidate = orderIdCandidate;
		this.orderId = orderId;
		this.formOnly = formOnly;
		this.type = type;
		this.workerStatusId = workerStatusId;
	}
}
