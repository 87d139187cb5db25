package be.ac.garvevex.ir.util;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.NumberFormat;

import javax.swing.JTextField;

/**
 * JTextField for inputting numbers.
 * Automatically sets the JTextField to Right-alignment, and sets
 * itself up for when enter is pressed and when the JTextField gets or loses the focus.
 * 
 */

public class DoubleTextField extends JTextField {

    /**
     * Never read by the field itself; it is only handed back to the caller.
     */
    private Object identifier;  //Normally the field holding position; used 
                                //to pick fields out of a list.
    private double value;
    private double upperBound; // maximum value
    private double lowerBound; // minimum value
    private NumberFormat nf;


    /**
     * Constructs a DoubleTextField with the specified
     * value and the specified number of decimals. 
     * Note that all nr decimals are used for setting/getting the textField
     * value, the bounds are inf (infinite).
     */
    public DoubleTextField(double value, int size, int fractionDigits) {
    	this(value, size, fractionDigits, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
    }
    
    public DoubleTextField(double value, int size, NumberFormat nf) {
    	this(value, size, nf, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
    }
    
    
    
    /**
     * Constructs a DoubleTextField with lower and upper bounds to be used when
     * editing this value. 
     * @param value the initial value
     * @param size
     * @param upperBound
     * @param lowerBound
     */
    public DoubleTextField(double value, int size, int fractionDigits, double lowerBound, double upperBound) {
        super(size);
        // Locale-default format, 0 to fractionDigits decimals, no grouping. With 2 digits, 1234.5
        // shows as "1234.5", not "1,234.50".
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMinimumFractionDigits(0);
        nf.setMaximumFractionDigits(fractionDigits);
        nf.setGroupingUsed(false);
        setup(value, nf, lowerBound, upperBound);
    }
    
    public DoubleTextField(double value, int size, NumberFormat nf, double lowerBound, double upperBound) {
    	super(size);
    	setup(value, nf, lowerBound, upperBound);
    }

    private void setup(double value, NumberFormat nf, double lowerBound, double upperBound) {
        if (nf == null) throw new NullPointerException();
        // The bounds must be assigned before checkValue() below, which reads them.
        if (lowerBound >= upperBound) throw new IllegalArgumentException("Lower bound must be < upper bound.");
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
        // Bounds are inclusive: with [0,1], both 0 and 1 pass and 1.0001 fails.
        if (!checkValue(value)) throw new IllegalArgumentException("Initial value out of range.");
        // nf must be set before the first format call below.
        this.nf = nf;
        
        
        setText(nf.format(value));
        setHorizontalAlignment(RIGHT);

        //Make textfield get selected when it gets the focus.
        addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                DoubleTextField source = (DoubleTextField) e.getSource();

                //Unlike ImageIcon.getDescription(), we're sure 
                //this will be run in the event-dispatching thread,
                //so we don't need to use invokeLater().
                if (source.isEditable()) {
                    source.selectAll();
                }
            }
            public void focusLost(FocusEvent e) {
                try {
                    // Parses the text after mapping ',' to '.'. Unparsable or out-of-range
                    // input restores the text of the last accepted value.
                    double value = Double.parseDouble(getText().replace(',', '.'));
                    setValue(value);
                } catch (NumberFormatException e1) {
                    setValue(getValue());
                }
            }
        });

        //Listen for ENTER events (which usually come from this textfield).
        addActionListener(new ActionListener() {
            //If the user presses ENTER after typing an illegal value, this
            //returns the value in the textfield to a legal value.
            public void actionPerformed(ActionEvent e) {
                try {
                    String input = e.getActionCommand();
                    // Accepts a decimal comma on Enter, since Double.parseDouble only understands
                    // '.'.
                    input = input.replace(',', '.');
                    double value = Double.parseDouble(input);
                    setValue(value);
                } catch (NumberFormatException e1) {
                    // Unparsable input is replaced by the last accepted value.
                    reset();
                }
            }
        });
        // Assigned directly, so no "newValue" event fires for the initial value.
        this.value = value;
    }
    
    /**
     * Maximum size equals preferred size, so layouts that honour it do not stretch the field.
     */
    public Dimension getMaximumSize() {
        return getPreferredSize();
    }

    public boolean checkValue(double value) {
        // NaN fails both comparisons and is always rejected.
        if (value >= lowerBound && value <= upperBound) return true;
        return false;
    }

    /** Ensure to this.value is legal number, then update the text field. 
     * Notice that this method is not checked for parsing errors, so ensure this value is OK!**/
    public void setValue(double value) {
        if (checkValue(value)) { //The new value is good.
            this.value = value;
            // With a null old value the event fires even when the value is unchanged.
            firePropertyChange("newValue", null, new Double(this.value));
        } //else: keep the previous value
        
        //Either way, we want the textfield to show the current value.
        String formatted = nf.format(this.value);
        // Rewritten even when the value is rejected, discarding the invalid text.
        setText(formatted);
    }

    /**
     * Return this.value.
     * The value returned here may be different from the 
     * contents of the textfield.  If the contents of the textfield 
     * are wrong, then this.value may be the last value obtained
     * from the user.
     */
    public double getValue() { return value; }

    /** Resets contents of textfield to this.value */
    public void reset() { setValue(value); }

    /** Returns the very general object identifying this textfield. It is up to the user
     * to keep track of what this object represents. */
    public Object getIdentifier() { return identifier; }

    /** Sets a very general object to identify this textfield. 
     * Useful if these fields are collected in an array, to later on get them in a loop. */
    public void setIdentifier(Object identifier) { this.identifier = identifier; }
}
