package unnamed;

import java.awt.TextArea;

/**
 *   Static holder for a shared text area.
 * */
public class LogArea {
  /**
   * Null until some code assigns it. Every class sees the same instance.
   */
  public static TextArea output;
}
