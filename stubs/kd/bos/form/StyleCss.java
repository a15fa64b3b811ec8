// Stand-in for the platform (kd.bos): StyleCss, inline size of a shown form.
package kd.bos.form;

public class StyleCss {

    private String width;

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public void setHeight(String height) {
    }
}
