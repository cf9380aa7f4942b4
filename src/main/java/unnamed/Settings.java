/*
 * Holds a mutable static highscore port number shared by all code.
 */
package unnamed;

public class Settings
{
  public static int highscorePort=4700;

}
