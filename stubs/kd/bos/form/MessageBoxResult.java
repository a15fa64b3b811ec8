// Stand-in for the platform (kd.bos): MessageBoxResult, the answer to a confirm box.
package kd.bos.form;

public enum MessageBoxResult {
    Yes, Cancel
}
