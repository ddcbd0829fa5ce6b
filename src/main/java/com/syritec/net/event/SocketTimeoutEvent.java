/*
 * Immutable event that carries only the address of the request that timed out.
 */
package com.syritec.net.event;

/**
 * Posted on the event bus when a request to url timed out.
 */
public class SocketTimeoutEvent {
    public final String url;

    public SocketTimeoutEvent(String url) {
        this.url = url;
    }
}
