/*
 * Wraps one sendRequest call on MideMex, with four string arguments and a callback, in a Runnable.
 */
package br.com.midemex;

import app.callbacks.CallbackAdapter2;

public final class MideMexCallTask implements Runnable {

    public final MideMex digital;

    public final String firstArg;

    public final String secondArg;

    public final String thirdArg;

    public final String fourthArg;

    /**
     * Stored but without effect on behaviour: run makes the same call for every value.
     */
    public final int kind;

    public final CallbackAdapter2 callback;

    public MideMexCallTask(MideMex activity, String first, String second, String third, String fourth, CallbackAdapter2 callback, int kind) {
        this.kind = kind;
        this.digital = activity;
        this.firstArg = first;
        this.secondArg = second;
        this.thirdArg = third;
        this.fourthArg = fourth;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Case 1 breaks and the others return, but each ends right after the same sendRequest call
        // with the same arguments.
        switch (this.kind) {
            default:
                this.digital.sendRequest(this.firstArg, this.secondArg, this.thirdArg, this.fourthArg, this.callback);
                return;
            case 1: {
                this.digital.sendRequest(this.firstArg, this.secondArg, this.thirdArg, this.fourthArg, this.callback);
                break;
            }
            case 0: {
                this.digital.sendRequest(this.firstArg, this.secondArg, this.thirdArg, this.fourthArg, this.callback);
                return;
            }
        }
    }
}
