/*
 * Checks the rules the screens rest on: BrTime's calendar arithmetic and validity, the percentages
 * of BrLinesPersonal and BrLinesPair, BrProfile's record layout, BrCenter.sort, and the form, W@P
 * and trial branches the jobs do not enter. Most tests build these classes directly from fixed
 * BrTime days, so their numbers never depend on the day of the run. The last four drive the MIDlet
 * through Phone. texts joins one group's screen texts, so a single string asserts a whole group.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

/** The rules, branches and error paths that the jobs rest on. */
public class RulesTest {
  /**
   * Shared with JobsTest so the trial offsets use the same day length.
   */
  static final long DAY = JobsTest.DAY;
  static final BrTime BIRTH = new BrTime(2000, 1, 1);
  /**
   * Thirty days after BIRTH, so the values match those the canvas draws in JobsTest for a profile
   * born thirty days back.
   */
  static final BrTime DAY30 = new BrTime(2000, 1, 31);

  static String texts(BrLinesInterface lines, int group) {
    StringBuilder s = new StringBuilder();
    // A separator goes only between values, so a one-value group has no comma.
    for (BrLineValue v : lines.getLines(group).values) s.append(s.length() > 0 ? ", " : "").append(v.getScreenText());
    return s.toString();
  }

  @Test
  public void timeCountsLeapYearsAndStepsOverMonthAndYearEnds() {
    // Century years are leap only when divisible by 400, so 1900 has no February 29 and 2000 does.
    assertFalse(new BrTime(1900, 2, 29).isValid());
    assertTrue(new BrTime(2000, 2, 29).isValid());
    assertTrue(new BrTime(2004, 2, 29).isValid());
    assertFalse(new BrTime(2001, 2, 29).isValid());
    // toInt counts days from the first day of 1900, which is 0, so March 1 of 1900 is 31 + 28 =
    // 59.
    assertEquals(0, new BrTime(1900, 1, 1).toInt());
    assertEquals(59, new BrTime(1900, 3, 1).toInt());
    // 1900..1999 hold 24 leap years
    assertEquals(36524 + 31 + 29, new BrTime(2000, 3, 1).toInt());
    // Day steps cross a leap February, a thirty-day month and a year end in both directions.
    assertEquals("Mar 01, 2000", new BrTime(2000, 2, 29).getNextDay().toString());
    assertEquals("Feb 29, 2000", new BrTime(2000, 3, 1).getPreviousDay().toString());
    assertEquals("May 01, 2001", new BrTime(2001, 4, 30).getNextDay().toString());
    assertEquals("Jan 01, 2000", new BrTime(1999, 12, 31).getNextDay().toString());
    assertEquals("Dec 31, 1999", new BrTime(2000, 1, 1).getPreviousDay().toString());
  }

  @Test
  public void timeIsValidFrom1900On() {
    assertTrue(new BrTime(1900, 1, 1).isValid());
    assertFalse(new BrTime(1899, 12, 31).isValid());
    assertTrue(new BrTime(2100, 1, 1).isValid());
    assertFalse(new BrTime(2000, 13, 1).isValid());
    assertFalse(new BrTime(2000, 4, 31).isValid());
    assertFalse(new BrTime(2000, 1, 0).isValid());
    // A month of 0 makes toString return an empty string instead of a month name.
    assertEquals("", new BrTime(2000, 0, 1).toString());
  }

  @Test
  public void personalLinesTakeEachCyclesPhase() {
    BrLinesPersonal lines = new BrLinesPersonal(BIRTH, DAY30);
    assertEquals("Physical: 94%, Emotional: 76%, Intellectual: 27%, Intuitive: 3%, Avg: 65%", texts(lines, 0));
    assertEquals("Wisdom: 51%, Mastery: 60%, Passion: 85%, Avg: 65%", texts(lines, 1));
    assertEquals("Perception: 48%, Psychic: 39%, Success: 15%, Avg: 34%", texts(lines, 2));
    assertEquals("Aesthetic: 2%, Awareness: 12%, Spiritual: 27%, Avg: 13%", texts(lines, 3));
    // The previous and next lines shift the day by one, as keys '4' and '6' do on the canvas.
    assertEquals("Physical: 98%", lines.getLinesPrevious().getLines(0).values[0].getScreenText());
    assertEquals("Physical: 86%", lines.getLinesNext().getLines(0).values[0].getScreenText());
  }

  @Test
  public void personalLinesMarkCriticalAndUndefinedDays() {
    String birthDay = texts(new BrLinesPersonal(BIRTH, BIRTH), 0);
    // On the birthday every cycle is at a critical day, marked with " *".
    assertEquals("Physical: 57% *, Emotional: 56% *, Intellectual: 55% *, Intuitive: 54% *, Avg: 56%", birthDay);
    // Physical is marked critical again on day 11 and day 23, half and one full 23-day cycle after
    // birth.
    assertEquals("Physical: 50% *", new BrLinesPersonal(BIRTH, new BrTime(2000, 1, 12)).getLines(0).values[0].getScreenText());
    assertEquals("Physical: 57% *", new BrLinesPersonal(BIRTH, new BrTime(2000, 1, 24)).getLines(0).values[0].getScreenText());
    BrLinesInterface before = new BrLinesPersonal(BIRTH, new BrTime(1999, 12, 31));
    // The day before birth has no values: each cycle and the average show " -".
    assertEquals("Physical:  -, Emotional:  -, Intellectual:  -, Intuitive:  -, Avg:  -", texts(before, 0));
    // One day forward from that undefined day is the birthday, so stepping still works there.
    assertEquals(birthDay, texts(before.getLinesNext(), 0));
  }

  @Test
  public void pairAveragesBothPersonsInSeventeenGroups() {
    BrProfile ann = new BrProfile("Ann", BIRTH);
    BrLinesPair pair = new BrLinesPair(ann, new BrProfile("Bob", DAY30), DAY30);
    // Four summary groups, one for each personal group, then one group per cycle: the 13 cycles
    // fill groups 4 to 16, Physical first and Spiritual last.
    assertEquals(17, pair.getLinesCnt());
    assertEquals("Primary rhythms compatibility", pair.getLines(0).groupName);
    assertEquals("Physical avg: 75%, Emotional avg: 66%, Intellectual avg: 41%, Intuitive avg: 28%, Avg avg: 60%",
        texts(pair, 0));
    assertEquals("Physical compatibility", pair.getLines(4).groupName);
    // Bob, born on DAY30, is at his birthday and shows the birthday physical value 57%.
    assertEquals("Ann: 94%, Bob: 57%, Avg: 75%", texts(pair, 4));
    assertEquals("Wisdom compatibility", pair.getLines(8).groupName);
    assertEquals("Spiritual compatibility", pair.getLines(16).groupName);
    BrLinesPair unborn = new BrLinesPair(ann, new BrProfile("Cat", new BrTime(2000, 2, 1)), DAY30);
    // A person not yet born on the day leaves both his value and the average undefined.
    assertEquals("Ann: 94%, Cat:  -, Avg:  -", texts(unborn, 4));
    assertEquals("Physical avg:  -", unborn.getLines(0).values[0].getScreenText());
  }

  @Test
  public void profileRecordIsNickThenYearMonthDay() throws Exception {
    byte[] rec = new BrProfile("Ann", new BrTime(2001, 3, 5)).write();
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(rec));
    assertEquals("Ann", in.readUTF());
    assertEquals(2001, in.readInt());
    assertEquals(3, in.readInt());
    assertEquals(5, in.readInt());
    // -1 shows nothing is written after the day.
    assertEquals(-1, in.read());
    BrProfile back = new BrProfile();
    // read takes the record id from the caller, not from the bytes.
    back.read(7, rec);
    assertEquals(7, back.getRmsRecId());
    assertEquals("Ann\r\n - Mar 05, 2001", back.getListElementText());
    // With no birthday, write gives null.
    assertNull(new BrProfile("Ann", null).write());
  }

  @Test
  public void sortOrdersByListTextAndKeepsWhatItCannotSort() {
    Vector v = new Vector();
    v.addElement(new BrProfile("Zed", new BrTime(1990, 1, 1)));
    v.addElement(new BrProfile("Ann", new BrTime(1991, 1, 1)));
    v.addElement(new BrProfile("Ann", new BrTime(1980, 1, 1)));
    // Order is the string order of the list text, so equal nicks compare on the date text; here
    // both are Jan 01, and 1980 comes before 1991.
    Vector sorted = BrCenter.sort(v);
    assertEquals("Ann\r\n - Jan 01, 1980", ((BrProfile) sorted.elementAt(0)).getListElementText());
    assertEquals("Ann\r\n - Jan 01, 1991", ((BrProfile) sorted.elementAt(1)).getListElementText());
    assertEquals("Zed\r\n - Jan 01, 1990", ((BrProfile) sorted.elementAt(2)).getListElementText());
    v.addElement("not a profile");
    // One element that is not a profile makes sort return the very same Vector, unsorted.
    assertSame(v, BrCenter.sort(v));
    Vector empty = new Vector();
    assertEquals(0, BrCenter.sort(empty).size());
  }

  @Test
  public void keyOneCyclesFromMainThroughOthersBackToMain() throws Exception {
    Phone p = Phone.start();
    p.mainProfileToRhythms("Ann", JobsTest.BORN);
    p.addOthers("Bob", "Cat");
    p.watchCanvas();
    // '1' steps to the next profile; after Cat it wraps to the main profile Ann, then on to Bob.
    for (String nick : new String[] {"Bob", "Cat", "Ann", "Bob"}) {
      p.key('1');
      JobsTest.assertShows(p, "Primary rhythms for " + nick);
    }
  }

  static String alertAfter(Phone p, String nick, Date birth) throws Exception {
    p.enterProfile(nick, birth);
    String text = ((Alert) p.screen()).getString();
    // The alert's OK returns to the form, so the next call types into it again.
    p.command("OK");
    return text;
  }

  @Test
  public void profileFormRejectsMissingOrOutOfRangeInput() throws Exception {
    Phone p = Phone.start();
    // A nick of a single space counts as missing.
    assertEquals("Please enter a nick name!", alertAfter(p, " ", JobsTest.BORN));
    assertEquals("Please enter a birthday!", alertAfter(p, "Ann", null));
    // The upper bound is today; the day before the lower bound is rejected, and the bound itself
    // is accepted below.
    assertEquals("The birthday must be between Jan 01, 1901 and " + Phone.shown(new Date()) + "!",
        alertAfter(p, "Ann", Phone.date(1900, 12, 31)));
    p.enterProfile("Ann", Phone.date(1901, 1, 1));
    assertEquals("Settings", p.title());
  }

  @Test
  public void failedWapRequestOpensTheMainMenu() throws Exception {
    Phone p = Phone.start();
    p.mainProfileToRhythms("Ann", JobsTest.BORN);
    p.key('5');
    p.select(2);
    p.select(2);
    // With platformRequest failing, Ok does not end the MIDlet; the main menu opens instead.
    Phone.watchRequests(true);
    p.command("W@P");
    p.command("Ok");
    assertFalse(p.ended());
    assertEquals("Show rhythms", p.items().get(0));
  }

  @Test
  public void trialCountsWholeDaysEitherWayOfTheClock() throws Exception {
    Phone p = Phone.start();
    p.enterProfile("Ann", JobsTest.BORN);
    // Four and a half days used count as 4 whole days, so 5 - 4 = 1 day is left.
    Phone.setFirstRun(System.currentTimeMillis() - 4 * DAY - DAY / 2);
    p = p.restart();
    p.key('5');
    p.select(2);
    p.select(2);
    assertTrue(p.items().contains("5 days trial version| 1 days left"));
    // Exactly five days used leave none, so the restart opens the expired form.
    Phone.setFirstRun(System.currentTimeMillis() - 5 * DAY);
    assertTrue(p.restart().items().get(0).startsWith("Warning!"));
    // a clock set back counts as time used
    Phone.setFirstRun(System.currentTimeMillis() + 6 * DAY);
    assertTrue(p.restart().items().get(0).startsWith("Warning!"));
  }
}
