/*
 * Mutable holder for five string settings: name, version, channel, path and token. Every field
 * starts null and changes only through its setter, with no checks. Callers must handle null from
 * any getter whose setter was never called.
 */
package com.velraria.info;

public final class Settings2 {
    private String name;
    private String version;
    private String channel;
    private String path;
    private String token;

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getVersion() {
        return this.version;
    }

    public final void setVersion(String version) {
        this.version = version;
    }

    public final String getChannel() {
        return this.channel;
    }

    public final void setChannel(String channel) {
        this.channel = channel;
    }

    public final String getPath() {
        return this.path;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public final void setToken(String token) {
        this.token = token;
    }


}
