/*
 * Makes an HttpCookie serializable, since HttpCookie itself is not. The cookie sits in a transient
 * field, and custom writeObject and readObject methods write it out and rebuild it field by field.
 */
package com.orange.phone.business.alias.api;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.HttpCookie;

/**
 * Serializable HttpCookie
 */
public class SerializableHttpCookie implements Serializable {

    private static final long serialVersionUID = -6051428667568260064L;

    private transient HttpCookie cookie;

    public SerializableHttpCookie(HttpCookie cookie) {
        this.cookie = cookie;
    }

    /**
     * Must read exactly the order and types that writeObject writes: name, value, comment, comment
     * URL, discard, domain, max age, path, port list, secure, version. Changing only one of the
     * two methods breaks data already stored.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        String name = (String) in.readObject();
        String value = (String) in.readObject();
        // The HttpCookie constructor validates the name, so a stored invalid name makes
        // deserialization throw IllegalArgumentException.
        this.cookie = new HttpCookie(name, value);

        String comment = (String) in.readObject();
        cookie.setComment(comment);

        String commentURL = (String) in.readObject();
        cookie.setCommentURL(commentURL);

        boolean discard = in.readBoolean();
        cookie.setDiscard(discard);

        String domain = (String) in.readObject();
        cookie.setDomain(domain);

        long maxAge = in.readLong();
        cookie.setMaxAge(maxAge);

        String path = (String) in.readObject();
        cookie.setPath(path);

        String portList = (String) in.readObject();
        cookie.setPortlist(portList);

        boolean secure = in.readBoolean();
        cookie.setSecure(secure);

        int version = in.readInt();
        cookie.setVersion(version);
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(cookie.getName());
        out.writeObject(cookie.getValue());
        out.writeObject(cookie.getComment());
        out.writeObject(cookie.getCommentURL());
        out.writeBoolean(cookie.getDiscard());
        out.writeObject(cookie.getDomain());
        out.writeLong(cookie.getMaxAge());
        out.writeObject(cookie.getPath());
        out.writeObject(cookie.getPortlist());
        out.writeBoolean(cookie.getSecure());
        out.writeInt(cookie.getVersion());
    }

    public HttpCookie getCookie(){
        return cookie;
    }
}
