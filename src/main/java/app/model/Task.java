/*
 * Carries one stasks row as a Serializable bean. Some setters are aliases that write a field under
 * a second name: setSid writes id, setDate writes dateId and setTimestamp writes endTime.
 * setCategory writes cat, setMemo writes name, and setDescription and setNote write desc. Code
 * that fills a Task using either name ends with one value, and the last setter called wins.
 */
package app.model;

import java.io.Serializable;

/** A row of stasks: a memo (type 0), a sticky note (type 10) or a task. */
public class Task implements Serializable {

	private long id;
	private long pid;
	private int type;
	private String dateId;
	private String time;
	private long startTime;
	private long endTime;
	private int status;
	private int priority;
	private int repeat;
	private String cat;
	private String name;
	private String desc;

	/** Clears the values set after id, pid, type, dateId and time. */
	public void initDefaults() {
		startTime = 0;
		endTime = 0;
		status = 0;
		priority = 0;
		repeat = 0;
		cat = null;
		name = null;
		desc = null;
	}

	/**
	 * Like initDefaults, this leaves id, pid, type, dateId and time as they were, so a reused Task
	 * still points at its old row until those are set too.
	 */
	public void reset() { initDefaults(); }

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
	public void setSid(long id) { this.id = id; }
	public long getPid() { return pid; }
	public void setPid(long pid) { this.pid = pid; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public String getDateId() { return dateId; }
	public void setDateId(String dateId) { this.dateId = dateId; }
	public void setDate(String dateId) { this.dateId = dateId; }
	public String getTime() { return time; }
	public void setTime(String time) { this.time = time; }
	public long getStartTime() { return startTime; }
	public void setStartTime(long startTime) { this.startTime = startTime; }
	public long getEndTime() { return endTime; }
	public void setEndTime(long endTime) { this.endTime = endTime; }
	public void setTimestamp(long endTime) { this.endTime = endTime; }
	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }
	public int getPriority() { return priority; }
	public void setPriority(int priority) { this.priority = priority; }
	public void setRepeat(int repeat) { this.repeat = repeat; }
	public String getCat() { return cat; }
	public void setCat(String cat) { this.cat = cat; }
	public void setCategory(String cat) { this.cat = cat; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	/**
	 * Memo text is stored in name, so getMemo and getName return the same string.
	 */
	public String getMemo() { return name; }
	public void setMemo(String name) { this.name = name; }
	public String getDesc() { return desc; }
	public void setDesc(String desc) { this.desc = desc; }
	public void setDescription(String desc) { this.desc = desc; }
	public void setNote(String desc) { this.desc = desc; }
}
