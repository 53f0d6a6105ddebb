package asd.kids_games.abstract_game.GLES;

/**
 * Colours as RGBA floats.
 */
public class MyColors {
    public static final float[] WHITE = {1f, 1f, 1f, 1f};
}
