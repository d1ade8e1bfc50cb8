/*
 * Holds a message's header, body and footer as strings, each null until its setter is called.
 */
package com.velraria.info;

public class MessageParts {
    private String header;
    private String body;
    private String footer;

    public MessageParts() {
    }

    public void setHeader(final String header) {

        this.header = header;
    }

    public void setBody(final String body) {
        this.body = body;
    }

    public void setFooter(final String footer) {
        this.footer = footer;
    }
}
