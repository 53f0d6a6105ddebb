/*
 * A settings menu that adds nothing of its own and only passes its parent menu to
 * SettingsAbstract.
 */
package unnamed;

import asd.kids_games.abstract_game.menu.MenuAbstract;
import asd.kids_games.abstract_game.menu.SettingsAbstract;

public class SettingsMenu extends SettingsAbstract {
    public SettingsMenu(MenuAbstract parent) {
        super(parent);
    }
}
