/*
 * Callback that receives a push id with its string key-value parameters.
 */
package com.ralsadex.mibc.library.view;

import java.util.HashMap;

public interface EventListener {

    void onEvent(String pushId, HashMap<String, String> params);
}
