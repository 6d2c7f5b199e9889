// Stand-in for Crouton (an in-layout message library): the served 1.8.5 has no GREY style, which
// the app uses, so this small replacement is used instead. A style is a background colour.
package de.keyboardsurfer.android.widget.crouton;

public class Style {
    public static final Style ALERT = new Style(0xffd32f2f);
    public static final Style CONFIRM = new Style(0xff388e3c);
    public static final Style INFO = new Style(0xff1976d2);
    public static final Style GREY = new Style(0xff616161);

    final int backgroundColor;

    private Style(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
}
