// Stand-in for the cc.livvy widget library's DialogCallBack: which button of a JcDialogPlus was
// pressed (JcDialogPlus.YES or JcDialogPlus.NO).
package cc.livvy.widget.dialog;

public interface DialogCallBack {
    void onClick(int what);
}
