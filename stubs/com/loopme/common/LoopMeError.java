// Stand-in for the LoopMe ad SDK (not served by any registry): why a load failed.
package com.loopme.common;

public class LoopMeError {
    private final String message;

    public LoopMeError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
