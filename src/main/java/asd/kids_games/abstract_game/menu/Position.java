package asd.kids_games.abstract_game.menu;

/**
 * Size and place of a view in pixels, measured from the top left of its parent.
 */
public class Position {
    public int w, h, top, left;

    public Position(int w, int h, int top, int left) {
        this.w = w;
        this.h = h;
        this.top = top;
        this.left = left;
    }
}
