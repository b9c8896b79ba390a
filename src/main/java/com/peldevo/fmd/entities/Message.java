/*
 * One row of the local message table, mapped field by field. Extra can be set but has no getter,
 * so readers see only the id, content, time and read flag.
 */
package com.peldevo.fmd.entities;

/**
 * 消息中心的一条推送消息 (本地 message 表的一行). Isread 为 "1" 表示已读.
 */
public class Message {

	private int Id;
	private String Content;
	private String Extra;
	private String Time;
	private String Isread;

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public void setExtra(String extra) {
		Extra = extra;
	}

	public String getTime() {
		return Time;
	}

	public void setTime(String time) {
		Time = time;
	}

	public String getIsread() {
		return Isread;
	}

	public void setIsread(String isread) {
		Isread = isread;
	}
}
