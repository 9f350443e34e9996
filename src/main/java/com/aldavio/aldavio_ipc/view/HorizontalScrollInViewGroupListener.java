/*
 * Callback for page turns, receiving a direction value and a width.
 */
package com.aldavio.aldavio_ipc.view;

public interface HorizontalScrollInViewGroupListener {
    void turnPage(int direction, int width);
}
