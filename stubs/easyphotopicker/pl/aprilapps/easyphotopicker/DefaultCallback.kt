// Stand-in for the EasyImage library (not served here): callbacks with empty error and cancel handlers,
// so a caller overrides only what it needs.
package pl.aprilapps.easyphotopicker

abstract class DefaultCallback : EasyImage.Callbacks {
    override fun onImagePickerError(e: Exception, source: EasyImage.ImageSource, type: Int) {}

    override fun onCanceled(source: EasyImage.ImageSource, type: Int) {}
}
