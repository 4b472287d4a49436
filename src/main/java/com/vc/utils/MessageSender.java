package com.vc.utils;

import android.os.Handler;
import android.os.Message;

/**
 * Sends enum commands to a handler. A command travels as its ordinal, in both what and arg1, so
 * the receiver reads it back with values()[msg.arg1].
 */
public class MessageSender {
    private final Handler mHandler;

    public MessageSender(Handler handler) {
        mHandler = handler;
    }

    public void sendCommand(Enum command) {
        Message msg = mHandler.obtainMessage(command.ordinal(), command.ordinal(), 0);
        mHandler.sendMessage(msg);
    }

    /**
     * Drops the commands of this kind that are still waiting in the queue.
     */
    public void removeCommands(Enum command) {
        mHandler.removeMessages(command.ordinal());
    }
}
