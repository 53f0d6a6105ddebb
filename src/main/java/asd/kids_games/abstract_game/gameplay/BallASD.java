package asd.kids_games.abstract_game.gameplay;

import asd.kids_games.abstract_game.representation.Vector3f;

/**
 * The level's ball: each step moves it by its speed.
 */
public class BallASD {
    public Vector3f position = new Vector3f(0, 0, 0);
    public Vector3f speed = new Vector3f(0, 0, 0);

    public void step() {
        position.add(speed);
    }
}
