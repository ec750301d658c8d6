package app.core;

public abstract class DecodeOptions {

    public static final OptionKey DECODE_FORMAT = OptionKey.create("com.bumptech.glide.load.resource.gif.GifOptions.DecodeFormat", DecodeMode.DEFAULT);
    public static final OptionKey DISABLE_ANIMATION = OptionKey.create("com.bumptech.glide.load.resource.gif.GifOptions.DisableAnimation", Boolean.FALSE);

}
