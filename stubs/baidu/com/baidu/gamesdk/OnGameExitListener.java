// Stand-in for the Baidu game SDK (not available here): called when the user confirms leaving the game.
package com.baidu.gamesdk;

public interface OnGameExitListener {

    void onGameExit();
}
