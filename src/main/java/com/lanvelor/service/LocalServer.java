/*
 * NanoHTTPD server bound to the loopback address, so only processes on the device can reach it;
 * serve answers one health probe and nothing else.
 */
package com.lanvelor.service;

import fi.iki.elonen.NanoHTTPD;

/**
 * Small HTTP server on 127.0.0.1: GET /status answers "LocalServer <port> ok", anything else 404.
 */
public class LocalServer extends NanoHTTPD {

    public LocalServer(int port) {
        super("127.0.0.1", port);
    }

    @Override
    public Response serve(IHTTPSession session) {
        // Both method and path must match exactly, so POST /status or GET /status/ gets the 404
        // reply.
        if (session.getMethod() == Method.GET && "/status".equals(session.getUri())) {
            return newFixedLengthResponse(Response.Status.OK, MIME_PLAINTEXT, "LocalServer " + getListeningPort() + " ok");
        }
        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
    }
}
