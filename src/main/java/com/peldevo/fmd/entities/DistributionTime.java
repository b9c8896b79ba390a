/*
 * Holds an id and an arrive_time string read from a JSON object. The factory returns null for a
 * null argument and uses -1 and "" when id or arrive_time is missing or JSON null.
 */
package com.peldevo.fmd.entities;

import org.json.JSONException;
import org.json.JSONObject;

public class DistributionTime {

    private int id;
    private String arrive_time;

    public static DistributionTime objectWithJson(JSONObject jsonObj) throws JSONException {
        DistributionTime obj = null;
        if (jsonObj != null) {
            // getInt throws JSONException when a present id can't be read as an int, so a
            // non-numeric id fails the whole parse.
            int id = jsonObj.isNull("id") ? -1 : jsonObj
                    .getInt("id");
            String arrive_time = jsonObj.isNull("arrive_time") ? "" : jsonObj
                    .getString("arrive_time");
            obj = new DistributionTime();
            obj.setId(id);
            obj.setArrive_time(arrive_time);
        }
        return obj;
    }

    /**
     * id
     *
     * @return the id
     */

    public int getId() {
        return id;
    }

    /**
     * id
     *
     * @param id the id to set
     */

    public void setId(int id) {
        this.id = id;
    }

    /**
     * arrive_time
     *
     * @return the arrive_time
     */

    public String getArrive_time() {
        return arrive_time;
    }

    /**
     * arrive_time
     *
     * @param arrive_time the arrive_time to set
     */

    public void setArrive_time(String arrive_time) {
        this.arrive_time = arrive_time;
    }
}
