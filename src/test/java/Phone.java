import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Command;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Test helper: the Biorhythm MIDlet started in MicroEmulator's headless host, driven as a user
 * drives it. The host loads the MIDlet's classes with its own class loader, so the tests reach them
 * only through javax.microedition: screens, commands, keys and record stores.
 */
class Phone {
  /**
   * Read when a Phone is made, so after a restart only a new Phone reaches the new MIDlet.
   */
  final MIDlet midlet = MIDletBridge.getCurrentMIDlet();
  /** Strings the rhythms canvas drew in its last paint, once watchCanvas() was called. */
  final java.util.List<String> drawn = new ArrayList<String>();

  /** A first run: a new host with empty in-memory record stores. */
  static Phone start() {
    // Memory stores start empty on each start(), so every test begins as a first run.
    Headless.main(new String[] {"--quiet", "--rms", "memory", "Biorhythm"});
    return new Phone();
  }

  /** Starts the MIDlet again in the same host, which keeps its record stores. */
  Phone restart() {
    ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
    return new Phone();
  }

  boolean ended() {
    // A null context is taken as the MIDlet having ended.
    return MIDletBridge.getMIDletContext(midlet) == null;
  }

  DisplayAccess access() {
    return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
  }

  /** Waits until the host's event thread has handled what is queued, or the MIDlet ended. */
  void settle() throws InterruptedException {
    // Three rounds, since handling one event may queue another; each round waits up to 50 × 100
    // ms, 5 seconds.
    for (int i = 0; i < 3 && !ended(); i++) {
      CountDownLatch done = new CountDownLatch(1);
      // callSerially runs after the events queued before it, so the latch opens once those are
      // handled.
      Display.getDisplay(midlet).callSerially(done::countDown);
      // Stops waiting once the MIDlet has ended.
      for (int t = 0; t < 50 && !done.await(100, MILLISECONDS) && !ended(); t++) {
      }
    }
  }

  Displayable screen() throws InterruptedException {
    settle();
    return Display.getDisplay(midlet).getCurrent();
  }

  String title() throws InterruptedException {
    return screen().getTitle();
  }

  java.util.List<String> commands() throws InterruptedException {
    java.util.List<String> labels = new ArrayList<String>();
    for (Command c : commandsOfScreen()) labels.add(c.getLabel());
    return labels;
  }

  java.util.List<Command> commandsOfScreen() throws InterruptedException {
    // Called for its settle, so the commands read are those of the screen now shown.
    screen();
    java.util.List<Command> commands = new ArrayList<Command>();
    // Read from the host's UI of the current screen, since a Displayable has no getter for its
    // commands.
    Vector ui = access().getCurrentUI().getCommandsUI();
    for (int i = 0; i < ui.size(); i++) commands.add(((CommandUI) ui.elementAt(i)).getCommand());
    return commands;
  }

  void command(String label) throws InterruptedException {
    Displayable d = screen();
    for (Command c : commandsOfScreen()) {
      if (c.getLabel().equals(label)) {
        // Sent on the event thread, where the host sends a user's commands.
        onEventThread(() -> access().commandAction(c, d));
        return;
      }
    }
    fail("no command " + label + " on " + d.getTitle());
  }

  void select(int index) throws InterruptedException {
    List l = (List) screen();
    // Selecting a row and then sending SELECT_COMMAND acts as a press on that row of an IMPLICIT
    // list.
    l.setSelectedIndex(index, true);
    onEventThread(() -> access().commandAction(List.SELECT_COMMAND, l));
  }

  void onEventThread(Runnable r) throws InterruptedException {
    Display.getDisplay(midlet).callSerially(r);
    settle();
  }

  void key(int keyCode) throws InterruptedException {
    // Key codes are the characters' codes; '5' is 53, the same as Canvas.KEY_NUM5.
    access().keyPressed(keyCode);
    settle();
  }

  java.util.List<String> items() throws InterruptedException {
    java.util.List<String> texts = new ArrayList<String>();
    Displayable d = screen();
    if (d instanceof List) {
      for (int i = 0; i < ((List) d).size(); i++) texts.add(((List) d).getString(i));
    } else {
      Form f = (Form) d;
      for (int i = 0; i < f.size(); i++) {
        // A StringItem reads as label|text, which is how the tests match the About and warning
        // forms.
        if (f.get(i) instanceof StringItem) texts.add(f.get(i).getLabel() + "|" + ((StringItem) f.get(i)).getText());
        else texts.add(f.get(i).getLabel());
      }
    }
    return texts;
  }

  /** Fills the open profile form and presses Ok. */
  void enterProfile(String nick, Date birth) throws InterruptedException {
    Form f = (Form) screen();
    ((TextField) f.get(0)).setString(nick);
    ((DateField) f.get(1)).setDate(birth);
    command("Ok");
  }

  /** From the main profile form of a first run, through Settings, to the rhythms screen. */
  void mainProfileToRhythms(String nick, Date birth) throws InterruptedException {
    enterProfile(nick, birth);
    // Ok on the form opens Settings; Back opens the main menu, whose row 0 shows the rhythms.
    command("Back");
    select(0);
  }

  /** From the rhythms screen, adds other profiles and comes back. */
  void addOthers(String... nicks) throws InterruptedException {
    key('5');
    // Main menu, Settings, then Other profiles.
    select(1);
    select(1);
    for (int i = 0; i < nicks.length; i++) {
      command("New");
      // Nick i is 1000·(i+1) days old: Bob 1000, Cat 2000.
      enterProfile(nicks[i], daysAgo(1000 * (i + 1)));
    }
    // Back from the profiles to Settings, then from Settings to the main menu.
    command("Back");
    command("Back");
    select(0);
  }

  /** Makes the rhythms canvas draw into drawn, so that the test reads what it shows. */
  void watchCanvas() throws Exception {
    Displayable canvas = screen();
    // The canvas draws through its field g, so replacing that Graphics records every string it
    // draws.
    Field g = canvas.getClass().getDeclaredField("g");
    g.setAccessible(true);
    g.set(canvas, new Graphics() {
      int color;

      public int getColor() {
        return color;
      }

      public void setColor(int rgb) {
        color = rgb;
      }

      public void setFont(Font font) {
      }

      public void fillRect(int x, int y, int width, int height) {
        // Each fillRect empties drawn, a fill being taken as the start of a paint.
        drawn.clear();
      }

      public void drawLine(int x1, int y1, int x2, int y2) {
      }

      public void drawString(String str, int x, int y, int anchor) {
        drawn.add(str);
      }
    });
  }

  static Date daysAgo(int days) {
    Calendar c = Calendar.getInstance();
    c.add(Calendar.DATE, -days);
    return c.getTime();
  }

  static Date date(int year, int month, int day) {
    Calendar c = Calendar.getInstance();
    c.clear();
    // month here counts from 1 and Calendar's from 0, so date(2006, 3, 5) is Mar 05, 2006.
    c.set(year, month - 1, day);
    return c.getTime();
  }

  /** The date as the program writes it, e.g. "Mar 05, 2001". */
  static String shown(Date d) {
    // Locale.US keeps month names in English whatever the JVM's locale.
    return String.format(Locale.US, "%tb %<td, %<tY", d);
  }

  /** Puts a host between the MIDlet and MicroEmulator that notes each platformRequest. */
  static java.util.List<String> watchRequests(boolean fail) {
    java.util.List<String> urls = new ArrayList<String>();
    MicroEmulator host = MIDletBridge.getMicroEmulator();
    // Replaces the bridge's emulator for the rest of the run; every call is still passed on to the
    // old host.
    MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(Phone.class.getClassLoader(),
        new Class[] {MicroEmulator.class}, (proxy, method, args) -> {
          if (method.getName().equals("platformRequest")) {
            urls.add((String) args[0]);
            // The request is noted first, and the throw then lets a test follow the failure path.
            if (fail) throw new IllegalStateException("no browser");
          }
          return method.invoke(host, args);
        }));
    return urls;
  }

  static java.util.List<DataInputStream> records(String store) throws Exception {
    java.util.List<DataInputStream> recs = new ArrayList<DataInputStream>();
    RecordStore rs = RecordStore.openRecordStore(store, false);
    // Ids start at 1; deleted ids throw on getRecord and are skipped, so the list holds the live
    // records in id order.
    for (int id = 1; id < rs.getNextRecordID(); id++) {
      try {
        recs.add(new DataInputStream(new ByteArrayInputStream(rs.getRecord(id))));
      } catch (Exception deleted) {
      }
    }
    rs.closeRecordStore();
    return recs;
  }

  /** Replaces the trial's first-run time in store BrDemo. */
  static void setFirstRun(long time) throws Exception {
    // Deleting the store first makes the new time its only record, id 1.
    RecordStore.deleteRecordStore("BrDemo");
    RecordStore rs = RecordStore.openRecordStore("BrDemo", true);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    new DataOutputStream(bytes).writeLong(time);
    rs.addRecord(bytes.toByteArray(), 0, bytes.size());
    rs.closeRecordStore();
  }
}
