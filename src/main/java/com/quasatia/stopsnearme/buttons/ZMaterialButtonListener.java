/*
 * Stage callbacks from ZMaterialButton, in the order its expand-and-return cycle fires them.
 */
package com.quasatia.stopsnearme.buttons;

public interface ZMaterialButtonListener {
    void onMoveStart();
    void onExpand();
    void onReduce();
    void onReturn();
}
