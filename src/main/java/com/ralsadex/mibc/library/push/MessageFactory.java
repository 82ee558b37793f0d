/*
 * Picks Message or MessageV2 from the payload's protocolVersion and lets that object parse the
 * JSON. Any other version, including a missing one read as -1, is rejected with
 * IllegalArgumentException.
 */
package com.ralsadex.mibc.library.push;

import android.content.Context;

import org.json.JSONObject;

public class MessageFactory {

    public static Message createMessage(Context context, JSONObject json) {
        Message message;
        int version = json.optInt("protocolVersion", -1);
        switch (version) {
            case Message.MESSAGE_VERSION:
                message = new Message();
                break;
            case MessageV2.MESSAGE_VERSION:
                message = new MessageV2();
                break;
            default:
                throw new IllegalArgumentException("unsupported message version : " + json.toString());
        }
        message.parse(context, json);
        return message;
    }
}
