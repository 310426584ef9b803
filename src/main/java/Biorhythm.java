import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that the host starts; BrCenter builds and runs the screens.
 */
public class Biorhythm extends MIDlet {
  private BrCenter center = null;

  /**
   * The host also calls this on a resume, which keeps the BrCenter of the first start.
   */
  protected void startApp() {
    if (center == null) {
      center = new BrCenter(this);
    }
  }

  protected void pauseApp() {
  }

  protected void destroyApp(boolean unconditional) {
  }

  /**
   * destroyApp runs first because the host calls no destroyApp of its own after notifyDestroyed.
   */
  public void exitMIDlet() {
    destroyApp(true);
    notifyDestroyed();
  }
}
