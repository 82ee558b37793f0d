package com.ralsadex.mibc.library.push;

import android.content.Context;

import org.json.JSONObject;

public class MessageFactory {

    public static Message createMessage(Context context, JSONObject json) {
        Message message;
        int version = json.optInt("protocolVersion", -1);
        switch (version) {
            case 1:
                message = new Message();
                break;
            case 2:
                message = new MessageV2();
                break;
            default:
                throw new IllegalArgumentException("unsupported message version : " + json.toString());
        }
        message.parse(context, json);
        return message;
    }
}
