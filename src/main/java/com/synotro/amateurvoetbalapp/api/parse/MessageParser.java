/*
 * Turns each element of a JSON array into a Message with Gson and keeps the array's order. An
 * empty array gives an empty list. An element that is not an object makes getJSONObject throw
 * JSONException to the caller.
 */
package com.synotro.amateurvoetbalapp.api.parse;

import com.google.gson.Gson;
import com.synotro.amateurvoetbalapp.api.model.Message;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Reads the chat messages of a match from the API's array.
 */
public class MessageParser {
    public ArrayList<Message> getItems(JSONArray array) throws JSONException {
        ArrayList<Message> items = new ArrayList<Message>();
        Gson gson = new Gson();
        for (int i = 0; i < array.length(); i++) {
            items.add(gson.fromJson(array.getJSONObject(i).toString(), Message.class));
        }
        return items;
    }
}
