package be.ac.garvevex.ir.data;

public class IetsMetFunctie2
{
  static XYRawData xy = new XYRawData("x", "y");

  public static void main(String[] args)
  {
    double a = -10;
    double b = 10;

    Function f = new Function()
    {
      public double valueAt(double x)
      {
        return -x * x * x / 8 + x * x + 20 * (x - 3);
      }
    };
    
    // Here f(-10) = -35 and f(10) = 115, so the signs fit.
    double xx = vindXX(a, b, f);
    System.out.println("XX voor deze functie is " + xx);
    
    ChartOptions opt = new ChartOptions("iets met functie");
    opt.mXMin = (float) a;
    opt.mXMax = (float) b;
    opt.addFunction(f::valueAt);
    opt.AddData(xy);
    opt.mConnectPointsOfFirst = true;
    opt.mDrawPointsOfFirst = false;
    opt.mPointSize = 6;
    opt.mShowLegend = false;
    opt.mShowGrid = true;
    opt.mShowCorrelation = false;
    opt.show();


  }

  /**
   * Zoekt een nulpunt van f tussen a en b door bisectie.
   */
  public static double vindXX(double a, double b, Function f)
  {
    double x = f.valueAt(a);
    double y= f.valueAt(b);
    xy.add((float)a, (float)x);
    xy.add((float)b, (float)y);
    // Requires f(a) < 0 < f(b). A sign change the other way round is rejected as well.
    if (  (f.valueAt(a) < 0) && f.valueAt(b) > 0)
    {
      double m;
      
      // Stops on |f(m)| ≤ 0.01, or when the interval can no longer be halved. Every evaluated
      // point is stored in xy for the chart.
      for (m = (a + b) / 2; Math.abs(f.valueAt(m)) > 0.01 && m != a && m != b; m = (a + b) / 2)
      {
        xy.add((float) m, (float) f.valueAt(m));
        System.out.print( m+ ", ");
        // Keeps f(a) < 0 ≤ f(b) as the interval shrinks.
        if (f.valueAt(m) < 0)
          a = m;
        else
          b = m;
      }
      
      System.out.println(m);
      return m;
    }
    else
      throw new IllegalArgumentException("Geef betere beginpunten!");
  }
}
