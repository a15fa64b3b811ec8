// Stand-in for the platform (kd.bos): MessageBoxOptions, the buttons of a confirm box.
package kd.bos.form;

public enum MessageBoxOptions {
    OKCancel
}
