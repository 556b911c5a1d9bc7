/*
 * A mutable holder of public id, name, url and token strings, with no behavior.
 */
package app.event;

public class ShareData {
    public String id;
    public String name;
    public String url;
    public String token;
}
