/**
 * Runs construct() on a thread of its own, so that long work and the dialogs it opens stay off the
 * event dispatch thread.
 */
public abstract class SwingWorker {

  public abstract Object construct();

  public void start() {
    new Thread(new Runnable() {
      public void run() {
        construct();
      }
    }).start();
  }
}
