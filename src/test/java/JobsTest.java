/*
 * Drives the whole MIDlet through Phone the way a user does, then checks what each job leaves on
 * screen and in the record stores. Each test begins with Phone.start, a fresh host with empty
 * in-memory stores, and most reach the rhythms canvas through the main profile form and Settings.
 * restart keeps the stores, which is how persistence and the trial clock are checked. Keys, list
 * selections and commands reach the host's event thread, and Phone waits for that thread to settle
 * before each reading, so every assert sees the screen the last action produced.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** One test for each job of ../shared/JOBS.md, the MIDlet running in MicroEmulator. */
public class JobsTest {
  static final long DAY = 24L * 60 * 60 * 1000;
  /**
   * Always thirty days before the run, so the day-30 rhythm figures below stay the same whatever
   * day the tests run.
   */
  static final Date BORN = Phone.daysAgo(30);

  @Test
  public void firstRunStartsTrialAndAsksForMainProfileOnce() throws Exception {
    // Taken before start so the stored first-run time can be bounded on both sides.
    long before = System.currentTimeMillis();
    Phone p = Phone.start();
    assertEquals("Main profile", p.title());
    Form form = (Form) p.screen();
    assertEquals("Nick", form.get(0).getLabel());
    assertTrue(form.get(1) instanceof DateField);
    assertEquals(Arrays.asList("Ok"), p.commands());
    // BrDemo is written at the very first start, before any profile exists.
    long firstRun = Phone.records("BrDemo").get(0).readLong();
    assertTrue(firstRun >= before && firstRun <= System.currentTimeMillis());
    // the host calls startApp again on a resume
    MIDletBridge.getMIDletAccess(p.midlet).startApp();
    // The same form object proves the resume left the first screen in place instead of building
    // new ones.
    assertSame(form, p.screen());
  }

  @Test
  public void mainProfileIsStoredReadBackAndEditable() throws Exception {
    Phone p = Phone.start();
    p.enterProfile("Ann", BORN);
    assertEquals("Settings", p.title());
    // The main profile is stored as a UTF nick, then year, month and day as ints; Calendar counts
    // months from 0, hence the +1.
    DataInputStream rec = Phone.records("BrSettings").get(0);
    Calendar c = Calendar.getInstance();
    c.setTime(BORN);
    assertEquals("Ann", rec.readUTF());
    assertEquals(c.get(Calendar.YEAR), rec.readInt());
    assertEquals(c.get(Calendar.MONTH) + 1, rec.readInt());
    assertEquals(c.get(Calendar.DATE), rec.readInt());

    p = p.restart();
    assertTrue(p.screen() instanceof Canvas);
    // With a stored profile the restart opens the canvas; '5' opens the main menu, then Settings,
    // then Main profile.
    p.key('5');
    p.select(1);
    p.select(0);
    Form f = (Form) p.screen();
    assertEquals("Main profile", f.getTitle());
    assertEquals("Ann", ((TextField) f.get(0)).getString());
    assertEquals(Phone.shown(BORN), Phone.shown(((DateField) f.get(1)).getDate()));
    // Editing a stored profile adds Back, which the first-run form lacks, since it carried only
    // Ok.
    assertTrue(p.commands().contains("Back"));
  }

  @Test
  public void rhythmsScreenShowsTheDayAndAnswersKeys() throws Exception {
    Phone p = Phone.start();
    p.mainProfileToRhythms("Ann", BORN);
    // Must come after the canvas is current, because it finds the canvas through screen().
    p.watchCanvas();
    p.key('0');
    // day 30: physical 8th of 23 days, emotional 3rd of 28, intellectual 31st of 33, intuitive 31st of 38
    assertEquals(Arrays.asList("Primary rhythms for Ann", "Physical: 94%", "Emotional: 76%",
        "Intellectual: 27%", "Intuitive: 3%", "Avg: 65%", Phone.shown(new Date())), p.drawn);
    // '4' steps one day back and '6' one day forward, so the '6' below returns to the '0' values.
    p.key('4');
    assertEquals("Physical: 98%", p.drawn.get(1));
    assertEquals(Phone.shown(Phone.daysAgo(1)), p.drawn.get(6));
    p.key('6');
    assertEquals("Physical: 94%", p.drawn.get(1));
    p.key('8');
    assertEquals("Secondary rhythms for Ann", p.drawn.get(0));
    // Two presses of '2' from the secondary group land on the I-Ching group.
    p.key('2');
    p.key('2');
    assertEquals("I-Ching rhythms for Ann", p.drawn.get(0));
    // The first '*' leaves only the title and the date; the second brings back the group's title,
    // three values, average and date, six strings.
    p.key('*');
    assertEquals(Arrays.asList("I-Ching rhythms for Ann", Phone.shown(new Date())), p.drawn);
    p.key('*');
    assertEquals(6, p.drawn.size());
    Calendar now = Calendar.getInstance();
    // Days left in the year including today; on the last day of a year this gives 365 - 365 + 1 =
    // 1, one press to the first day of the next year.
    int toNewYear = now.getActualMaximum(Calendar.DAY_OF_YEAR) - now.get(Calendar.DAY_OF_YEAR) + 1;
    for (int i = 0; i < toNewYear; i++) p.key('6');
    assertEquals("Jan 01, " + (now.get(Calendar.YEAR) + 1), p.drawn.get(5));
    p.drawn.clear();
    // None of these keys repaints the canvas here, so drawn stays empty.
    for (char k : new char[] {'7', '9', '#', '1'}) p.key(k);
    assertEquals(0, p.drawn.size());
    p.key('5');
    assertEquals("Biorhythm Prof", p.title());
    p.command("Show");
    p.key('a');
    assertEquals("Biorhythm Prof", p.title());
  }

  @Test
  public void compatibilityViewComparesTwoProfiles() throws Exception {
    Phone p = Phone.start();
    p.mainProfileToRhythms("Ann", BORN);
    p.addOthers("Bob", "Cat");
    p.watchCanvas();
    // '3' opens the compatibility view of the main profile and the first other profile.
    p.key('3');
    // Bob is 1000 days old: physical 50%, emotional 1%
    assertShows(p, "Primary rhythms compatibility for Ann & Bob Physical avg: 72% Emotional avg: 38%");
    // Four presses of '8' go from the primary summary to the physical group.
    for (int i = 0; i < 4; i++) p.key('8');
    assertShows(p, "Physical compatibility for Ann & Bob Ann: 94% Bob: 50% Avg: 72%");
    // From the physical group five presses of '2' go below the first group and wrap to the last,
    // the spiritual group.
    for (int i = 0; i < 5; i++) p.key('2');
    assertShows(p, "Spiritual compatibility for Ann & Bob");
    // '3' changes the second person of the pair, '1' the first, and '0' leaves for the main
    // profile's own rhythms.
    p.key('3');
    assertShows(p, "Spiritual compatibility for Ann & Cat");
    p.key('1');
    assertShows(p, "Spiritual compatibility for Bob & Cat");
    p.key('0');
    assertShows(p, "Primary rhythms for Ann");
  }

  /** A long title takes two lines, depending on the font's width. */
  static void assertShows(Phone p, String start) {
    // Joining with spaces lets a title drawn by two drawString calls match as one phrase.
    String text = String.join(" ", p.drawn);
    assertTrue(text, text.startsWith(start));
  }

  @Test
  public void otherProfilesAreListedSortedAddedDeletedAndKept() throws Exception {
    Phone p = Phone.start();
    p.enterProfile("Ann", BORN);
    p.select(1);
    assertEquals("Profiles", p.title());
    // Delete on an empty list deletes nothing and keeps the list empty.
    p.command("Delete");
    assertEquals(0, p.items().size());
    p.command("New");
    assertEquals("New profile", p.title());
    p.enterProfile("Zed", Phone.date(1996, 12, 12));
    p.command("New");
    p.enterProfile("Bob", Phone.date(2006, 3, 5));
    // Rows come sorted by their text, not in entry order, each showing the nick, CRLF and the
    // birthday.
    assertEquals(Arrays.asList("Bob\r\n - Mar 05, 2006", "Zed\r\n - Dec 12, 1996"), p.items());
    assertEquals(2, Phone.records("BrPrfls").size());
    p.select(0);
    p.command("Delete");
    assertEquals(Arrays.asList("Zed\r\n - Dec 12, 1996"), p.items());
    p.command("Back");
    assertEquals("Settings", p.title());

    p = p.restart();
    p.key('5');
    p.select(1);
    p.select(1);
    // The other profiles come back after restart, read from store BrPrfls.
    assertEquals(Arrays.asList("Zed\r\n - Dec 12, 1996"), p.items());
  }

  @Test
  public void menusLeadToTheirScreensAndExitEndsTheMidlet() throws Exception {
    Phone p = Phone.start();
    p.mainProfileToRhythms("Ann", BORN);
    p.key('5');
    assertEquals(Arrays.asList("Show rhythms", "Settings", "About", "Exit"), p.items());
    p.command("Show");
    assertTrue(p.screen() instanceof Canvas);
    p.key('5');
    p.select(1);
    assertEquals(Arrays.asList("Main profile", "Other profiles"), p.items());
    p.command("Back");
    // Back returns to the main menu, whose item 2 is About.
    p.select(2);
    assertEquals(Arrays.asList("Biorhythm", "Quick guide", "About"), p.items());
    p.command("Back");
    p.select(3);
    // The Exit item ends the MIDlet, which leaves it no context in the host.
    assertTrue(p.ended());
  }

  @Test
  public void aboutPagesAndTheWapPageHandedToTheHost() throws Exception {
    Phone p = Phone.start();
    p.mainProfileToRhythms("Ann", BORN);
    p.key('5');
    p.select(2);
    p.select(0);
    assertTrue(p.items().get(0).startsWith("Biorhythm: |The theory of biorhythms"));
    p.command("Back");
    p.select(1);
    assertEquals("Quick guide", p.title());
    p.command("Back");
    p.select(2);
    assertTrue(p.items().containsAll(Arrays.asList("Biorhythm Prof| v1.0 (2009)", "5 days trial version| 5 days left")));
    p.command("W@P");
    assertEquals("The application will exit to show the selected wap page.", ((Alert) p.screen()).getString());
    p.command("Back");
    assertEquals(Arrays.asList("Biorhythm", "Quick guide", "About"), p.items());
    // Installed only now, so the cancelled W@P above is not recorded; the Ok below fills the list.
    java.util.List<String> requests = Phone.watchRequests(false);
    p.select(2);
    p.command("W@P");
    p.command("Ok");
    assertEquals(Arrays.asList("http://wap.example/apps"), requests);
    // After handing the page to the host, the MIDlet ends.
    assertTrue(p.ended());
  }

  @Test
  public void usedUpTrialShowsOnlyTheExpiredForm() throws Exception {
    Phone p = Phone.start();
    p.enterProfile("Ann", BORN);
    // Six days before now is past the five-day trial; the change takes effect at the restart.
    Phone.setFirstRun(System.currentTimeMillis() - 6 * DAY);
    p = p.restart();
    assertEquals("Biorhythm Prof", p.title());
    assertEquals(Arrays.asList("Warning!|The 5 days trial period has expired.",
        "Buy it! |Go to www.handango.com, and search for biorhythm professional!"), p.items());
    assertEquals(Arrays.asList("Ok"), p.commands());
    p.command("Ok");
    assertTrue(p.ended());
  }
}
