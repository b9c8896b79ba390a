/*
 * Builds an advert record from a JSON object and holds its thirteen text fields behind plain
 * getters and setters. The static factory reads each key and replaces a missing or JSON-null value
 * with the empty string. It then fills a new instance through the setters, so an object it returns
 * has no null fields. An object made with the plain constructor keeps null in every field until a
 * setter runs.
 */
package com.peldevo.fmd.entities;

import org.json.JSONException;
import org.json.JSONObject;

public class Advert {

	/**
	 * Every field is a String, including sort, is_show and creat_time, so any numeric meaning has
	 * to be parsed by the caller.
	 */
	private String id;
	private String title;
	private String src;
	private String action;
	private String action_data;
	private String sort;
	private String is_show;
	private String creat_time;
	private String creat_uid;
	private String user_name;
	private String creat_time_txt;
	private String link_src;
	private String link;

	/**
	 * Returns null for a null argument. For example, {"id":"7","title":"Sale"} gives id "7", title
	 * "Sale" and "" in the other eleven fields.
	 */
	public static Advert objectWithJson(JSONObject jsonObj) throws JSONException {
		Advert obj = null;
		if (jsonObj != null) {
			String id = jsonObj.isNull("id") ? "" : jsonObj.getString("id");
			String title = jsonObj.isNull("title") ? "" : jsonObj
					.getString("title");
			String src = jsonObj.isNull("src") ? "" : jsonObj
					.getString("src");
			String action = jsonObj.isNull("action") ? "" : jsonObj
					.getString("action");
			String action_data = jsonObj.isNull("action_data") ? "" : jsonObj
					.getString("action_data");
			String sort = jsonObj.isNull("sort") ? "" : jsonObj
					.getString("sort");
			String is_show = jsonObj.isNull("is_show") ? "" : jsonObj
					.getString("is_show");
			String creat_time = jsonObj.isNull("creat_time") ? "" : jsonObj
					.getString("creat_time");
			String creat_uid = jsonObj.isNull("creat_uid") ? "" : jsonObj
					.getString("creat_uid");
			String user_name = jsonObj.isNull("user_name") ? "" : jsonObj
					.getString("user_name");
			String creat_time_txt = jsonObj.isNull("creat_time_txt") ? "" : jsonObj
					.getString("creat_time_txt");
			String link_src = jsonObj.isNull("link_src") ? "":jsonObj.getString("link_src");
			String link = jsonObj.isNull("link") ? "":jsonObj.getString("link");
			// Every value is read before the instance is created, so a JSONException thrown by a
			// read leaves no half-filled object behind.
			obj = new Advert();
			obj.setId(id);
			obj.setTitle(title);
			obj.setSrc(src);
			obj.setAction(action);
			obj.setAction_data(action_data);
			obj.setSort(sort);
			obj.setIs_show(is_show);
			obj.setCreat_time(creat_time);
			obj.setCreat_uid(creat_uid);
			obj.setUser_name(user_name);
			obj.setCreat_time_txt(creat_time_txt);
			obj.setLink_src(link_src);
			obj.setLink(link);
		}
		return obj;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getAction_data() {
		return action_data;
	}

	public void setAction_data(String action_data) {
		this.action_data = action_data;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public String getIs_show() {
		return is_show;
	}

	public void setIs_show(String is_show) {
		this.is_show = is_show;
	}

	public String getCreat_time() {
		return creat_time;
	}

	public void setCreat_time(String creat_time) {
		this.creat_time = creat_time;
	}

	public String getCreat_uid() {
		return creat_uid;
	}

	public void setCreat_uid(String creat_uid) {
		this.creat_uid = creat_uid;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getCreat_time_txt() {
		return creat_time_txt;
	}

	public void setCreat_time_txt(String creat_time_txt) {
		this.creat_time_txt = creat_time_txt;
	}

	public String getLink_src() {
		return link_src;
	}

	public void setLink_src(String link_src) {
		this.link_src = link_src;
	}

	/**
	 * Holds "" rather than null whenever the instance came from objectWithJson and the link key
	 * was missing or JSON null.
	 */
	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}



}
