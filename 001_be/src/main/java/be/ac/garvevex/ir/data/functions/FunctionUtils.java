package be.ac.garvevex.ir.data.functions;

import be.ac.garvevex.ir.data.ChartOptions;
import be.ac.garvevex.ir.data.UniVarFunction;
import be.ac.garvevex.ir.data.XYRawData;
import be.ac.garvevex.ir.util.Numeric;

import java.awt.BasicStroke;

public class FunctionUtils {

    /**
     * All root searches add their points to this one shared series, and it is never cleared.
     */
    static XYRawData xy = new XYRawData("x","y");

    public static void main(String[] args) {
        zoeknulpuntDemo();
    }    
    
    public static void zoeknulpuntDemo() {
        double a = -10;
        double b =  10;         
        
        FunctieMetAfgeleide f = 
        new MyPolynomial(new double[] {-36, 12, 1});
        
        vindNulpunt(a, b, f);
        
        ChartOptions opt = new ChartOptions("Nulpunt van functie zoeken.");
        // The x range is widened by a quarter on each side. Points spanning 0..8 give -2..10.
        opt.mXMin = (float) (xy.GetXMin() - (xy.GetXMax() - xy.GetXMin()) / 4.0);
        opt.mXMax = (float) (xy.GetXMax() + (xy.GetXMax() - xy.GetXMin()) / 4.0);
        opt.addFunction(f);
        opt.AddData(xy);
        opt.mConnectPointsOfFirst = true;
        opt.mDrawPoint = true;
        opt.mConnectDataPoints = true;
        opt.mDrawPointsOfFirst = false;
        opt.mPointSize = 10;
        opt.mShowLegend = false;
        opt.mShowGrid = true;
        opt.mShowCorrelation = false;
        opt.stroke = new BasicStroke(3);
        opt.show(800);
    }
    /**
     * This is reset at the start of each Newton call and holds that call's iteration count
     * afterwards.
     */
    static int nbrIteraties = 0;
    
    /**
     * Bereken een nulpunt van de functie in het interval [a, b].
     * Note: zowel het nulpunt als de functie wordt afgebeeld op een grafiek
     * waarbij de xy data wordt toegevoegd aan XYRawData xy.
     * 
     * @param a linker grens v/h interval
     * @param b rechter grens v/h interval
     * @param f
     * @return nulpunt van de functie
     */
    public static double vindNulpunt(double a, double b, UniVarFunction f) {
    	
    	double x = f.f(a);
    	double y = f.f(b);
    	xy.add((float) a, (float)x);
        xy.add((float) b, (float)y);        
        
        // This requires f(a) < 0 < f(b). Any other sign pattern, including a root exactly at a or
        // b, throws.
        if (!(f.f(a) < 0 && f.f(b) > 0)) {
            throw new IllegalArgumentException("Geef betere beginpunten!");
        }

        // het nulpunt ligt tussen [a, b]
        double m = (a + b) / 2;

        int ctr = 0;
        // The loop stops on |f(m)| <= 0.01, a tolerance on f rather than on the interval width,
        // or when the interval can no longer be halved, and has no iteration cap.
        while (Math.abs(f.f(m)) > 0.01 && m != a && m != b) {
            xy.add((float) m, (float)f.f(m));                
            System.out.print(m+", ");
            // The endpoint with the same sign as f(m) moves, so the sign change stays inside [a,
            // b].
            if (f.f(m) < 0) {
                a = m;
            } else {
                b = m;
            }
            m = (a + b) / 2;
            ctr++;
        }

        System.out.println(m);
        System.out.println("Aantal iteraties = " + ctr);        
        return m;
    }

    
    /**
     * A more fast way to find a nulpoint, given the function and it's derivative.
     * Newton-Raphson method.
     */
    public static double vindNulpuntMetNewton(FunctieMetAfgeleide functie, double firstGuess) {
        final int MAX_ITERATIES = 150;
        final double PRECISIE = 0.0000000000001;

        double nulpunt = firstGuess;
        double fx = functie.f(nulpunt);
    	xy.add((float) nulpunt, (float)fx);

        nbrIteraties = 0;
        // The loop stops at |f| <= 1e-13 or after 150 steps. Either way the last estimate is
        // returned.
        while (Math.abs(fx) > PRECISIE && nbrIteraties < MAX_ITERATIES) {
            double dfx = functie.afgeleide(nulpunt);
            // The Newton step divides by f'(x), so a zero derivative has to stop the search.
            if (dfx == 0) {
                throw new RuntimeException("Nulpunt met Newton: Afgeleide in " + nulpunt
                           + " is nul waardoor Newton faalt.");
            }
            
            System.out.println("[" + nbrIteraties + "] Current = "
                    +Numeric.truncateFixedColumn(nulpunt, 5) +
                    "    fx=" + Numeric.truncateFixedColumn(fx, 5) +
                    "      dfx=" + Numeric.truncateFixedColumn(dfx, 5) +
                    "    => new = " + Numeric.truncateFixedColumn(nulpunt - fx / dfx, 5));
            
            nulpunt = nulpunt - fx / dfx;
            fx = functie.f(nulpunt);

            // Adding (x, 0) before (x, f(x)) makes the connected plot show each tangent's landing
            // point on the axis.
            xy.add((float) nulpunt, 0);
            xy.add((float) nulpunt, (float)fx);
            
            nbrIteraties++;
        }

        System.out.println("Newton nulpunt = " + Numeric.tr(nulpunt, 3) + " met f(x) =" + Numeric.tr(fx, 5));
        return nulpunt;
    }
    
}
