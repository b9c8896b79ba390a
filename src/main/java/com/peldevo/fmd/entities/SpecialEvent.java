/*
 * Parses one event entry from a JSON object into id, name, start and stop times, status text and
 * code, and two link strings, all kept as strings. objectWithJson reads each key with an
 * empty-string default and copies the values in through the setters. The rest are plain accessors.
 */
package com.peldevo.fmd.entities;

import org.json.JSONException;
import org.json.JSONObject;

public class SpecialEvent {

	/**
	 * Every field is null on an instance made with new. objectWithJson sets each one to a non-null
	 * string, so a parsed instance holds no nulls.
	 */
	private String link_src;
	private String id;
	private String name;
	private String start_time;
	private String stop_time;
	private String status_txt;
	private String link;
	private String status;
	
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLink_src() {
		return link_src;
	}

	public void setLink_src(String link_src) {
		this.link_src = link_src;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getStop_time() {
		return stop_time;
	}

	public void setStop_time(String stop_time) {
		this.stop_time = stop_time;
	}

	public String getStatus_txt() {
		return status_txt;
	}

	public void setStatus_txt(String status_txt) {
		this.status_txt = status_txt;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Returns null for a null argument. Otherwise it always returns an event, and a JSONException
	 * from getString is passed on with nothing returned.
	 */
	public static SpecialEvent objectWithJson(JSONObject json) throws JSONException{
		SpecialEvent activity = null;
		
		if (json != null) {


			String id = "";
			String name = "";
			String start_time = "";
			String stop_time = "";
			String status_txt = "";
			String status = "";
			String link = "";
			String link_src = "";

			// isNull covers both an absent key and an explicit JSON null, so either leaves the
			// field as the empty string.
			if (!json.isNull("id")) {
				id = json.getString("id");
			}
			if (!json.isNull("name")) {
				name = json.getString("name");
			}
			if (!json.isNull("start_time")) {
				start_time = json.getString("start_time");
			}
			if (!json.isNull("stop_time")) {
				stop_time = json.getString("stop_time");
			}
			if (!json.isNull("status_txt")) {
				status_txt = json.getString("status_txt");
			}
			if (!json.isNull("status")) {
				status = json.getString("status");
			}
			if (!json.isNull("link")) {
				link = json.getString("link");
			}
			
			if (!json.isNull("link_src")) {
				link_src = json.getString("link_src");
			}
			
			
			
			activity = new SpecialEvent();
			
			activity.setId(id);
			activity.setName(name);
			activity.setStart_time(start_time);
			activity.setStop_time(stop_time);
			activity.setStatus_txt(status_txt);
			activity.setLink(link);
			activity.setLink_src(link_src);
			activity.setStatus(status);
		}
		return activity;
	}
	
	
}
