/*
 * Holds one serializable row of the category list: a title, a secondary text and an image resource
 * ID, with both texts starting as empty strings.
 */
package aobo.fragment;

import java.io.Serializable;

public class CategoryItem implements Serializable {

    private static final long serialVersionUID = 1L;
    private String title;               // Text + Icon+ 画像
    private String titlePlus;           // AlertDialogだったら, ImageDialogだったら
    /**
     * This stays 0 until set, and the adapter passes it to setImageResource only when icons are
     * enabled.
     */
    private int imgResourceID;          // Icon:  Alert, info, 画像のリソースID
    public CategoryItem() {
        title = "";
        titlePlus = "";
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getTitlePlus() {
        return titlePlus;
    }

    public final void setTitlePlus(String moreTitle) {
        this.titlePlus = moreTitle;
    }

    public final int getImgResourceID() {
        return imgResourceID;
    }

    public final void setImgResourceID(int imgResourceID) {
        this.imgResourceID = imgResourceID;
    }

}
