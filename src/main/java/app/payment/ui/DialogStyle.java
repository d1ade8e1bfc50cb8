/*
 * A plain holder of two text colours and the title, message and button strings.
 */
package app.payment.ui;

public class DialogStyle {
   public int grayTextColor = -8289919;
   public int blackTextColor = -16777216;
   public String titleText;
   public String messageText;
   public String buttonText;
}
