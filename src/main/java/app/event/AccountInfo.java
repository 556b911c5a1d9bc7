/*
 * Holds an account's id, name, url and token, set once in the constructor and exposed through
 * read-only getters.
 */
package app.event;

public class AccountInfo {
    private String id;
    private String name;
    private String url;
    private String token;

    public AccountInfo(String id, String name, String url, String token) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

}
