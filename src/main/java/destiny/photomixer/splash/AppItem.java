/*
 * Plain data holder for one listed app: its name, store link, account link and icon URL, with no
 * logic of its own.
 */
package destiny.photomixer.splash;

// One app of the maker's app list; Gson saves and loads it field by field.
public class AppItem {
    private String name;
    private String link;
    private String accountLink;
    /**
     * Holds a URL that AppAdapter downloads and also uses as the row's view tag.
     */
    private String icon;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setAccountLink(String accountLink) {
        this.accountLink = accountLink;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
