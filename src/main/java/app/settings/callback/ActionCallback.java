/*
 * A no-argument, no-result callback invoked to signal an action.
 */
package app.settings.callback;

public interface ActionCallback {
   void onAction();
}
