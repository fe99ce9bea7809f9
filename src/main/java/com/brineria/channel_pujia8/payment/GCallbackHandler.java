package com.brineria.channel_pujia8.payment;

/**
 * A callback that is given its message first and is run later with the chosen pay method id.
 */
public interface GCallbackHandler {
    void Register(String message);

    void Execute(int currentExecID);
}
