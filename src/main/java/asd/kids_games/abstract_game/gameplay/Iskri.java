package asd.kids_games.abstract_game.gameplay;

import asd.kids_games.abstract_game.representation.Vector3f;

import java.util.ArrayList;

/**
 * Sparks. Each step moves every spark by its speed and drops the ones whose life has run out.
 */
public class Iskri {
    public final ArrayList<Iskra> iskri = new ArrayList<>();

    public static class Iskra {
        public Vector3f position;
        public Vector3f speed;
        /**
         * Steps left before the spark ends.
         */
        public int life;
    }

    public void step() {
        for (int i = iskri.size() - 1; i >= 0; i--) {
            Iskra iskra = iskri.get(i);
            iskra.position.add(iskra.speed);
            if (--iskra.life <= 0) {
                iskri.remove(i);
            }
        }
    }
}
