package asd.kids_games.abstract_game.representation;

/**
 * A 4x4 matrix, row by row.
 */
public class MatrixF4x4 {
    public final float[] matrix = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};

    /**
     * Takes 16 values, or 9 for the upper-left 3x3 part of the identity.
     */
    public void setMatrix(float[] values) {
        if (values.length == 9) {
            for (int row = 0; row < 3; row++) {
                System.arraycopy(values, row * 3, matrix, row * 4, 3);
            }
        } else {
            System.arraycopy(values, 0, matrix, 0, 16);
        }
    }
}
