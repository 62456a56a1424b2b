/*
 * Constants shared by implementing classes: device types, game modes, player ids and the exact
 * source value that marks a handle.
 */
package com.daltania.DoKongZhan;

public interface Global {

	int HANDLE_CONTROL = 16786707;
	int TYPE_HANDLE = 1;
	int TYPE_REMOTE = 0;
	int GAME_MODE_ONE = 0;
	int GAME_MODE_TWO = 1;
	int PLAYER_ONE = 1;
	int PLAYER_TWO = 2;
	int PLAYER_NULL = 0;
}
