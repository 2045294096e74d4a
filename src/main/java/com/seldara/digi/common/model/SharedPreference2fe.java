/*
 * Persists a list of SessionData2fe objects as one Gson JSON string under a single key, in its own
 * private preferences file. getDataArray decodes that string. addNewData, removeDataById and
 * updateData each read the whole list, change it in memory and write it all back through
 * saveDataArray, so every change rewrites the full list. Writes use apply(), which updates memory
 * at once and saves to disk in the background.
 */
package com.seldara.digi.common.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seldara.digi.member.model.SessionData2fe;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SharedPreference2fe {

    private static final String PREF_NAME = "myPref";
    private static final String KEY_DATA_ARRAY = "dataArray";
    private SharedPreferences sharedPreferences;
    private Gson gson;

    public SharedPreference2fe(Context context) {
        sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        gson = new Gson();
    }

    // Method for saving SessionData2fe array
    public void saveDataArray(ArrayList<SessionData2fe> dataArray) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The whole list is serialised into one string, replacing whatever was stored before.
        String json = gson.toJson(dataArray);
        editor.putString(KEY_DATA_ARRAY, json);
        editor.apply();
    }

    // Method for retrieving SessionData2fe array
    public ArrayList<SessionData2fe> getDataArray() {
        // A missing key means nothing was ever saved, which yields a fresh empty list rather than
        // null.
        String json = sharedPreferences.getString(KEY_DATA_ARRAY, null);
        if (json != null) {
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // SessionData2fe objects instead of untyped maps.
            Type type = new TypeToken<ArrayList<SessionData2fe>>() {
            }.getType();
            return gson.fromJson(json, type);
        } else {
            return new ArrayList<>(); // Return an empty list if no data is found
        }
    }

    // Method for adding new data
    public void addNewData(SessionData2fe newData) {
        // Appends without checking for an existing id, so the same id can be stored twice.
        ArrayList<SessionData2fe> dataArray = getDataArray();
        dataArray.add(newData);
        saveDataArray(dataArray);
    }

    // Method for removing data by ID
    public void removeDataById(String idToRemove) {
        // Removes only the first element whose id equals idToRemove, and saves the list even when
        // nothing matched.
        ArrayList<SessionData2fe> dataArray = getDataArray();
        for (int i = 0; i < dataArray.size(); i++) {
            // equals is called on the stored id, so every stored element needs a non-null id.
            if (dataArray.get(i).getId().equals(idToRemove)) {
                dataArray.remove(i);
                break;
            }
        }
        saveDataArray(dataArray); // Save the updated list
    }

    // Method for updating SessionData2fe by data_id
    public void updateData(String data_id, SessionData2fe updatedData) {
        ArrayList<SessionData2fe> dataArray = getDataArray();
        if (dataArray != null) {
            for (int i = 0; i < dataArray.size(); i++) {
                SessionData2fe data = dataArray.get(i);
                // Replaces only the first match and saves at once; when no id matches, nothing is
                // written.
                if (data.getId().equals(data_id)) {
                    dataArray.set(i, updatedData);
                    saveDataArray(dataArray); // Save the updated list
                    return;
                }
            }
        }
    }
}
