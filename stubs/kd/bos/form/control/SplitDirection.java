// Stand-in for the platform (kd.bos): SplitDirection, a side of a split container.
package kd.bos.form.control;

public enum SplitDirection {
    left
}
