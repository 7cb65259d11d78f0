/*
 * Lets VLC on another machine play a phone file by running an embedded NanoHTTPD server that
 * answers every request, whatever its path, with that one file, whole or as the asked byte range.
 * Callers set the host, start the server, read the address from getUrl and call stop to shut it.
 * isInitialized reports whether a host is set and the file is readable.
 */
package net.velbeza.supervlcremotefree;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

import fi.iki.elonen.NanoHTTPD;

/**
 * Serves one file of the phone over HTTP, so that VLC on the computer can play it from getUrl().
 */
class StreamSession {
    private final File file;
    private String host;
    private NanoHTTPD server;

    StreamSession(File file) {
        this.file = file;
    }

    void setHost(String host) {
        this.host = host;
    }

    boolean isInitialized() {
        return host != null && file.canRead();
    }

    void start() {
        // Port 0 takes a free port; no host name listens on all interfaces
        server = new NanoHTTPD(0) {
            @Override
            public Response serve(IHTTPSession session) {
                try {
                    return serveFile(session.getHeaders().get("range"));
                } catch (IOException e) {
                    return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.getMessage());
                }
            }
        };
        try {
            server.start();
        } catch (IOException e) {
            // A null server marks a failed start, so stop skips it.
            server = null;
        }
    }

    private NanoHTTPD.Response serveFile(String range) throws IOException {
        long length = file.length();
        String mime = NanoHTTPD.getMimeTypeForFile(file.getName());
        InputStream in = new FileInputStream(file);
        // Without a usable Range header the whole file goes out as 200, with Accept-Ranges telling
        // the client it may ask for parts.
        if (range == null || !range.startsWith("bytes=")) {
            NanoHTTPD.Response response = NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, mime, in, length);
            response.addHeader("Accept-Ranges", "bytes");
            return response;
        }
        // "bytes=START-END", END may be left out; VLC asks for ranges to seek
        String[] bounds = range.substring(6).split("-", -1);
        long start = Long.parseLong(bounds[0].trim());
        // The end is capped at the last byte; for a 10-byte file, bytes=2-5 gives start 2, end 5,
        // 4 bytes and Content-Range bytes 2-5/10, and bytes=7- gives end 9.
        long end = bounds[1].trim().isEmpty() ? length - 1 : Math.min(Long.parseLong(bounds[1].trim()), length - 1);
        in.skip(start);
        NanoHTTPD.Response response = NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.PARTIAL_CONTENT, mime, in, end - start + 1);
        response.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + length);
        return response;
    }

    String getUrl() {
        try {
            // URLEncoder writes spaces as +, so they are turned into %20 for a path; a b.mp4
            // becomes /a%20b.mp4.
            return "http://" + host + ":" + server.getListeningPort() + "/" + URLEncoder.encode(file.getName(), "UTF-8").replace("+", "%20");
        } catch (IOException e) {
            return null;
        }
    }

    void stop() {
        if (server != null) {
            server.stop();
        }
    }
}
