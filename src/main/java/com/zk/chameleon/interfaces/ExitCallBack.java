/*
 * Answer to an exit prompt: keep playing, or leave the game.
 */
package com.zk.chameleon.interfaces;

public interface ExitCallBack {
    void onContinueGame();

    void onExitGame();
}
