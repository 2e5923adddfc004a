/*
 * Plain record of one avatar's key, title, image, price and purchased and selected flags, filled
 * by ConfigParser.parseAvatars.
 */
package app.config;

public final class AvatarItem {
    public boolean selected;
    public String price;
    public boolean purchased;
    String title;
    public String image;
    public String key;
}
