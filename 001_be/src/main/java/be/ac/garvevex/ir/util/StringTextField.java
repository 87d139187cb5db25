package be.ac.garvevex.ir.util;

import javax.swing.JTextField;

/**
 * JTextField for inputting a text, beside IntTextField and DoubleTextField.
 */
public class StringTextField extends JTextField {
}
