// Stand-in for the cc.livvy widget library's ColorFastBean: one segment of a ColorFastChart, its
// share of the bar's width (0 to 1) and its colour.
package cc.livvy.widget.colorfast;

public class ColorFastBean {

    final float share;
    final int color;

    public ColorFastBean(float share, int color) {
        this.share = share;
        this.color = color;
    }
}
