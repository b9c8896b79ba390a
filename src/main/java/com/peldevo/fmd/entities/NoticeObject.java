/*
 * Holds one notice as typed values read from JSON by objectWithJson and exposed through getters
 * and setters. Numeric and boolean keys are read with getInt, getLong and getBoolean. A missing or
 * JSON-null key leaves a sentinel in place: -1 for the ids and times, false for isExec, and an
 * empty string for text. A null JSON object yields null rather than an empty notice.
 */
package com.peldevo.fmd.entities;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeObject {

	/**
	 * The field is capitalised, but it is read from the lowercase JSON key id, and getId/setId map
	 * to it.
	 */
	private int Id;
	private long createTime;
	private int createUid;
	private String content;
	private long startTime;
	private long stopTime;
	private String userName;
	private boolean isExec;
	private String staus;
	
	public static NoticeObject objectWithJson(JSONObject json) throws JSONException {
		NoticeObject obj = null;
		if (json != null) {
			// These are the sentinels for absent keys; for example, a notice sent without stopTime
			// reports getStopTime() as -1.
			int Id = -1;
			long createTime=-1;
			int createUid =-1;
			String content=""; 
			long startTime=-1;
			long stopTime=-1;
			String userName="";
			boolean isExec =false;
			String staus = "";
			
			// A key that is present but cannot be converted to the requested type, such as text
			// under createTime, throws JSONException and aborts the whole parse.
			if (!json.isNull("id"))  { Id = json.getInt("id"); } 
			if (!json.isNull("createTime"))  { createTime = json.getLong("createTime"); }
			if (!json.isNull("createUid"))  { createUid = json.getInt("createUid"); }
			if (!json.isNull("content"))  { content = json.getString("content"); }
			if (!json.isNull("startTime"))  { startTime = json.getLong("startTime"); }
			if (!json.isNull("stopTime"))  { stopTime = json.getLong("stopTime"); }
			if (!json.isNull("userName"))  { userName = json.getString("userName"); }
			if (!json.isNull("isExec"))  { isExec = json.getBoolean("isExec"); }
			if (!json.isNull("staus"))  { staus = json.getString("staus"); }
			
			obj = new NoticeObject();
			
			obj.setId(Id);
			obj.setCreateTime(createTime);
			obj.setCreateUid(createUid);
			obj.setContent(content);
			obj.setStartTime(startTime);
			obj.setStopTime(stopTime);
			obj.setUserName(userName);
			obj.setExec(isExec);
			obj.setStaus(staus);
		}
		return obj;
	}
	
	public int getId() {
		return Id;
	}
	public void setId(int id) {
		Id = id;
	}
	public long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	public int getCreateUid() {
		return createUid;
	}
	public void setCreateUid(int createUid) {
		this.createUid = createUid;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public long getStartTime() {
		return startTime;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public long getStopTime() {
		return stopTime;
	}
	public void setStopTime(long stopTime) {
		this.stopTime = stopTime;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public boolean isExec() {
		return isExec;
	}
	public void setExec(boolean isExec) {
		this.isExec = isExec;
	}

	/**
	 * The JSON key, the field and both accessors all use the spelling staus, so renaming any one
	 * of them breaks the mapping from JSON.
	 */
	public String getStaus() {
		return staus;
	}

	public void setStaus(String staus) {
		this.staus = staus;
	}
	
	
}
