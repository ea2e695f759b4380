package com.ObreVex.Pixels.Controller;

public interface DataListener {

    void onDataReceived(boolean isDone);
    void onError(boolean shouldRetry, int responseCode);
}
