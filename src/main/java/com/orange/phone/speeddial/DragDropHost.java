/*
 * Host activity that receives the fragment's drag-drop controller once a list section is bound.
 */
package com.orange.phone.speeddial;

public interface DragDropHost {
    void attachDragDropController(DragDropController controller);
}
