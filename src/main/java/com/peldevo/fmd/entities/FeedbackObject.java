/*
 * Parses a feedback JSON object into text fields plus two nested lists, images and items. The
 * factory reads nine keys, using "" for absent or JSON-null values. It converts each element of
 * the images array through Image.objectWithJson and each element of items through
 * FeedbackItem.objectWithJson, keeping array order, then fills a new instance through the setters.
 * A missing or JSON-null array yields an empty list, so a parsed object never holds a null list.
 */
package com.peldevo.fmd.entities;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackObject {

    private String id;
    private String user_id;
    private String sys_user_id;
    private String order_id;

    private String created;
    private String content;
    private String result_content;
    private String status;
    private String follow_up;

    /**
     * Both lists start empty for instances built with the plain constructor; the factory replaces
     * them with freshly built lists.
     */
    private ArrayList<Image> images = new ArrayList<Image>();
    private ArrayList<FeedbackItem> items = new ArrayList<FeedbackItem>();

    /**
     * Returns the stored list itself, so changes made through it show up in this object.
     */
    public ArrayList<FeedbackItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<FeedbackItem> items) {
        this.items = items;
    }

    public String getResult_content() {
        return result_content;
    }

    public void setResult_content(String result_content) {
        this.result_content = result_content;
    }

    /**
     * Returns null for a null argument. For example, {"id":"3","items":[{"content":"ok"}]} gives
     * id "3", an empty images list and one FeedbackItem whose content is "ok" and whose other five
     * fields are "".
     */
    public static FeedbackObject objectWithJson(JSONObject jsonObj) throws JSONException {
        FeedbackObject obj = null;
        if (jsonObj != null) {
            String id = jsonObj.isNull("id") ? "" : jsonObj.getString("id");
            String user_id = jsonObj.isNull("user_id") ? "" : jsonObj.getString("user_id");
            String sys_user_id = jsonObj.isNull("sys_user_id") ? "" : jsonObj.getString("sys_user_id");
            String order_id = jsonObj.isNull("order_id") ? "" : jsonObj.getString("order_id");
            String created = jsonObj.isNull("created") ? "" : jsonObj.getString("created");
            String content = jsonObj.isNull("content") ? "" : jsonObj.getString("content");
            String result_content = jsonObj.isNull("result_content") ? "" : jsonObj.getString("result_content");
            String status = jsonObj.isNull("status") ? "" : jsonObj.getString("status");
            String follow_up = jsonObj.isNull("follow_up") ? "" : jsonObj.getString("follow_up");
            // Both arrays are fetched before either is converted; getJSONArray throws
            // JSONException when a present value is not an array.
            JSONArray images = jsonObj.isNull("images")?null:jsonObj.getJSONArray("images");
            JSONArray items = jsonObj.isNull("items")?null:jsonObj.getJSONArray("items");
            ArrayList<Image> imagesArr = new ArrayList<Image>();
            ArrayList<FeedbackItem> itemsArr = new ArrayList<FeedbackItem>();
            if (images!=null){
                for (int i = 0; i < images.length(); i++) {
                    // getJSONObject throws JSONException for an element that is not an object, so
                    // one bad element aborts the whole parse and nothing is returned.
                    Image image =Image.objectWithJson(images.getJSONObject(i));
                    imagesArr.add(image);
                }
            }
            if (items!=null){
                for (int i = 0; i < items.length(); i++) {
                    // FeedbackItem.objectWithJson fills each item's six text fields with ""
                    // defaults, in the same way this method does.
                    FeedbackItem item =FeedbackItem.objectWithJson(items.getJSONObject(i));
                    itemsArr.add(item);
                }
            }
            // The instance is created only after every read and nested conversion has succeeded,
            // so a failure leaves nothing partly built.
            obj = new FeedbackObject();
            obj.setId(id);
            obj.setUser_id(user_id);
            obj.setSys_user_id(sys_user_id);
            obj.setOrder_id(order_id);
            obj.setCreated(created);
            obj.setContent(content);
            obj.setResult_content(result_content);
            obj.setStatus(status);
            obj.setFollow_up(follow_up);
            obj.setImages(imagesArr);
            obj.setItems(itemsArr);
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
     * user_id
     *
     * @return the user_id
     */

    public String getUser_id() {
        return user_id;
    }

    /**
     * user_id
     *
     * @param user_id the user_id to set
     */

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    /**
     * sys_user_id
     *
     * @return the sys_user_id
     */

    public String getSys_user_id() {
        return sys_user_id;
    }

    /**
     * sys_user_id
     *
     * @param sys_user_id the sys_user_id to set
     */

    public void setSys_user_id(String sys_user_id) {
        this.sys_user_id = sys_user_id;
    }

    /**
     * order_id
     *
     * @return the order_id
     */

    public String getOrder_id() {
        return order_id;
    }

    /**
     * order_id
     *
     * @param order_id the order_id to set
     */

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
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
     * follow_up
     *
     * @return the follow_up
     */

    public String getFollow_up() {
        return follow_up;
    }

    /**
     * follow_up
     *
     * @param follow_up the follow_up to set
     */

    public void setFollow_up(String follow_up) {
        this.follow_up = follow_up;
    }

    /**
     * images
     *
     * @return the images
     */

    public ArrayList<Image> getImages() {
        // Returns the stored list itself rather than a copy, so callers share it with this object.
        return images;
    }

    /**
     * images
     *
     * @param images the images to set
     */

    public void setImages(ArrayList<Image> images) {
        // Stores the given reference as is; passing null makes getImages return null.
        this.images = images;
    }
}
