/*
 * Holds one entry of the text list. Both text adapters show its text unless type is 2, and a new
 * item starts with type 0.
 */
package jf;

/** A text status of the backend's list, or an ad slot (type 2) between them. */
public class TextItem {
    private String text;
    /** 1 a text, 2 an ad slot. */
    private int type;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
