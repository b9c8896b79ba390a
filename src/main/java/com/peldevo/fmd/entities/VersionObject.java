/*
 * Parses an app version record from a JSON object into id, name, update notes and time, version
 * string, platform, download address and a forced-update flag. objectWithJson reads each key with
 * an empty-string default and turns the forcibly string into the boolean isForce. Everything else
 * is stored as given.
 */
package com.peldevo.fmd.entities;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionObject {

	private String app_id;
	private String app_name;
	private String update_memo;
	private String update_time;
	private String version;
	private String platform;
	private String app_url;
	
	/**
	 * Starts false and stays false unless objectWithJson sees forcibly equal to 1 or setForce is
	 * called.
	 */
	private boolean isForce = false;
	
	/**
	 * Returns null for a null argument. Otherwise it always returns a VersionObject and passes on
	 * any JSONException from getString.
	 */
	public static VersionObject objectWithJson(JSONObject json) throws JSONException{
		VersionObject version = null;
		
		if (json != null) {
			
			String app_id		= "";
			String app_name		= "";
			String update_memo	= "";
			String update_time	= "";
			// Named ver because version already names the result object in this method.
			String ver			= "";
			String platform		= "";
			String app_url		= "";
			String isForce		= "";
			
			if (!json.isNull("app_id")) {
				app_id = json.getString("app_id");
			}

			if (!json.isNull("app_name")) {
				app_name = json.getString("app_name");
			}
			if (!json.isNull("update_memo")) {
				update_memo = json.getString("update_memo");
			}
			if (!json.isNull("update_time")) {
				update_time = json.getString("update_time");
			}
			if (!json.isNull("version")) {
				ver = json.getString("version");
			}
			if (!json.isNull("platform")) {
				platform = json.getString("platform");
			}
			if (!json.isNull("app_url")) {
				app_url = json.getString("app_url");
			}
			
			if (!json.isNull("forcibly")){
				isForce = json.getString("forcibly");
			}
			
			version = new VersionObject();
			
			version.setApp_id(app_id);
			version.setApp_name(app_name);
			version.setUpdate_memo(update_memo);
			version.setUpdate_time(update_time);
			version.setVersion(ver);
			version.setPlatform(platform);
			version.setApp_url(app_url);
			
			// Only the exact string 1 sets the flag. With forcibly 1 the result is true, while 0,
			// true, a padded value, a missing key or an explicit null all leave it false.
			if ("1".equals(isForce))
				version.setForce(true);
			else
				version.setForce(false);
			
		}
		
		return version;
	}

	/**
	 * Here version is the string field, not the object named version inside objectWithJson.
	 */
	public String toString() {
		return "VersionObject [app_id=" + app_id + ", app_name=" + app_name + 
				", update_memo=" + update_memo + ", update_time="	+ update_time + 
				", version=" + version + ", platform=" + platform + 
				", app_url=" + app_url + " isforce="+isForce+"]";
	}

	public String getApp_id() {
		return app_id;
	}

	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}

	public String getApp_name() {
		return app_name;
	}

	public void setApp_name(String app_name) {
		this.app_name = app_name;
	}

	public String getUpdate_memo() {
		return update_memo;
	}

	public void setUpdate_memo(String update_memo) {
		this.update_memo = update_memo;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getApp_url() {
		return app_url;
	}

	public void setApp_url(String app_url) {
		this.app_url = app_url;
	}

	public boolean isForce() {
		return isForce;
	}

	public void setForce(boolean isForce) {
		this.isForce = isForce;
	}

	
}
