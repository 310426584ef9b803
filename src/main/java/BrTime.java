/**
 * A calendar date from 1900 on, with a day index counted from 1 January 1900.
 */
public class BrTime
{

    private int m_year;
    private int m_month;
    private int m_day;
    /**
     * Stay -1 and empty for an invalid date.
     */
    private int m_intValue = -1;
    private String m_strValue = "";
    private boolean m_valid = false;
    /**
     * Indexed by month number, with index 0 unused. The leap rule replaces February's 28 wherever
     * the year is known.
     */
    private final static int[] daysOfMonth =
    {
        0000, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31
    };
    private final static String[] namesOfMonth =
    {
        "", "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"
    };

    public BrTime(int year, int month, int day)
    {
        m_year = year;
        m_month = month;
        m_day = day;
        // Valid means year 1900 or later, month 1 to 12 and a day within that month. Only then are
        // the day index and the text computed: month abbreviation, two-digit day, comma and year.
        m_valid = (m_year >= 1900 && m_month >= 1 && m_month <= 12 && m_day >= 1 && m_day <= getDaysOfMonth(year, month));
        if (m_valid)
        {
            m_intValue = getDayValue(year, month, day);
            m_strValue = namesOfMonth[m_month] + " ";
            m_strValue = m_strValue + (m_day < 10 ? "0" + m_day : m_day + "") + ", ";
            m_strValue = m_strValue + m_year;
        }
    }

    private int getDaysOfYear(int year)
    {
        // Gregorian leap rule: year 1900 gives 365 days, year 2000 gives 366.
        return (((year % 4 == 0) && (year % 100 != 0)) || (year % 400 == 0) ? 366 : 365);
    }

    private int getDaysOfMonth(int year, int month)
    {
        return (month != 2 ? daysOfMonth[month] : (getDaysOfYear(year) == 365 ? 28 : 29));
    }

    /**
     * Days since day 0 at the start of 1900: full years, then the full months of this year, then
     * day - 1. Year 1901, month 3, day 1 gives 365 + 31 + 28 + 0 = 424.
     */
    private int getDayValue(int year, int month, int day)
    {
        if (year < 1900) return -1;
        int cnt = 0;
        for (int i = 1900; i < year; i++)
        {
            cnt = cnt + getDaysOfYear(i);
        }
        for (int i = 1; i < month; i++)
        {
            cnt = cnt + (i != 2 ? daysOfMonth[i] : (getDaysOfYear(year) == 365 ? 28 : 29));
        }
        cnt = cnt + (day - 1);
        return cnt;
    }

    public int toInt()
    {
        return m_intValue;
    }

    public boolean isValid()
    {
        return m_valid;
    }

    /**
     * Absolute day count between the two dates, or -1 when either is invalid or t is null.
     */
    public int getDiffDays(BrTime t)
    {
        if (isValid() && t != null && t.isValid())
        {
            return Math.abs(toInt() - t.toInt());
        }
        return -1;
    }

    /**
     * An invalid date's index is -1, so it counts as before any valid date.
     */
    public boolean isBefore(BrTime t)
    {
        return (toInt() < t.toInt());
    }

    public int getYear()
    {
        return m_year;
    }

    public int getMonth()
    {
        return m_month;
    }

    public int getDay()
    {
        return m_day;
    }

    public String toString()
    {
        return m_strValue;
    }

    public static BrTime getToday()
    {
        java.util.Calendar c = java.util.Calendar.getInstance();
        // Calendar months start at 0, hence the + 1.
        return new BrTime(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1, c.get(java.util.Calendar.DAY_OF_MONTH));
    }

    public BrTime getNextDay()
    {
        int y = this.m_year;
        int m = this.m_month;
        int d = this.m_day;
        try
        {
            d++;
            // Rolls over into the next month and year; February uses the leap rule for y.
            if (d > getDaysOfMonth(y, m))
            {
                d = 1;
                m++;
                if (m > 12)
                {
                    y++;
                    m = 1;
                }
            }
        } catch (Exception ee)
        {
        }
        return new BrTime(y, m, d);
    }

    public BrTime getPreviousDay()
    {
        int y = this.m_year;
        int m = this.m_month;
        int d = this.m_day;
        try
        {
            d--;
            if (d < 1)
            {
                m--;
                if (m < 1)
                {
                    y--;
                    m = 12;
                }
                // Stepping back from the first day of 1900 yields year 1899, which the constructor
                // marks invalid.
                d = getDaysOfMonth(y, m);
            }
        } catch (Exception ee)
        {
        }
        return new BrTime(y, m, d);
    }

}
