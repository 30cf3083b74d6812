/*
 * Builds a two-level place tree from JSON: a province holds its cities, each city holds its area
 * name strings, and both types print as their name through toString.
 */
package com.norronor.redpay.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProvinceData {

    public String name;
    public List<CityData> city;

    public ProvinceData(JSONObject object){
        name = object.optString("name");
        // The list is created before the lookup, so city is empty, never null, when the key is
        // absent; the same holds for area.
        city = new ArrayList<>();
        JSONArray array = object.optJSONArray("city");
        if(array != null){
            for(int i =0;i< array.length();i++){
                city.add(new CityData(array.optJSONObject(i)));
            }
        }
    }

    @Override
    public String toString() {
        return name;
    }

    public class CityData {

        public String name;
        public List<String> area;

        public CityData(JSONObject object){
            name = object.optString("name");
            area = new ArrayList<>();
            JSONArray array = object.optJSONArray("area");
            if(array != null){
                for(int i =0;i< array.length();i++){
                    area.add(array.optString(i));
                }
            }
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
