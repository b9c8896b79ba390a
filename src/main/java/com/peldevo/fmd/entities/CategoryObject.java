/*
 * Turns a category JSON object into a serializable value holding two numeric ids, a name, an image
 * path and a child flag, and prints all five in toString. The factory maps an absent or JSON-null
 * number to -1 and absent text to "".
 */
package com.peldevo.fmd.entities;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryObject implements Serializable {
    private int categoryId;
    private String categoryName;
    private int pid;
    private boolean has_child;
    private String imagePath;

    public static CategoryObject objectWithJson(JSONObject jsonObj) throws JSONException {
        CategoryObject obj = null;
        if (jsonObj != null) {
            // getInt throws JSONException when a present value can't be read as an int; -1 marks a
            // missing id or pid.
            int id = jsonObj.isNull("id") ? -1 : jsonObj.getInt("id");
            int pid = jsonObj.isNull("pid") ? -1 : jsonObj.getInt("pid");
            String name = jsonObj.isNull("type_name") ? "" : jsonObj.getString("type_name");
            String imagePath = jsonObj.isNull("image_path") ? "" : jsonObj.getString("image_path");
            int hasChild = jsonObj.isNull("has_child") ? -1 : jsonObj.getInt("has_child");
            obj = new CategoryObject();
            obj.setCategoryId(id);
            obj.setCategoryName(name);
            obj.setPid(pid);
            // The flag is true only for exactly 1; a value of 0 or 2 gives false, and so does a
            // missing key, which was read as -1.
            obj.setHas_child(hasChild == 1);
            obj.setImagePath(imagePath);
        }
        return obj;
    }

	@Override
	public String toString() {
		return "CategoryObject [categoryId=" + categoryId + ", categoryName=" + categoryName + ", pid=" + pid
				+ ", has_child=" + has_child + ", imagePath=" + imagePath + "]";
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	/**
	 * Defaults to false for objects built without the factory.
	 */
	public boolean isHas_child() {
		return this.has_child;
	}

	public void setHas_child(boolean hasChild) {
		this.has_child = hasChild;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

}
