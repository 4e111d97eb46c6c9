// Stand-in for the station framework (javax.baja.ui): a progress bar from min to max.
package javax.baja.ui;

public class BProgressBar
  extends BWidget
{
  public BProgressBar(double min, double max)
  {
    this.min = min;
    this.max = max;
  }

  public double getMin() { return min; }
  public double getMax() { return max; }
  public double getValue() { return value; }
  public void setValue(double value) { this.value = value; }

  private final double min;
  private final double max;
  private volatile double value;
}
