package agi.app.fragment;

import app.fragment.ImageTask;

/**
 * The callback the photo editor hands to its image tasks.
 */
public class TaskCallback {
    public interface Callback<R> extends ImageTask.Listener<R> { }
}
