package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill;

/**
 * The outcome of a background task: error stays null when the task succeeded.
 */
public final class TaskResult {
    public Exception error;
}
