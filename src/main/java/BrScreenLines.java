/*
 * Draws a full-screen view of one line group for a selected day. It shows a title band naming the
 * group and the profile or profile pair, the group's values as coloured text, a footer with the
 * day, and a graph of each value over the neighbouring days when there is room. The selected
 * profile, partner, day and group index hold the state; keyPressed changes it and calls _paint.
 * _paint builds a fresh lines object on every call and flushes the off-screen buffer. modePartner
 * chooses between BrLinesPersonal and BrLinesPair.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public class BrScreenLines extends GameCanvas
{

    /**
     * Selector that init switches on. EMULATE_DEVICE matches none of the case labels there, so it
     * takes the real canvas size; the other three fix the screen to preset dimensions.
     */
    private static final int EMULATE_DEVICE = 0;
    private static final int EMULATE_6020 = 1;
    private static final int EMULATE_6230i = 2;
    private static final int EMULATE_E50 = 3;
    /**
     * Screen size used for all layout, set by init. The defaults of 100 remain only if init throws
     * before assigning them.
     */
    private int scrSizeX = 100;
    private int scrSizeY = 100;
    private Font fontMedium = null;
    private int fontMediumHeight = 8;
    private Font fontSmall = null;
    private int fontSmallHeight = 6;
    /**
     * Horizontal inset for left- and right-aligned value text and for the span of the graph
     * columns.
     */
    private int marginX = 8;
    /**
     * Inset of the horizontal graph axis from each screen edge.
     */
    private int leftX = 20;
    private Graphics g = null;
    private boolean smallScreen = false;
    private boolean verySmallScreen = false;
    /**
     * Extra vertical gap between text rows. init sets it to 0 because it always sets smallScreen
     * to true.
     */
    private int rowSpace = 4;
    /**
     * Current selection, filled by initProfiles or resetProfiles. selectedPartner stays null when
     * getNextProfile hands back the main profile itself.
     */
    private BrProfile selectedProfile = null;
    private BrProfile selectedPartner = null;
    private BrTime selectedDay = null;
    /**
     * Index into the lines object's groups. selectedLineMax is the group count; each _paint
     * refreshes it and keyPressed uses it to wrap the index, so it is -1 until the first paint.
     */
    private int selectedLineGroup = -1;
    private int selectedLineMax = -1;
    public boolean modePartner = false;
    /**
     * Top and bottom pixel rows of the graph area. getYofPercent reads them, so _paint must assign
     * them before it maps any percent.
     */
    private int graphYstart = -1;
    private int graphYend = -1;
    /**
     * Toggled by the star key. When false, the value texts are skipped and the graph gets their
     * height.
     */
    private boolean showLineDesc = true;
    
    
    public BrScreenLines()
    {
        // Passing false keeps key events going to keyPressed instead of suppressing them for
        // getKeyStates polling.
        super(false);
        setFullScreenMode(true);
        // The buffer graphics is fetched once and reused by every paint.
        g = getGraphics();
        init();
        // Runs after init and only fills selection fields that are still unset.
        initProfiles();
    }
    
    /**
     * Gives outside callers the same off-screen graphics that _paint draws into.
     */
    public Graphics _getGraphics()
    {
         return g;
    }

    /**
     * Copies the off-screen buffer to the display for callers outside the class.
     */
    public void _flushGraphics()
    {
        flushGraphics();
    }
    
    /**
     * Fills each selection field only when it is unset, so values already chosen survive. A
     * partner equal to the main profile becomes null.
     */
    private void initProfiles()
    {
        if (selectedProfile == null) selectedProfile = BrCenter.it.profiles.getMainProfile();              
        if (selectedPartner == null)
        {
            selectedPartner = BrCenter.it.getNextProfile(selectedProfile);
            if (selectedPartner.equals(selectedProfile)) selectedPartner = null;
        }
        if (selectedDay == null) selectedDay = BrTime.getToday();
        if (selectedLineGroup < 0) selectedLineGroup = 0;
    }
    
    /**
     * Unlike initProfiles, this overwrites profile, day and group unconditionally and recomputes
     * the partner from the main profile. modePartner is left as the caller set it.
     */
    public void resetProfiles()
    {
        
        selectedProfile = BrCenter.it.profiles.getMainProfile();              
        selectedDay = BrTime.getToday();
        selectedLineGroup = 0;
        selectedPartner = BrCenter.it.getNextProfile(selectedProfile);
        if (selectedPartner.equals(selectedProfile)) selectedPartner = null;
    }
       
    
    
    /**
     * Sets screen size and fonts once. Each half has its own catch, so a failure while sizing the
     * screen still lets the fonts load; if font loading fails, the preset heights 8 and 6 remain.
     */
    private void init()
    {
        try
        {
            switch (EMULATE_DEVICE)
            {
                case EMULATE_6020:
                    scrSizeX = 90;
                    scrSizeY = 90;
                    break;
                case EMULATE_6230i:
                    scrSizeX = 146;
                    scrSizeY = 146;
                    break;
                case EMULATE_E50:
                    scrSizeX = 170;
                    scrSizeY = 220;
                    break;
                default:
                    scrSizeX = getWidth();
                    scrSizeY = getHeight();
            }
            // Set true unconditionally, so rowSpace becomes 0 and the medium font is requested at
            // SIZE_SMALL. verySmallScreen (width 128 or less) drops the bottom padding and
            // shortens titles.
            smallScreen = true;
            verySmallScreen = scrSizeX <= 128;
            if (smallScreen) rowSpace = 0;
        } catch (Exception ee)
        {
        }
        try
        {
            fontMedium = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, smallScreen ? Font.SIZE_SMALL : Font.SIZE_MEDIUM);
            fontMediumHeight = fontMedium.getHeight();
            fontSmall = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            fontSmallHeight = fontSmall.getHeight();
        } catch (Exception ee)
        {
        }
    }

    /**
     * Fills rows y1 to y2 inclusive across the full width, giving a striped band. Even rows get a
     * colour stepping from each channel's smaller value toward its larger one, and odd rows are
     * black. Swapping y1 and y2 lets callers pass them in either order, and the caller's colour is
     * restored at the end.
     */
    private void drawGradient(Graphics g, int y1, int y2, int[] c1, int[] c2)
    {
        try
        {
            int oldColor = g.getColor();
            if (y2 < y1)
            {
                int nn = y1;
                y1 = y2;
                y2 = nn;
            }
            // stepCnt counts the rows, so stepNum runs from 0 to stepCnt-1 and the last row stops
            // just short of the full step.
            int stepCnt = y2 - y1 + 1;
            int stepNum = 0;
            for (int i = y1; i <= y2; i++)
            {
                int[] color =
                {
                    getGradientColorPart(stepNum, stepCnt, c1[0], c2[0]), getGradientColorPart(stepNum, stepCnt, c1[1], c2[1]), getGradientColorPart(stepNum, stepCnt, c1[2], c2[2])
                };
                stepNum++;
                if (i % 2 == 0)
                {
                    g.setColor(color[0], color[1], color[2]);
                    g.drawLine(0, i, scrSizeX - 1, i);
                } else
                {
                    g.setColor(0, 0, 0);
                    g.drawLine(0, i, scrSizeX - 1, i);

                }
            }
            g.setColor(oldColor);
        } catch (Exception ee)
        {
        }
    }

    /**
     * Returns the channel value stepNum/stepCnt of the way from the smaller to the larger of c1
     * and c2, truncated to a whole percent. With stepNum 5, stepCnt 11, c1 17 and c2 46, 45
     * percent of 29 is 13, giving 30. A result outside 0 to 255 becomes 0.
     */
    private int getGradientColorPart(int stepNum, int stepCnt, int c1, int c2)
    {
        int stepPercent = (int) ((double) stepNum / stepCnt * 100);
        int colorDeep = Math.abs(c1 - c2);
        int colorPlus = colorDeep * stepPercent / 100;
        int color = Math.min(c1, c2) + colorPlus;
        if (color < 0 || color > 255) color = 0;
        return color;
    }
    
    /**
     * Builds a new lines object from the current selection on each call; partner mode needs
     * selectedPartner to be set.
     */
    private BrLinesInterface getLines()
    {
        if (modePartner)
        {
            return new BrLinesPair(selectedProfile, selectedPartner, selectedDay);
        }
        return new BrLinesPersonal(selectedProfile.getBirthDate(), selectedDay);
    }        
    
    /**
     * Redraws the whole screen from top to bottom: title band, value texts, footer, then the graph
     * in whatever height is left. row tracks the next free text row from the top, and rowd the
     * lowest free row from the bottom.
     */
    public void _paint()
    {
        BrLinesInterface lines = getLines();
        // Refreshed on each paint so that the up and down keys wrap at the current mode's group
        // count.
        selectedLineMax = lines.getLinesCnt();
        
        BrLineValueGroup lineGroup = lines.getLines(selectedLineGroup);
        // The first text row starts below the title band, which spans 0 to 2*fontMediumHeight.
        int row = fontMediumHeight * 2 + rowSpace + 4;
        // Footer baseline. Very small screens give up the 4-pixel bottom padding.
        int rowd = scrSizeY - (verySmallScreen ? 0 : 4);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, scrSizeX, scrSizeY);
        drawGradient(g, 0, fontMediumHeight * 2, new int[]
                {
                    17, 47, 85
                }, new int[]
                {
                    46, 79, 119
                }); //title
        //header
        String title = lineGroup.groupName + " for " + selectedProfile.getNick();
        String title2 = null;
        if (modePartner) title = title + " & " + selectedPartner.getNick();
        //truncate header titles if needed
        try
        {
            // When the combined title is wider than the screen, it is split: the group name alone
            // goes on the first line and the profile names on a second.
            int w = fontMedium.stringWidth(title);
            if (w > scrSizeX)
            {
                //use only line group name
                title = lineGroup.groupName;
                //for small screen - remove compatibi
                try
                {
                    if (verySmallScreen)
                    {
                        // On very small screens this cuts the group name before that word. The
                        // check pos > 0 leaves a name that starts with the word untouched.
                        int pos = title.indexOf("compatibi");
                        if (pos > 0) title = title.substring(0, pos).trim();
                    }
                } catch (Exception ee)
                {
                }
                title2 = "for " + selectedProfile.getNick(); //second line
                if (modePartner) title2 = title2 + " & " + selectedPartner.getNick();
            }
        } catch (Exception ee)
        {
        }
        g.setColor(150, 150, 150);
        g.setFont(fontMedium);
        // A single title is centred vertically in the band; two titles stack from the top.
        if (title2 == null)
        {
            g.drawString(title, scrSizeX / 2, fontMediumHeight / 2 + 2, Graphics.TOP | Graphics.HCENTER);
        } else
        {
            g.drawString(title, scrSizeX / 2, 2, Graphics.TOP | Graphics.HCENTER);
            g.drawString(title2, scrSizeX / 2, fontMediumHeight + 2, Graphics.TOP | Graphics.HCENTER);
        }
        boolean criticalDay = false;
        if (showLineDesc)
        {
            // Values are laid out in rows. A value starts a new row unless the previous one
            // claimed the right half of the current row, and mustRight carries that claim into the
            // next iteration.
            boolean mustRight = false;
            for (int i = 0; i < lineGroup.values.length; i++)
            {
                boolean mustRightNext = false;
                boolean mustLeft = !mustRight;
                boolean mustCenter = false;
                BrLineValue val = lineGroup.values[i];
                if (!mustRight)
                {
                    // The row advances only for a value that starts a row, and not for the first
                    // one, which uses the initial row.
                    if (i != 0) row = row + rowSpace + fontMediumHeight;
                }
                g.setColor(val.color[0], val.color[1], val.color[2]);
                g.setFont(fontMedium);
                if (val.critical) criticalDay = true;
                String str = val.getScreenText();
                if (!mustRight)
                {
                    if (i < lineGroup.values.length - 1)
                    {
                        // Tests whether this value and the next can share a row, this one
                        // left-aligned and the next right-aligned. With scrSizeX 176 and marginX
                        // 8, the pair must measure under 160 pixels.
                        BrLineValue valNext = lineGroup.values[i + 1];
                        String strNext = str + "__" + valNext.getScreenText();
                        int wNext = fontMedium.stringWidth(strNext);
                        // The "__" adds spacing to the measured pair, within the margin on each
                        // side.
                        if (wNext < scrSizeX - 2 * marginX) //FITS HORIZONTALLY
                        {
                            mustRightNext = true;
                            mustLeft = true;
                        } else
                        {
                            mustCenter = true;
                        }
                    } else
                    {
                        // The last value, when it starts its own row, is centred.
                        mustCenter = true;
                    }
                }
                if (mustRight)
                {
                    g.drawString(str, scrSizeX - marginX, row, Graphics.RIGHT | Graphics.TOP);
                } else if (mustCenter)
                {
                    g.drawString(str, scrSizeX / 2, row, Graphics.TOP | Graphics.HCENTER);
                } else
                {
                    g.drawString(str, marginX, row, Graphics.LEFT | Graphics.TOP);
                }
                mustRight = mustRightNext;
            }
            // Moves row below the last text row so the graph starts beneath it.
            row = row + rowSpace + fontMediumHeight; //cause no more lines
        } else
        {
            // With descriptions hidden, the values are still scanned so the footer can flag a
            // critical day; row stays at the top.
            for (int i = 0; i < lineGroup.values.length; i++)
            {
                BrLineValue val = lineGroup.values[i];
                if (val.critical) criticalDay = true;
            }
        }
        // The bottom band reaches scrSizeY. It covers the footer text height plus 8 pixels of
        // padding, or 2 pixels on very small screens.
        drawGradient(g, scrSizeY - (verySmallScreen ? 2 : 8) - fontSmallHeight, scrSizeY, new int[]
                {
                    17, 47, 85
                }, new int[]
                {
                    46, 79, 119
                }); //bottom
        //footer
        g.setColor(150, 150, 150);
        g.setFont(fontSmall);
        // Any critical value in the shown group marks the whole day as critical.
        g.drawString(selectedDay.toString() + (criticalDay ? " (critical)" : ""), scrSizeX / 2, rowd, Graphics.BOTTOM | Graphics.HCENTER);
        rowd = rowd - rowSpace - fontSmallHeight; //next row END
        //graph
        boolean needGraph = true;
        // The graph is drawn only when at least 30 pixels separate the text rows from the footer.
        if (row >= rowd || Math.abs(row - rowd) < 30)
        {
            needGraph = false;
        }
        if (needGraph)
        {
            g.setColor(64, 64, 64);
            g.setStrokeStyle(Graphics.DOTTED);
            // A short dotted tick above the footer marks the centre column, which is the selected
            // day.
            g.drawLine(scrSizeX / 2, rowd, scrSizeX / 2, rowd - fontSmallHeight);
            g.setStrokeStyle(Graphics.SOLID);
            rowd = rowd - rowSpace - fontSmallHeight; //next row CENTER
        }
        if (needGraph)
        {
            // One column per day: the selected day plus GRAPH_DAYS_BEFORE_AFTER days on each side.
            // With 15 that makes 31 columns; on a 176-pixel screen each is (176-16)/31 = 5 pixels
            // wide, and the remainder of the integer division stays unused.
            int colCnt = BrSettings.GRAPH_DAYS_BEFORE_AFTER * 2 + 1;
            int colWidth = (scrSizeX - 2 * marginX) / colCnt;
            // These must be set before the getYofPercent call below, which maps percents into this
            // band.
            graphYstart = row;
            graphYend = rowd;
            g.setColor(64, 64, 64);
            g.setStrokeStyle(Graphics.DOTTED);
            int origoX = scrSizeX / 2;
            // The horizontal axis marks 50 percent.
            int origoY = getYofPercent(50);
            g.drawLine(leftX, origoY, scrSizeX - 1 - leftX, origoY); // horizontal axis
            g.drawLine(origoX, row, origoX, rowd); // vertical axis
            g.setStrokeStyle(Graphics.SOLID);
            //calculate graph values
            BrLinesInterface[] colVals = new BrLinesInterface[colCnt];
            int[] colXs = new int[colCnt];
            // The centre column holds the lines already built for selectedDay. The loops below
            // walk outward one day at a time through getLinesPrevious and getLinesNext, building
            // each column from its inner neighbour.
            int colFocus = colCnt / 2;
            colVals[colFocus] = lines;
            colXs[colFocus] = scrSizeX / 2 - colWidth / 2;
            for (int i = colFocus - 1; i >= 0; i--)
            {
                colVals[i] = colVals[i + 1].getLinesPrevious();
                colXs[i] = colXs[i + 1] - colWidth;
            }

            for (int i = colFocus + 1; i < colCnt; i++)
            {
                colVals[i] = colVals[i - 1].getLinesNext();
                colXs[i] = colXs[i - 1] + colWidth;
            }
            int lineCnt = lineGroup.values.length;
            // Holds the previous point for each value index, starting at -1. It is sized by the
            // focus day's value count, so no column's group may hold more values than that.
            int[][] lastXY = new int[lineCnt][2];
            for (int i = 0; i < lineCnt; i++)
            {
                lastXY[i][0] = -1;
                lastXY[i][1] = -1;
            }
            //draw each col
            for (int i = 0; i < colCnt; i++)
            {
                int x = colXs[i] + colWidth / 2;
                BrLineValueGroup vals = colVals[i].getLines(selectedLineGroup);
                for (int j = 0; j < vals.values.length; j++)
                {
                    BrLineValue val = vals.values[j];
                    // A value named Avg is drawn with a dotted stroke, and the stroke returns to
                    // solid afterwards.
                    boolean avg = val.lineName.equals("Avg");
                    int y = getYofPercent(val.valuePercent);
                    g.setColor(val.color[0], val.color[1], val.color[2]);
                    if (avg) g.setStrokeStyle(Graphics.DOTTED);
                    if (val.isUndefined()) //undefined
                    {
                    } else //is defined
                    {
                        // The first column, or a previous y beyond twice the screen width, gets a
                        // single point; otherwise a segment joins the previous column's point.
                        // Undefined values draw nothing but still record their coordinates, so the
                        // next defined value links back to them.
                        if (i == 0 || lastXY[j][1] > scrSizeX * 2) //not defined in prev
                        {
                            g.drawLine(x, y, x, y);
                        } else //is defined in prev
                        {
                            g.drawLine(lastXY[j][0], lastXY[j][1], x, y);
                        }
                    }
                    if (avg) g.setStrokeStyle(Graphics.SOLID);
                    lastXY[j][0] = x;
                    lastXY[j][1] = y;
                }
            }
        }
        //flush graphics
        flushGraphics();
    }

    /**
     * Maps 0 percent to graphYend (the bottom) and 100 percent to graphYstart. For a 60-pixel band
     * ending at row 150, 50 percent gives 150 - 30 = 120.
     */
    private int getYofPercent(int percent)
    {
        int full = Math.abs(graphYend - graphYstart); //ie. row HEIGHT of graphics
        int pix = (int) ((double) full / 100 * percent);
        return graphYend - pix;
    }

    /**
     * Each action accepts either a game action or a digit key. Fire or 5 opens the main menu, 6
     * and 4 step the day, 8 and 2 cycle the line groups with wrap-around, and 0 returns to
     * personal mode. 1 and 3 change profiles, and the star key toggles the value text. 7, 9 and
     * the pound key do nothing, any other key opens the main menu, and each change repaints at
     * once.
     */
    protected void keyPressed(int key)
    {
        // Stays 0 if getGameAction throws, and 0 matches no game action checked below, so only the
        // digit checks can match then.
        int ga = 0;
        try
        {
            ga = getGameAction(key);
        } catch (Exception ee)
        {
        }
        if (ga == GameCanvas.FIRE || key == Canvas.KEY_NUM5)
        {
            BrCenter.it.showScrMainMenu();
        } else if (ga == GameCanvas.RIGHT || key == Canvas.KEY_NUM6)
        {
            selectedDay = selectedDay.getNextDay();
            _paint();
        } else if (ga == GameCanvas.LEFT || key == Canvas.KEY_NUM4)
        {
            selectedDay = selectedDay.getPreviousDay();
            _paint();
        } else if (ga == GameCanvas.DOWN || key == Canvas.KEY_NUM8)
        {
            selectedLineGroup++;
            // Wraps using the count from the last paint. With 3 groups, down from index 2 goes to
            // 0, and up from 0 goes to 2.
            if (selectedLineGroup > selectedLineMax - 1) selectedLineGroup = 0;
            _paint();
        } else if (ga == GameCanvas.UP || key == Canvas.KEY_NUM2)
        {
            selectedLineGroup--;
            if (selectedLineGroup < 0) selectedLineGroup = selectedLineMax - 1;
            _paint();
        } else if (key == Canvas.KEY_NUM0) //back to personal
        {
            // Leaving partner mode also resets profile, day and group to their defaults.
            modePartner = false;
            resetProfiles();
            _paint();
        } else if (key == Canvas.KEY_NUM1) //change first profile
        {
            try
            {
                if (!modePartner)
                {
                    BrProfile profile = BrCenter.it.getNextProfile(selectedProfile);
                    if (profile != null && !profile.equals(selectedProfile))
                    {
                        selectedProfile = profile;
                        _paint();
                    }
                } else //modepartner true
                {
                    // In partner mode the new first profile must differ from both current
                    // profiles. At most 5 steps through getNextProfile are tried, and the
                    // selection stays unchanged if none qualifies.
                    int cycleCnt = 0;
                    boolean ok = false;
                    BrProfile profile = selectedProfile;
                    while (cycleCnt < 5 && !ok)
                    {
                        cycleCnt++;
                        profile = BrCenter.it.getNextProfile(profile);
                        if (profile != null && !profile.equals(selectedProfile) && !profile.equals(selectedPartner))
                        {
                            selectedProfile = profile;
                            _paint();
                            ok = true;
                        }
                    }
                }
            } catch (Exception ee)
            {
            }
        } else if (key == Canvas.KEY_NUM3) //change second profile
        {
            try
            {
                if (modePartner)
                {
                    int cycleCnt = 0;
                    boolean ok = false;
                    BrProfile profile = selectedPartner;
                    while (cycleCnt < 5 && !ok)
                    {
                        cycleCnt++;
                        profile = BrCenter.it.getNextProfile(profile);
                        if (profile != null && !profile.equals(selectedProfile) && !profile.equals(selectedPartner))
                        {
                            selectedPartner = profile;
                            _paint();
                            ok = true;
                        }
                    }
                } else //not modepartner
                {
                    // Partner mode is entered only when a partner exists. resetProfiles then
                    // restores the main profile and today, dropping any earlier choices.
                    if (selectedPartner != null)
                    {
                        modePartner = true;
                        resetProfiles();
                        _paint();
                    }
                }
            } catch (Exception ee)
            {
            }
        } else if (key == Canvas.KEY_NUM7)
        {

        } else if (key == Canvas.KEY_NUM9 || key == Canvas.KEY_POUND)
        {

        } else if (key == Canvas.KEY_STAR) //toggle line descriptions
        {
            // Hiding the text leaves more height for the graph.
            showLineDesc = !showLineDesc;
            _paint();
        } else
        {
            BrCenter.it.showScrMainMenu();
        }
    }
    
}
