package com.peldevo.fmd.entities;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of a feedback's items list, built by FeedbackObject.objectWithJson. Every field is a
 * String.
 */
public class FeedbackItem implements Serializable {

    private String id;
    private String status;
    private String full_name;
    private String next_sys_full_name;
    private String created;
    private String content;

    /**
     * Returns null for null input. Each key that is missing or JSON null becomes "", so a parsed
     * item has no null fields.
     */
    public static FeedbackItem objectWithJson(JSONObject jsonObj) throws JSONException {
        FeedbackItem obj = null;
        if (jsonObj != null) {
            // Keys are checked with isNull first, because getString throws JSONException for a
            // missing key.
            String id = jsonObj.isNull("id") ? "" : jsonObj
                    .getString("id");
            String status = jsonObj.isNull("status") ? "" : jsonObj
                    .getString("status");
            String full_name = jsonObj.isNull("full_name") ? "" : jsonObj
                    .getString("full_name");
            String next_sys_full_name = jsonObj.isNull("next_sys_full_name") ? ""
                    : jsonObj.getString("next_sys_full_name");
            String created = jsonObj.isNull("created") ? ""
                    : jsonObj.getString("created");
            String content = jsonObj.isNull("content") ? "" : jsonObj
                    .getString("content");
            // The object is built only after every read succeeds. A JSONException leaves nothing
            // half set.
            obj = new FeedbackItem();
            obj.setId(id);
            obj.setStatus(status);
            obj.setFull_name(full_name);
            obj.setNext_sys_full_name(next_sys_full_name);
            obj.setCreated(created);
            obj.setContent(content);
        }
        return obj;
    }

    /**
     * id
     *
     * @return the id
     */

    public String getId() {
        return id;
    }

    /**
     * id
     *
     * @param id the id to set
     */

    public void setId(String id) {
        this.id = id;
    }

    /**
     * status
     *
     * @return the status
     */

    public String getStatus() {
        return status;
    }

    /**
     * status
     *
     * @param status the status to set
     */

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * full_name
     *
     * @return the full_name
     */

    public String getFull_name() {
        return full_name;
    }

    /**
     * full_name
     *
     * @param full_name the full_name to set
     */

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    /**
     * next_sys_full_name
     *
     * @return the next_sys_full_name
     */

    public String getNext_sys_full_name() {
        return next_sys_full_name;
    }

    /**
     * next_sys_full_name
     *
     * @param next_sys_full_name the next_sys_full_name to set
     */

    public void setNext_sys_full_name(String next_sys_full_name) {
        this.next_sys_full_name = next_sys_full_name;
    }

    /**
     * created
     *
     * @return the created
     */

    public String getCreated() {
        return created;
    }

    /**
     * created
     *
     * @param created the created to set
     */

    public void setCreated(String created) {
        this.created = created;
    }

    /**
     * content
     *
     * @return the content
     */

    public String getContent() {
        return content;
    }

    /**
     * content
     *
     * @param content the content to set
     */

    public void setContent(String content) {
        this.content = content;
    }
}
