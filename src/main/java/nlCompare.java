/**
 * Declares a comparison value readable as a string, int, double or long, a BASEDON_ kind selector
 * and an ascending flag.
 */
public interface nlCompare {

    public final int BASEDON_STRING = 1;
    public final int BASEDON_INT = 2;
    public final int BASEDON_DOUBLE = 3;
    public final int BASEDON_LONG = 4;

    public String getCompValue();

    public int getCompValueInt();

    public double getCompValueDouble();

    public long getCompValueLong();

    public int getCompBasedOn();

    public boolean isCompAsc();
}
