package asd.kids_games.abstract_game.gameplay;

/**
 * 
 *         Любой уровень может быть показан на экране и рисовать себя
 * 
 */
public abstract class AnyLevel {
	public int levelId;

	/**
	 * In LevelAbstract this turns true in start(), which also enables the level's controls.
	 */
	public abstract boolean isStarted();

	/**
	 * 
	 * @return true уровень еще не закончен
	 */
	public abstract boolean levelStep();

	/**
	 * запускает уровень, включает кнопки и другие устройства управления
	 */

	public abstract void start();

}
