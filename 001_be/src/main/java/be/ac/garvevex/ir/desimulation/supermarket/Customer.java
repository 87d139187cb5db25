/*
 * Represents a shopper as a simulation event that carries mNbrArticles, the number of articles
 * picked so far. Floor adds to this count, PayDesk multiplies it into checkout time, and both
 * drawing methods shade the customer darker as the count grows.
 */
package be.ac.garvevex.ir.desimulation.supermarket;

import be.ac.garvevex.ir.desimulation.Channel;
import be.ac.garvevex.ir.desimulation.ModelEvent;
import be.ac.garvevex.ir.util.interactiveObject.InteractiveObjListener;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

public class Customer extends ModelEvent {
  int mNbrArticles = 0;

  public Customer(int timestamp, Channel channel,
      be.ac.garvevex.ir.desimulation.Process source) {
    super(timestamp, channel, source);
  };

  @Override
  protected void setColor(Graphics g) {
    // The grey level falls by 4 per article and is clamped at 0. For example, 20 articles gives
    // 175, and 64 or more gives black.
    int c = 255 - mNbrArticles * 4;
    if (c < 0)
      c = 0;
    g.setColor(new Color(c, c, c));
  }

  public void Draw(Graphics g, int x, int y) {
    int c = 255 - mNbrArticles * 4;
    if (c < 0)
      c = 0;
    g.setColor(new Color(c, c, c));
    g.fillOval(x - SIZE, y - SIZE, (SIZE * 26) / 10, (SIZE * 20) / 10);
    g.setColor(Color.black);
    g.drawOval(x - SIZE, y - SIZE, (SIZE * 26) / 10, (SIZE * 20) / 10);

    // Text is black while the fill is light (c above 125, which means at most 32 articles) and
    // white on darker fills.
    if (c > 125)
      g.setColor(new Color(0, 0, 0));
    else
      g.setColor(Color.white);
    // Longer ids start further left so the number stays roughly centred on x.
    if (id() < 10)
      g.drawString(Integer.toString(id()), x - 2, y + 4);
    else if (id() < 100)
      g.drawString(Integer.toString(id()), x - 6, y + 4);
    else
      g.drawString(Integer.toString(id()), x - 10, y + 4);
    g.setColor(Color.black);
    // The smaller italic timestamp font is swapped in and the original is restored afterwards,
    // because the Graphics object is shared with later drawing.
    Font font_original = g.getFont();
    Font font = new Font(font_original.getName(), Font.ITALIC,
        font_original.getSize() - 2);
    g.setFont(font);
    g.drawString(Integer.toString((int) timestamp()), x + 6, y - 10);
    g.setFont(font_original);
  }

  public void describeAttributes(InteractiveObjListener i) {
    super.describeAttributes(i);
    i.Attribute("Nbr Articles", mNbrArticles);
  }

  public void calculatePosition() {
    int n = 0;
    int tob = ((n<2) ? -1 : 1) , lor = ((n%2 == 0) ? -1 : 1);
    xPos = source().x() + lor * source().size();
    yPos = source().y() + tob * source().size()/2;
  }
}
