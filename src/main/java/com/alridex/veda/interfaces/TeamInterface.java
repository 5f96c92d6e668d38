package com.alridex.veda.interfaces;

/**
 * Runs once the server has confirmed an attendance request.
 */
public interface TeamInterface {
    void onSuccess();
}
