// Stand-in for the platform (kd.bos): RichTextEditor, an html text control.
package kd.bos.form.control;

public class RichTextEditor extends Control {

    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
