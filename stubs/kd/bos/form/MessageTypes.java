// Stand-in for the platform (kd.bos): MessageTypes, the kind of a message box.
package kd.bos.form;

public enum MessageTypes {
    Default
}
