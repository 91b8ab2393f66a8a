// Stand-in for Android-Image-Cropper (com.theartofdev.edmodo.cropper): the crop UI is not emulated; it writes the picked image to a new file and returns its Uri.
package com.theartofdev.edmodo.cropper;

public class CropImageView {
    public enum Guidelines { OFF, ON_TOUCH, ON }
}
