/*
 * Controls the screens of a biorhythm MIDlet. It builds each LCDUI menu, form and alert, shows it
 * through the Display of the owning MIDlet, and handles their commands in commandAction.
 * commandAction picks the next screen by comparing the source Displayable and Command with cached
 * fields by reference. Most screens are built once on first show and cached, so their Command
 * objects stay the ones commandAction compares against; the profile form, the wap alert and the
 * trial-expired form are rebuilt with their commands on each call. Profiles and settings are
 * shared state created in the constructor, which also picks the first screen: the trial-expired
 * form, the main profile form or the rhythms screen. Static sort helpers order nlCompare items by
 * the key type and direction of the first item.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public class BrCenter implements ItemStateListener, CommandListener  {
  // --- app. info
  final public static String APPTITLE = "Biorhythm Prof";
  /**
   * APPTITLE and APPVERSION appear in the main menu title, the guide heading, the About form and
   * the trial-expired form.
   */
  final public static String APPVERSION = "1.0";
  
  // --- methods, actions
  
  final private Biorhythm midlet;
  
  /**
   * Holds the main profile apart from the other profiles, which are reached by index through
   * getElementCount and getElementAt.
   */
  public BrProfiles profiles; // all profiles (main and others)
  /**
   * demoDaysLeft is read here at start-up and by the About screen; write() is called after the
   * main profile is replaced.
   */
  public BrSettings settings; // app. options (not profiles)
  
  
  // --- 
  public static BrCenter it = null;
  /**
   * it is assigned first, so this instance can be reached through the static field while the
   * constructor is still building screens. profiles and settings must exist before the trial
   * check, which reads settings.demoDaysLeft, and before the list, which is backed by profiles.
   */
  public BrCenter(Biorhythm _midlet) {
    super();
    it = this;
    midlet = _midlet;
    // --- set app. default date
    try {
      // If BrTime.getToday throws, the exception is swallowed and dateToday stays null.
      dateToday = BrTime.getToday();
    } catch (Exception ee) {}
    
    // ---
    profiles = new BrProfiles();
    settings = new BrSettings();
    
    // --- demo
    if (settings.demoDaysLeft<=0) {
      // demo expired
      showDemoExpired();
    } else {

      // --- profiles
      listProfiles = new nlRmsList("BrPrfls", "Profiles", 
        true,  // new
        true,  // modify
        true,  // delete
        false, // add from list of selected item
        profiles, 
        0);
      
      // The list is backed by profiles, with new, modify and delete enabled and add-from-list
      // disabled. It is rebuilt once here, and commandAction later adds and removes entries
      // through it.
      listProfiles.rebuild();
      
      // --- show 
      if (profiles.getMainProfile()==null) {
        // go to enter main profile
        showScrSettingsProfilesNew(true);
      } else {
        // With a main profile the rhythms screen comes first; without one, the main profile form
        // above has no Back command.
        showScrGraphics();
      }
    }
  }
  
  
  // =======================================================
  // =======================================================
  // =======================================================
  // =======================================================


  private nlRmsList listProfiles = null;
  private BrTime dateToday = null;
  
  /**
   * Unmatched screens or commands are ignored. Each branch that acts ends by showing another
   * screen or exiting.
   */
  public void commandAction(Command command, Displayable displayable) {
    
    // Ok is the only command on the trial-expired form and ends the MIDlet.
    if (displayable==scrDemoExpired && command==cmdDemoExpiredOk) {
      // ---
      midlet.exitMIDlet();
      
    
      
    } else if (displayable==scrMainMenu) {
      // ---
      if (command==List.SELECT_COMMAND) {
        // These cases must match the order of the strings in showScrMainMenu: 0 rhythms, then
        // settings, about and exit.
        switch (scrMainMenu.getSelectedIndex()) {
          case 0: showScrGraphics(); break;
          case MAINMENU_SETTINGS: showScrSettingsMenu(); break;
          case MAINMENU_ABOUT: showScrAboutMenu(); break;
          // Exit ends the MIDlet directly, with no confirmation screen.
          case MAINMENU_EXIT: midlet.exitMIDlet(); break;
        }          
      } else if (command==cmdMainBack) {
        // The BACK-type command labelled Show leads from the main menu to the rhythms screen.
        showScrGraphics();
      }
      
      
      
    } else if (displayable==scrAboutMenu) {
      // ---
      if (command==cmdAboutBack) {
        showScrMainMenu();
      } else if (command==List.SELECT_COMMAND) {
        // Indices follow the order of the strings in showScrAboutMenu: 0 Biorhythm, 1 Quick guide,
        // 2 About.
        int sel = scrAboutMenu.getSelectedIndex();
        switch (sel) {
          case 0: showScrAboutBiorhythm(); break;
          case 1: showScrAboutGuide(); break;
          case 2: showScrAboutAbout(); break;
        }
      }


      
    } else if (displayable==scrAboutAbout) {
      // ---
      if (command==cmdAboutAboutBack) {
        showScrAboutMenu();
      } else if (command==cmdAboutAboutNext) {
        // web page
        showWapPage("http://wap.example/apps");
      }


      
    } else if (displayable==scrAboutBiorhythm) {
      // ---
      if (command==cmdAboutBiorhythmBack) {
        showScrAboutMenu();
      }
      
            
      
    } else if (displayable==scrAboutGuide) {
      // ---
      if (command==cmdAboutGuideBack) {
        showScrAboutMenu();
      }
      
      
      
    } else if (displayable==scrSettingsMenu) {
      // ---
      if (command==List.SELECT_COMMAND) {
        // Index 0 opens the form for the main profile and 1 the list of other profiles, in the
        // order set in showScrSettingsMenu.
        switch (scrSettingsMenu.getSelectedIndex()) {
          case 0: showScrSettingsProfilesNew(true); break;
          case 1: showScrSettingsProfilesOther(); break;
        }
      } else if (command==cmdSettingsBack) {
        showScrMainMenu();
      }



    } else if (displayable==listProfiles.getScreenList()) {
      // ---
      if (listProfiles.isListBack(command)) {
        showScrSettingsMenu();
      } else if (listProfiles.isListNew(command)) {
        // New opens the same form as the main profile, but with profileEditMain false, so Ok adds
        // to the list instead of replacing the main profile.
        showScrSettingsProfilesNew(false);
      } else if (listProfiles.isListModify(command)) {
        // not needed (only new and delete)        
      } else if (listProfiles.isListDelete(command)) {
        // Removes the entry at the list's current selection, then shows the list again so it
        // reflects the removal.
        listProfiles.removeElement(listProfiles.getScreenList().getSelectedIndex());
        // back to list
        showScrSettingsProfilesOther();
      }


      
    } else if (displayable==scrSettingsProfileNew) {
      // ---
      if (command==cmdSettingsProfileNewOk) {
        okProfileNew();
      } else if (command==cmdSettingsProfileNewBack) {
        // profileEditMain still holds the flag from the last showScrSettingsProfilesNew call, so
        // Back returns to where that form was opened from.
        if (profileEditMain) {
          // back to settings menu
          showScrSettingsMenu(); 
        } else {
          // back to list of other profiles
          showScrSettingsProfilesOther(); 
        }
      }



    } else if (displayable==scrWapAlert) {
      // ---
      if (command==cmdWapAlertOk) {
        showWapPage();
      } else if (command==cmdWapAlertBack) {
        // Back drops the pending address and returns to the About menu without opening the page.
        lastWapPageReq = null;
        showScrAboutMenu();
      }

      
      
    }
    
    
    
    
  }


  /**
   * Item changes are not handled; the profile form's fields are read only when Ok is chosen, in
   * okProfileNew.
   */
  public void itemStateChanged(Item item) {
  }
  



  // =======================================================
  // =======================================================
  // =======================================================
  // =======================================================




  public void show(Displayable disp) {
    // Every screen here is shown through the Display that belongs to the owning MIDlet.
    Display.getDisplay(midlet).setCurrent(disp);
  }
  
  // =======================================================

  private List scrMainMenu = null;
  private Command cmdMainBack = null;
  /**
   * Main menu indices, used by the switch in commandAction.
   */
  private static final int MAINMENU_SETTINGS = 1;
  private static final int MAINMENU_ABOUT = 2;
  private static final int MAINMENU_EXIT = 3;
  
  /**
   * Built once; later calls reuse the List and its back command, which commandAction compares by
   * identity.
   */
  public void showScrMainMenu() {
    if (scrMainMenu == null) {
      scrMainMenu = new List(
          APPTITLE, 
          Choice.IMPLICIT,
          new String[] {"Show rhythms","Settings","About","Exit"}, 
          new Image[] {null, null, null, null});
      
      cmdMainBack = new Command("Show", Command.BACK, 1);
      scrMainMenu.addCommand(cmdMainBack);
      
      scrMainMenu.setCommandListener(this);
      scrMainMenu.setSelectedFlags(new boolean[] {false,false,false,false});
    }
    show(scrMainMenu);
  }
  
  // =======================================================

  private List scrAboutMenu = null;
  private Command cmdAboutBack = null;
  
  /**
   * Cached like the main menu; its three entries map to indices 0 to 2 in commandAction.
   */
  public void showScrAboutMenu() {
    if (scrAboutMenu==null) {
      scrAboutMenu = new List(
          "About", 
          Choice.IMPLICIT, 
          new String[] {"Biorhythm","Quick guide","About"}, 
          new Image[] {null, null, null});
      
      cmdAboutBack = new Command("Back", Command.BACK, 1);
      scrAboutMenu.addCommand(cmdAboutBack);
      
      scrAboutMenu.setCommandListener(this);
      scrAboutMenu.setSelectedFlags(new boolean[] {false,false,false});
    }
    show(scrAboutMenu);
  }
  
  // =======================================================

  private Form scrAboutGuide = null;
  private Command cmdAboutGuideBack = null;
  
  /**
   * The guide text is assembled once and kept in the cached Form; the CRLF pairs separate its
   * sections inside one StringItem.
   */
  private void showScrAboutGuide() {
    if (scrAboutGuide==null) {
      
      String theGuide = "";
      theGuide += "First of all, you have to add your nick name and your birthday in the Settings / Main profile menu. ";
      theGuide += "You can see the biorhythm lines by selecting Show rhythms from the main menu.";
      theGuide += "\r\n\r\n";
      
      theGuide += "Personal view";
      theGuide += "\r\n-----------------\r\n";
      theGuide += "The basic state on the rhythms screen is showing primary rhythms for the main profile for today. ";
      theGuide += "You can back here anytime by pressing button '0'.";
      theGuide += "\r\nTo change the shown rhythms press joy's down (or button '8') or up (or button '2').";
      theGuide += "\r\nTo change the selected person press button '1' (you can define more profiles over the main profile).";
      theGuide += "\r\nTo change the selected day press joy's right (or button '6') or left (or button '4').";
      theGuide += "Between the caption and the graph appearing the details of the rhythms in text format. It contains ";
      theGuide += "the name of the line, the current value in percents, and optionally a '*' character, if it's a ";
      theGuide += "critical day (it appears on the bottom of the screen too). To hide/show the text details of the rhythms, ";
      theGuide += "press button '*'. On smaller displays it's possible to appear only one of the the text details or the ";
      theGuide += "graph. You can change these by pressing button '*' too.";
      theGuide += "\r\n\r\n";
      
      theGuide += "Compatibility view";
      theGuide += "\r\n-----------------\r\n";
      theGuide += "You can add more person's data in the Settings / Other profiles menu (eg: family members, friends, etc), ";
      theGuide += "than you can compare the rhythms of two selected persons. The compatibility view means this comparison.";
      theGuide += "\r\nTo change to compatibility view, press button '3'. You can change the first person by pressing button '1', ";
      theGuide += "and the second person by pressing '3'.";
      theGuide += "\r\nTo return to personal view, press '0'.";
      theGuide += "\r\n\r\n";
      
      theGuide += "To return to the main menu press joy's fire (or button '5') or any softkey.";      
      
      
      cmdAboutGuideBack = new Command("Back", Command.BACK, 1);
      // The label of the single StringItem carries the title and version from APPTITLE and
      // APPVERSION.
      scrAboutGuide = new Form(
          "Quick guide", new Item[] {
              new StringItem(
                  "Quick guide for "+APPTITLE+" v"+ APPVERSION, 
                  theGuide
                  )});
      
      scrAboutGuide.addCommand(cmdAboutGuideBack);
      
      scrAboutGuide.setCommandListener(this);
    }
    show(scrAboutGuide);
  }
  
  // =======================================================

  private Form scrAboutAbout = null;
  private Command cmdAboutAboutBack = null;
  private Command cmdAboutAboutNext = null;
  
  /**
   * Built once, so the trial lines below keep the demoDaysLeft value from when the screen was
   * first opened.
   */
  private void showScrAboutAbout() {
    if (scrAboutAbout==null) {
      
      
      cmdAboutAboutBack = new Command("Back", Command.BACK, 1);
      // This OK command leads to the wap confirmation alert through commandAction.
      cmdAboutAboutNext = new Command("W@P", Command.OK, 1);
      
      scrAboutAbout = new Form(
          "About", new Item[] {
              new StringItem(APPTITLE, " v"+APPVERSION+" (2009)"),
              new StringItem("Written by", " dev@mail.example"),
              new StringItem("Email", " contact@mail.example"),
              new StringItem("Web (online manual):", "http://apps.example/biorhythm"),
              new StringItem("W@p (other apps):", "http://wap.example/apps"),
              new Spacer(1000, 1)
          });
      // Two more items are appended unless demoDaysLeft equals 999; BrSettings.DEMO_DAYS and the
      // demo strings form their labels and text.
      if (settings.demoDaysLeft != 999) {
        scrAboutAbout.append(new StringItem(BrSettings.DEMO_DAYS+demo1, demo2+settings.demoDaysLeft+demo3));
        scrAboutAbout.append(new StringItem(demo4, demo5));
      }
      scrAboutAbout.addCommand(cmdAboutAboutBack);
      scrAboutAbout.addCommand(cmdAboutAboutNext);
      
      scrAboutAbout.setCommandListener(this);
    }
    
    show(scrAboutAbout);
  }
  
  
  // =======================================================

  private String infoBiorhythm = null;
  private Form scrAboutBiorhythm = null;
  private Command cmdAboutBiorhythmBack = null;
  
  /**
   * infoBiorhythm serves as the built flag. The Form and its command are created only on the first
   * call, in the same block that fills the text.
   */
  private void showScrAboutBiorhythm() {
    if (infoBiorhythm == null) {
      String info = "";
      info += "The theory of biorhythms claims that one's life is affected by rhythmic biological cycles, ";
      info += "and seeks to make predictions regarding these cycles and the personal ease of carrying out tasks ";
      info += "related to the cycles. These inherent rhythms are said to control or initiate various biological ";
      info += "processes and are classically composed of three cyclic rhythms that are said to govern human behavior and ";
      info += "demonstrate innate periodicity in natural physiological change: the physical, the emotional, ";
      info += "and the intellectual (or mental) cycles. Others claim there are additional rhythms, some of which may be ";
      info += "combinations of the three primary cycles. Some proponents think that biorhythms may be potentially related ";
      info += "to bioelectricity and its interactions in the body.";
      info += "\r\n";
      
      info += "Critical days: the days on which the primary cycle passes from positive to negative or vice versa are known ";
      info += "as \"critical\" days. These days in the cycle are characterized by instability of capabilities ";
      info += "that are related to a particular biorhythm.  ";
      info += "\r\n";
      info += "\r\n";
      
      info += "Primary rhythms:";
      info += "\r\n-----------------\r\n";
      info += "- Physical means coordination, strength, well-being, endurance, powers, state of health; ";
      info += "On critical days may occur physical accidents, injuries.";
      info += "\r\n";
      info += "- Emotional means creativity, sensitivity, mood, perception, awareness; ";
      info += "On critical days may occur extreme sensitivity, emotional instability.";
      info += "\r\n";
      info += "- Intellectual means alertness, analytical functioning, logical analysis, memory or recall, communication; verbal, mathematical, symbolic, and creative abilities; ";
      info += "On critical days may occur unrealistic or impractical ideas.";
      info += "\r\n";
      info += "- Intuitive (an additional rhythm) means unconscious perception, instincts, sixth sense; ";
      info += "On critical days may occur disillusioning, feeling insecurity or feeling irrational fear.";
      
      info += "\r\n\r\n";
      info += "Secondary rhythms (calculated from the primary rhythms):";
      info += "\r\n-----------------\r\n";
      info += "- Mastery means obtain what you desire, athletic ability, and the focus required to learn physical skills.";
      info += "\r\n";
      info += "- Passion means motivation to act, sexuality, enthusiasm, stimulus.";
      info += "\r\n";
      info += "- Wisdom means understanding of the world, and your role in it.";
      
      info += "\r\n\r\n";
      info += "Extra rhythms (calculated from the primary rhythms):";
      info += "\r\n-----------------\r\n";
      info += "- Perception ";
      info += "\r\n";
      info += "- Psychic means ESP, precognition, remote viewing.";
      info += "\r\n";
      info += "- Success means business, financial, scientific discoveries.";
      
      info += "\r\n\r\n";
      info += "I-Ching rhythms";
      info += "\r\n-----------------\r\n";
      info += "- Aesthetic means influences harmony, interest in beautiful.";
      info += "\r\n";
      info += "- Self-awareness means influences confidence and self-awareness.";
      info += "\r\n";
      info += "- Spiritual rhythm means influences inner stability and attitude.";
      info += "\r\n";

      infoBiorhythm = info;
      
      cmdAboutBiorhythmBack = new Command("Back", Command.BACK, 1);
      scrAboutBiorhythm = new Form(
          "Biorhythm", new Item[] {
              new StringItem("Biorhythm: ", infoBiorhythm)
          });
      
      scrAboutBiorhythm.addCommand(cmdAboutBiorhythmBack);
      scrAboutBiorhythm.setCommandListener(this);
    }
    show(scrAboutBiorhythm);
  }

  // =======================================================

  private List scrSettingsMenu = null;
  private Command cmdSettingsBack = null;
  
  /**
   * Cached; its entries are indexed 0 for the main profile and 1 for other profiles in
   * commandAction.
   */
  public void showScrSettingsMenu() {
    if (scrSettingsMenu==null) {
      scrSettingsMenu = new List(
          "Settings", 
          Choice.IMPLICIT, 
          new String[] {"Main profile", "Other profiles"}, 
          new Image[] {null, null});

      cmdSettingsBack = new Command("Back", Command.BACK, 1);
      scrSettingsMenu.addCommand(cmdSettingsBack);
      
      scrSettingsMenu.setCommandListener(this);
      scrSettingsMenu.setSelectedFlags(new boolean[] {false,false});
    }
    show(scrSettingsMenu);
  }
  
  // =======================================================
  
  public void showScrSettingsProfilesOther() {
    // This controller is passed to the list when its screen is fetched; commandAction recognises
    // that screen by comparing with getScreenList().
    show(listProfiles.getScreenList(this));
  }
  
  // =======================================================
  
  private Form scrSettingsProfileNew = null;
  private Command cmdSettingsProfileNewBack = null;
  private Command cmdSettingsProfileNewOk = null;
  private TextField edSettingsProfileNewNick = null;
  private DateField edSettingsProfileNewBirthDate = null;
  private boolean profileEditMain = false;
  
  /**
   * Rebuilds the Form, fields and commands on every call. The fields start empty, and the command
   * fields that commandAction compares against belong to the form just shown.
   */
  public void showScrSettingsProfilesNew(boolean mainProfile) {
    // okProfileNew and commandAction use this flag to decide whether Ok replaces the main profile
    // and where Back leads.
    profileEditMain = mainProfile;
      // build everytime for re-edit
      edSettingsProfileNewNick = new TextField("Nick",null,30,TextField.ANY);
      edSettingsProfileNewBirthDate = new DateField("BirthDate",DateField.DATE);
      scrSettingsProfileNew = new Form(
            mainProfile ? "Main profile":"New profile", 
            new Item[] {
                edSettingsProfileNewNick, 
                edSettingsProfileNewBirthDate});
      
      // ---
      if (profileEditMain) {
        // In main mode the fields are prefilled from the stored main profile. An exception while
        // copying leaves whatever was already set.
        try {
          BrProfile p = profiles.getMainProfile();
          if (p!=null) {
            edSettingsProfileNewNick.setString(p.getNick());
            java.util.Calendar c = java.util.Calendar.getInstance();
            c.set(java.util.Calendar.YEAR, p.getBirthDate().getYear());
            // The month from BrTime is reduced by 1 for Calendar, whose months start at 0, so a
            // stored 6 becomes Calendar's June; okProfileNew adds the 1 back.
            c.set(java.util.Calendar.MONTH, p.getBirthDate().getMonth()-1);
            c.set(java.util.Calendar.DATE, p.getBirthDate().getDay());
            edSettingsProfileNewBirthDate.setDate(c.getTime());
          }
        } catch (Exception ee) {}      
      }
      
      // ---
      cmdSettingsProfileNewOk = new Command("Ok", Command.OK, 1);
      cmdSettingsProfileNewBack = new Command("Back", Command.BACK, 1);
      scrSettingsProfileNew.addCommand(cmdSettingsProfileNewOk);
      // Back is added when adding another profile or when a main profile already exists. On first
      // run, when editing the main profile with none stored, only Ok is offered.
      if (!mainProfile || profiles.getMainProfile()!=null) {
        // not for first time
        scrSettingsProfileNew.addCommand(cmdSettingsProfileNewBack);
      }
      
      scrSettingsProfileNew.setCommandListener(this);
    show(scrSettingsProfileNew);
  }
  


  
  // ----- actions

  /**
   * Action on fireing ok button.
   * Check data, add data, etc. 
   */
  private void okProfileNew() {
    // Any exception while reading, checking or saving is swallowed and leaves the current screen
    // as it is, with no message.
    try {
      // --- read data
      String dNick = edSettingsProfileNewNick.getString().trim();
      java.util.Calendar dBirthDate = null;
      BrTime dBirth = null;
      // Any failure while converting the DateField value leaves dBirth null, which
      // isCorrectProfile reports as a missing birthday.
      try {
        dBirthDate = java.util.Calendar.getInstance();
        dBirthDate.setTime(edSettingsProfileNewBirthDate.getDate());      
        // Calendar months start at 0, so a June date (5) is stored with month 6.
        dBirth = new BrTime(dBirthDate.get(java.util.Calendar.YEAR),
            dBirthDate.get(java.util.Calendar.MONTH)+1,
            dBirthDate.get(java.util.Calendar.DATE));
      } catch (Exception ee) {}

      
      // --- check data
      String correctProfile;
      // null means the data passed; otherwise the string is the message shown in the warning
      // alert, which returns to this form.
      correctProfile = isCorrectProfile(dNick, dBirth);
      if (correctProfile==null) {
        // --- add
        BrProfile prof = new BrProfile(dNick, dBirth);
        if (profileEditMain) {
          // Replaces the main profile, then calls settings.write before returning to the settings
          // menu.
          profiles.setMainProfile(prof);
          settings.write();
          // back
          showScrSettingsMenu();
        } else {
          // Other profiles are added through listProfiles rather than through profiles directly,
          // and then the list is shown again.
          listProfiles.addElement(prof);
          // back
          showScrSettingsProfilesOther();
        }
      } else {
        // wrong data
        showAlert("Alert!", correctProfile, AlertType.WARNING, scrSettingsProfileNew);
      }
    } catch (Exception ee) {}
  }
  
  // ----- actions - additional methods
  
  private String isCorrectProfile(String nick, BrTime birth) {
    // Returns null when both values pass, else the first failing message. The nick is checked
    // before the birthday, so with both missing only the nick message is returned.
    String ret = null;
    try {
      // ---
      if (nick==null || nick.trim().length()==0) {
        ret = "Please enter a nick name!";
      }
      // --- birth
      if (ret==null) {
        if (birth==null || !birth.isValid()) {
          ret = "Please enter a birthday!";
        } else {
          // The range runs from 1 January 1901 to today, with both ends allowed, compared as
          // BrTime.toInt values; a birthday of today passes, and one dated tomorrow fails.
          BrTime minDate = new BrTime(1901, 1, 1);
          BrTime maxDate = BrTime.getToday();
          int min = minDate.toInt();
          int max = maxDate.toInt();
          int cur = birth.toInt();
          if (cur<min || cur>max) {
            ret = "The birthday must be between "+minDate.toString()+" and "+maxDate.toString()+"!";
          } else {
            ret = null;
          }          
        }
      }
    } catch (Exception ee) {}
    // ---
    return ret;
  }

  // =======================================================

  private BrScreenLines scrGraphics = null;  
  
  /**
   * The screen object is created once and reused. Each visit shows it, switches it to full screen,
   * clears modePartner and resets its profiles before repainting, so earlier changes to that state
   * do not carry over.
   */
  private void showScrGraphics() {
    if (scrGraphics == null) {
      scrGraphics = new BrScreenLines();
    }
    show(scrGraphics);
    scrGraphics.setFullScreenMode(true);
    scrGraphics.modePartner = false;
    scrGraphics.resetProfiles();
    scrGraphics._paint();
  }
  
  /**
   * Steps through the main profile and then each other profile in list order, wrapping back to
   * main. With others A and B: null or main gives A, A gives B, and B gives index 2, which is past
   * the end, so main. With no other profiles it returns the main profile, which may be null; an
   * exception yields null.
   */
  public BrProfile getNextProfile(BrProfile p) {
    BrProfile ret = null;
    try {
      BrProfile mainProfile = profiles.getMainProfile();
      if (profiles.getElementCount()==0) {
        ret = mainProfile;
      } else 
      if (p==null || p.equals(mainProfile)) {
        // main
        ret = (BrProfile) profiles.getElementAt(0);
      } else {
        // find current
        int index = -1;
        // The loop does not stop at a match, so the last equal entry sets index. If p is not
        // found, index stays -1 and the increment makes it 0, the first other profile.
        for (int i=0; i<profiles.getElementCount(); i++) {
          if (p.equals(profiles.getElementAt(i))) {
            index = i;
          }
        }
        
        // next profile
        index++;
        if (index >= profiles.getElementCount()) {
          // main
          ret = mainProfile;
        } else {
          ret = (BrProfile) profiles.getElementAt(index);
        }        
      }
    } catch (Exception ee) {}
    // ---
    return ret;
  }
  
  // =======================================================
  // --- query screen
  
  private Alert screenAlert = null;
  /**
   * Uses a 4000 ms timeout, after which the display moves to nextScr.
   */
  public void showAlert(String title, String string, AlertType alertType, Displayable nextScr) {
    showAlert(title, string, alertType, nextScr, 4000);
  }
  /**
   * A null type becomes ERROR and a null next screen becomes the main menu field. A timeout of 0
   * or below makes the alert stay until dismissed; after it closes the display moves to nextScr.
   */
  public void showAlert(String title, String string, AlertType alertType, Displayable nextScr, int timeout) {
    if (alertType==null) {
      alertType = AlertType.ERROR;
    }
    if (nextScr==null) {
      nextScr = scrMainMenu;
    }
    screenAlert = new Alert(title,string, null, alertType);
    screenAlert.setTimeout(timeout>0 ? timeout : Alert.FOREVER);
    Display.getDisplay(midlet).setCurrent(screenAlert, nextScr);
  }
  

  
  // =======================================================
  // --- wap pages

  private String lastWapPageReq = null;
  private Alert scrWapAlert = null;
  private Command cmdWapAlertOk = null;
  private Command cmdWapAlertBack = null;
  /**
   * Stores the address and asks for confirmation with an alert that stays until Ok or Back. A new
   * alert and new commands are made on each call, and commandAction compares against these latest
   * ones.
   */
  private void showWapPage(String url) {
    lastWapPageReq = url;
    scrWapAlert = new Alert("W@P",
        "The application will exit to show the selected wap page.", 
        null,
        AlertType.INFO);
    scrWapAlert.setTimeout(Alert.FOREVER);
    cmdWapAlertOk = new Command("Ok", Command.OK, 1);
    cmdWapAlertBack = new Command("Back", Command.BACK,1);
    scrWapAlert.addCommand(cmdWapAlertOk);
    scrWapAlert.addCommand(cmdWapAlertBack);
    scrWapAlert.setCommandListener(this);
    // ---
    show(scrWapAlert);
  }
  
  /**
   * Runs only after Ok on the confirmation alert. ok becomes true only if the pause, notifyPaused,
   * platformRequest and resumeRequest calls all return without an exception, and then the MIDlet
   * exits. Otherwise the address is dropped and the main menu is shown.
   */
  private void showWapPage() {
    boolean ok = false;
    if (lastWapPageReq!=null) {
      try {
        midlet.pauseApp();
        midlet.notifyPaused();
        midlet.platformRequest(lastWapPageReq);
        midlet.resumeRequest();
        ok = true;
      } catch (Exception ee) {}
    }
    if (ok) {
      midlet.exitMIDlet();
    } else {
      lastWapPageReq=null;
      showScrMainMenu();
    }
  }
  
  // =======================================================
  // --- demo mode
  
  private String demo1 = " days trial version";
  private String demo2 = " ";
  private String demo3 = " days left";
  private String demo4 = "Buy it! ";
  private String demo5 = "Go to www.handango.com, and search for biorhythm professional!";
  /**
   * Built from BrSettings.DEMO_DAYS when the controller is created.
   */
  private String demoexp = "The "+BrSettings.DEMO_DAYS+" days trial period has expired.";


  private Form scrDemoExpired = null;
  private Command cmdDemoExpiredOk = null;
  /**
   * Built fresh on each call; its only command, Ok, exits the MIDlet through commandAction.
   */
  private void showDemoExpired() {
    cmdDemoExpiredOk = new Command("Ok", Command.OK, 1);
    scrDemoExpired = new Form(
        APPTITLE, new Item[] {
            new StringItem("Warning!", demoexp),
            new StringItem(demo4, demo5)});
    scrDemoExpired.addCommand(cmdDemoExpiredOk);
    scrDemoExpired.setCommandListener(this);
    show(scrDemoExpired);
  }
  
  
      /**
       * Copies the items into an nlCompare array, sorts it, and returns a new Vector in that
       * order. If any element is not an nlCompare, the original Vector is returned as it was. An
       * empty Vector gives an empty new Vector, because the array sort catches its own failure on
       * ct[0].
       */
      public static java.util.Vector sort(java.util.Vector v) {
        try {
          nlCompare ct[] = new nlCompare[v.size()];
          for (int i=0; i<v.size(); i++) {
            ct[i] = (nlCompare) v.elementAt(i);
          }
          nlCompare ct2[] = sort(ct);
          java.util.Vector v2 = new java.util.Vector();
          for (int i=0; i<ct2.length; i++) {
            v2.addElement(ct2[i]);
          }
          return v2;
        } catch (Exception ee) {
          return v;
        }
      }
      /**
       * Sorts in place and returns the same array. The key type and direction come from the first
       * item only and are applied to every item. On an exception, such as with an empty array, the
       * array is returned in whatever order it had reached.
       */
      public static nlCompare[] sort(nlCompare [] ct) {
        try {
          int i, j;
          int basedOn = ct[0].getCompBasedOn();
          boolean isAsc = ct[0].isCompAsc();
          
          // Exchange sort: for each i, j scans from i onward and swaps whenever ct[i] should come
          // after ct[j], so in ascending order ct[i] ends with the smallest remaining key. With
          // keys 3,1,2: i=0 swaps 3 and 1, giving 1,3,2; i=1 swaps 3 and 2, giving 1,2,3.
          for (i=0; i<ct.length-1; i++) {
            for (j=i; j<ct.length; j++) {
              boolean ch = false;
              // ch for asc
              switch (basedOn) {
              // Any other key type leaves ch false in ascending order, so nothing moves.
              case nlCompare.BASEDON_STRING:
                ch = ct[i].getCompValue().compareTo(ct[j].getCompValue()) > 0;
                break;
              case nlCompare.BASEDON_INT:
                ch = ct[i].getCompValueInt() > ct[j].getCompValueInt();
                break;
              case nlCompare.BASEDON_DOUBLE:
                ch = ct[i].getCompValueDouble() > ct[j].getCompValueDouble();
                break;
              case nlCompare.BASEDON_LONG:
                ch = ct[i].getCompValueLong() > ct[j].getCompValueLong();
                break;
              }
              // for desc turned
              if (!isAsc) {
                // Descending order negates the test, so a swap happens whenever ct[i] is not
                // greater than ct[j].
                ch = !ch;
              }
              // replacing if
              if (ch) {
                nlCompare t = ct[i];
                ct[i] = ct[j];
                ct[j] = t;
              }
            }
          }
          
          return ct;
        } catch (Exception ee) {
          return ct;
        }
      }
      
      
  
}
