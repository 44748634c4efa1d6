// Stand-in for FancyGifDialog's button listener (FancyGifDialog-Android), which no registry serves.
// FancyGifDialog calls it when its button is pressed.
package com.shashank.sony.fancygifdialoglib;

public interface FancyGifDialogListener {
    void OnClick();
}
