/*
 * Turns a gift JSON object into an id, a name and a link, plus a list of rule objects converted
 * one by one through RuleObject.objectWithJson in array order. Unlike the text fields, rules has
 * no default and stays null until setRules runs.
 */
package com.peldevo.fmd.entities;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftDetailsObject implements Serializable {

    private ArrayList<RuleObject> rules;
    private String id = "";
    private String name = "";
    private String link = "";

    public ArrayList<RuleObject> getRules() {
        return rules;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }

    public void setRules(ArrayList<RuleObject> rules) {
        this.rules = rules;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public static GiftDetailsObject objectWithJson(JSONObject jsonObj) throws JSONException {
        GiftDetailsObject obj = null;
        if (jsonObj != null) {
            // The rules key is required: getJSONArray throws JSONException when it is absent, JSON
            // null or not an array, before any other field is read.
            JSONArray array = jsonObj.getJSONArray("rules");
            ArrayList<RuleObject> ruleObjectArrayList = new ArrayList<RuleObject>();
            for (int i = 0; i < array.length(); i++) {
                // Each element is cast to JSONObject, so an element of any other type throws
                // ClassCastException.
                JSONObject obj1 = (JSONObject) array.get(i);
                RuleObject ruleObject = RuleObject.objectWithJson(obj1);
                ruleObjectArrayList.add(ruleObject);
            }
            // A missing or JSON-null id, name or link becomes "", matching the field defaults.
            String id = jsonObj.isNull("id") ? "" : jsonObj.getString("id");
            String name = jsonObj.isNull("name") ? "" : jsonObj.getString("name");
            String link = jsonObj.isNull("link") ? "" : jsonObj.getString("link");

            obj = new GiftDetailsObject();
            obj.setId(id);
            obj.setName(name);
            obj.setLink(link);
            obj.setRules(ruleObjectArrayList);
        }
        return obj;
    }


}
