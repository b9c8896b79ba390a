/*
 * Holds one image record as seven strings read from a JSON object by objectWithJson. For a null
 * object that method returns null; otherwise it fills every field through its setter. A key that
 * is absent or JSON null becomes an empty string, so an Image built this way holds no null fields,
 * though the setters still accept null.
 */
package com.peldevo.fmd.entities;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Image implements Serializable {

	private String id;
	private String as_id;
	private String title;
	private String link_src;
	private String created;
	private String is_del;
	private String link;
	/**
	 * Reads the seven keys in turn; isNull is true both for a missing key and for an explicit JSON
	 * null. A present value that getString cannot return as a string makes the whole call throw
	 * JSONException.
	 */
	public static Image objectWithJson(JSONObject json) throws JSONException {
		Image obj = null;
		if (json != null) {
			// Each local starts as null, but every branch below assigns it, so none reach the
			// setters as null.
			String id = null,as_id =null,title = null,link_src =null,created = null,is_del = null,link =null;
			if (!json.isNull("id"))  { id = json.getString("id"); } else { id=""; }
			if (!json.isNull("as_id"))  { as_id = json.getString("as_id"); } else { as_id=""; }
			if (!json.isNull("title"))  { title = json.getString("title"); } else { title=""; }
			if (!json.isNull("link_src"))  { link_src = json.getString("link_src"); } else { link_src=""; }
			if (!json.isNull("created"))  { created = json.getString("created"); } else { created=""; }
			if (!json.isNull("is_del"))  { is_del = json.getString("is_del"); } else { is_del=""; }
			if (!json.isNull("link"))  { link = json.getString("link"); } else { link=""; }
			
			// The object is created only after all seven keys have been read, so a failure on any
			// key leaves the caller with no Image at all.
			obj = new Image();
			obj.setId(id);
			obj.setAs_id(as_id);
			obj.setTitle(title);
			obj.setLink_src(link_src);
			obj.setCreated(created);
			obj.setIs_del(is_del);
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
	public String getAs_id() {
		return as_id;
	}
	public void setAs_id(String as_id) {
		this.as_id = as_id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getLink_src() {
		return link_src;
	}
	public void setLink_src(String link_src) {
		this.link_src = link_src;
	}
	public String getCreated() {
		return created;
	}
	public void setCreated(String created) {
		this.created = created;
	}
	public String getIs_del() {
		return is_del;
	}
	public void setIs_del(String is_del) {
		this.is_del = is_del;
	}
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
	
	
}
