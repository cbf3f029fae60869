/*
 * Abstract callback base whose seven hooks all default to doing nothing, so subclasses override
 * only the events they need.
 */
package cn.alvarel.alvarel2s.widget;

public abstract class ActionCallbacks {

    public void onMessage(String message) {
    }

    public void onFilesSelected(String[] fileNames) {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onPause() {
    }

    public void onResult(String result) {
    }

    public void onFinish() {
    }
}
