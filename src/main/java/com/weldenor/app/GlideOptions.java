package com.weldenor.app;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader;
import com.bumptech.glide.load.resource.bitmap.BitmapEncoder;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.VideoDecoder;
import com.bumptech.glide.load.resource.gif.GifOptions;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.util.Preconditions;

/**
 * Typed RequestOptions. Every override casts the parent's result back to GlideOptions; the parent
 * returns either this object or a clone of it, so the result stays a GlideOptions and chains keep
 * this type.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
    // Lazily created, auto-cloning instances shared by the static factories below.
    private static GlideOptions centerCropTransform2;
    private static GlideOptions fitCenterTransform0;
    private static GlideOptions centerInsideTransform1;
    private static GlideOptions circleCropTransform3;
    private static GlideOptions noTransformation4;
    private static GlideOptions noAnimation5;

    @NonNull
    @CheckResult
    public static GlideOptions bitmapTransform(@NonNull Transformation<Bitmap> transformation) {
        // Always a new instance, because a transformation object can't be shared through a cached
        // field.
        return new GlideOptions().transform(transformation);
    }

    @NonNull
    @CheckResult
    public static GlideOptions circleCropTransform() {
        // Lazy setup: nothing is built until the first call, and later calls return the same
        // locked, auto-cloning instance.
        if (GlideOptions.circleCropTransform3 == null) {
            GlideOptions.circleCropTransform3 = new GlideOptions().circleCrop().autoClone();
        }
        return GlideOptions.circleCropTransform3;
    }

    @NonNull
    @CheckResult
    public static GlideOptions centerCropTransform() {
        if (GlideOptions.centerCropTransform2 == null) {
            GlideOptions.centerCropTransform2 = new GlideOptions().centerCrop().autoClone();
        }
        return GlideOptions.centerCropTransform2;
    }

    @NonNull
    @CheckResult
    public static GlideOptions fitCenterTransform() {
        if (GlideOptions.fitCenterTransform0 == null) {
            GlideOptions.fitCenterTransform0 = new GlideOptions().fitCenter().autoClone();
        }
        return GlideOptions.fitCenterTransform0;
    }

    @NonNull
    @CheckResult
    public static GlideOptions centerInsideTransform() {
        if (GlideOptions.centerInsideTransform1 == null) {
            GlideOptions.centerInsideTransform1 = new GlideOptions().centerInside().autoClone();
        }
        return GlideOptions.centerInsideTransform1;
    }

    @NonNull
    @CheckResult
    public static GlideOptions noAnimation() {
        if (GlideOptions.noAnimation5 == null) {
            GlideOptions.noAnimation5 = new GlideOptions().dontAnimate().autoClone();
        }
        return GlideOptions.noAnimation5;
    }

    @NonNull
    @CheckResult
    public static GlideOptions noTransformation() {
        if (GlideOptions.noTransformation4 == null) {
            GlideOptions.noTransformation4 = new GlideOptions().dontTransform().autoClone();
        }
        return GlideOptions.noTransformation4;
    }

    @NonNull
    @CheckResult
    public static <T> GlideOptions option(@NonNull final Option<T> option, @NonNull final T value) {
        return new GlideOptions().set(option, value);
    }

    @NonNull
    @CheckResult
    public static GlideOptions decodeTypeOf(@NonNull Class<?> resourceTypeClass) {
        return new GlideOptions().decode(resourceTypeClass);
    }

    @NonNull
    @CheckResult
    public static GlideOptions diskCacheStrategyOf(@NonNull DiskCacheStrategy strategy) {
        return new GlideOptions().diskCacheStrategy(strategy);
    }

    @NonNull
    @CheckResult
    public static GlideOptions downsampleOf(@NonNull DownsampleStrategy strategy) {
        return new GlideOptions().downsample(strategy);
    }

    @NonNull
    @CheckResult
    public static GlideOptions errorOf(@Nullable Drawable drawable) {
        return new GlideOptions().error(drawable);
    }

    @NonNull
    @CheckResult
    public static GlideOptions errorOf(@DrawableRes int drawable) {
        return new GlideOptions().error(drawable);
    }

    @NonNull
    @CheckResult
    public static GlideOptions formatOf(@NonNull DecodeFormat format) {
        return new GlideOptions().format(format);
    }

    @NonNull
    @CheckResult
    public static GlideOptions signatureOf(@NonNull Key signature) {
        return new GlideOptions().signature(signature);
    }

    @NonNull
    @CheckResult
    public static GlideOptions overrideOf(int width, int height) {
        return new GlideOptions().override(width, height);
    }

    @NonNull
    @CheckResult
    public static GlideOptions overrideOf(int size) {
        return new GlideOptions().overrideSize(size);
    }

    @NonNull
    @CheckResult
    public static GlideOptions placeholderOf(@Nullable Drawable drawable) {
        return new GlideOptions().placeholder(drawable);
    }

    @NonNull
    @CheckResult
    public static GlideOptions placeholderOf(@DrawableRes int placeholder) {
        return new GlideOptions().placeholder(placeholder);
    }

    @NonNull
    @CheckResult
    public static GlideOptions priorityOf(@NonNull Priority priority) {
        return new GlideOptions().priority(priority);
    }

    @NonNull
    @CheckResult
    public static GlideOptions sizeMultiplierOf(@FloatRange float value) {
        return new GlideOptions().sizeMultiplier(value);
    }

    @NonNull
    @CheckResult
    public static GlideOptions skipMemoryCacheOf(boolean skip) {
        return new GlideOptions().skipMemoryCache(skip);
    }

    @NonNull
    @CheckResult
    public static GlideOptions encodeFormatOf(@NonNull Bitmap.CompressFormat format) {
        return new GlideOptions().encodeFormat(format);
    }

    @NonNull
    @CheckResult
    public static GlideOptions encodeQualityOf(@IntRange int quality) {
        return new GlideOptions().encodeQuality(quality);
    }

    @NonNull
    @CheckResult
    public static GlideOptions frameOf(@IntRange long frameTimeMicros) {
        return new GlideOptions().frame(frameTimeMicros);
    }

    @NonNull
    @CheckResult
    public static GlideOptions timeoutOf(@IntRange int timeout) {
        return new GlideOptions().timeout(timeout);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideOptions apply(@NonNull final BaseRequestOptions<?> other) {
        return (GlideOptions) super.apply(other);
    }

    @NonNull
    @Override
    public GlideOptions autoClone() {
        return (GlideOptions) super.autoClone();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideOptions centerCrop() {
        return (GlideOptions) super.centerCrop();
    }

    @NonNull
    @CheckResult
    public GlideOptions centerInside() {
        // true marks the transformation as required, so it may not be skipped for a resource it
        // can't transform. CENTER_INSIDE also sets the downsampling that matches the
        // transformation.
        return (GlideOptions) scaleOnlyTransform(DownsampleStrategy.CENTER_INSIDE, new CenterInside(), true);
    }

    @NonNull
    @CheckResult
    public GlideOptions circleCrop() {
        // Pairs CircleCrop with CENTER_INSIDE downsampling, so the decoded bitmap is not shrunk
        // below what the circle crop needs.
        return (GlideOptions) transform(DownsampleStrategy.CENTER_INSIDE, new CircleCrop());
    }

    @Override
    @CheckResult
    public GlideOptions clone() {
        return (GlideOptions) super.clone();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideOptions decode(@NonNull final Class<?> clazz) {
        return (GlideOptions) super.decode(clazz);
    }

    @NonNull
    @CheckResult
    public GlideOptions disallowHardwareConfig() {
        // Goes through the raw BaseRequestOptions set() because no typed parent method covers this
        // option. The same applies to dontAnimate, encodeQuality, frame and timeout.
        return (GlideOptions) ((BaseRequestOptions) this).set(Downsampler.ALLOW_HARDWARE_CONFIG, Boolean.FALSE);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideOptions diskCacheStrategy(@NonNull final DiskCacheStrategy strategy) {
        return (GlideOptions) super.diskCacheStrategy(strategy);
    }

    @NonNull
    @CheckResult
    public GlideOptions dontAnimate() {
        // This is the GIF decoding option, so it stops GIF animation rather than transition
        // animations.
        return (GlideOptions) ((BaseRequestOptions) this).set(GifOptions.DISABLE_ANIMATION, Boolean.TRUE);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideOptions dontTransform() {
        return (GlideOptions) super.dontTransform();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideOptions downsample(@NonNull final DownsampleStrategy strategy) {
        return (GlideOptions) super.downsample(strategy);
    }

    @NonNull
    @CheckResult
    public GlideOptions encodeFormat(@NonNull final Bitmap.CompressFormat format) {
        Option compressionFormat = BitmapEncoder.COMPRESSION_FORMAT;
        // Rejects null here, before the value is stored in the option map.
        Preconditions.checkNotNull(format, "Argument must not be null");
        return (GlideOptions) ((BaseRequestOptions) this).set(compressionFormat, format);
    }

    @NonNull
    @CheckResult
    public GlideOptions encodeQuality(@IntRange final int quality) {
        // Bitmap.compress only accepts quality values from 0 to 100.
        return (GlideOptions) ((BaseRequestOptions) this).set(BitmapEncoder.COMPRESSION_QUALITY, quality);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideOptions error(@Nullable final Drawable drawable) {
        return (GlideOptions) super.error(drawable);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideOptions error(@DrawableRes final int resourceId) {
        return (GlideOptions) super.error(resourceId);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideOptions fallback(@Nullable final Drawable drawable) {
        return (GlideOptions) super.fallback(drawable);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideOptions fallback(@DrawableRes final int resourceId) {
        return (GlideOptions) super.fallback(resourceId);
    }

    @NonNull
    @CheckResult
    public GlideOptions fitCenter() {
        // Required, like centerInside(): a resource it can't transform is not allowed to silently
        // skip it.
        return (GlideOptions) scaleOnlyTransform(DownsampleStrategy.FIT_CENTER, new FitCenter(), true);
    }

    @NonNull
    @CheckResult
    public GlideOptions frame(@IntRange final long frameTimeMicros) {
        // Time in microseconds of the video frame to decode. For example, 2000000 picks the frame
        // at 2 seconds.
        return (GlideOptions) ((BaseRequestOptions) this).set(VideoDecoder.TARGET_FRAME, frameTimeMicros);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideOptions format(@NonNull final DecodeFormat format) {
        return (GlideOptions) super.format(format);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideOptions onlyRetrieveFromCache(final boolean flag) {
        return (GlideOptions) super.onlyRetrieveFromCache(flag);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideOptions optionalCenterCrop() {
        return (GlideOptions) super.optionalCenterCrop();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideOptions optionalCenterInside() {
        return (GlideOptions) super.optionalCenterInside();
    }

    @NonNull
    @CheckResult
    public GlideOptions optionalCircleCrop() {
        // The optional variant: if the resource type can't be transformed, the transformation is
        // skipped and the load does not fail.
        return (GlideOptions) optionalTransform(DownsampleStrategy.c, new CircleCrop());
    }

    @NonNull
    @Override
    @CheckResult
    public GlideOptions optionalFitCenter() {
        return (GlideOptions) super.optionalFitCenter();
    }

    @NonNull
    @CheckResult
    public GlideOptions optionalTransform(@NonNull final Transformation<Bitmap> transformation) {
        // false means optional. See transform(Transformation) for the required form.
        return (GlideOptions) transform(transformation, false);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideOptions override(final int width, final int height) {
        return (GlideOptions) super.override(width, height);
    }

    @NonNull
    @CheckResult
    public BaseRequestOptions override(final int size) {
        // Returns the base type, but it is the same object that overrideSize() returns.
        return overrideSize(size);
    }

    // Uses the same value for width and height.
    @NonNull
    @CheckResult
    public GlideOptions overrideSize(final int size) {
        // For example, overrideSize(200) requests 200 x 200.
        return (GlideOptions) ((BaseRequestOptions) this).override(size, size);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideOptions placeholder(@Nullable final Drawable drawable) {
        return (GlideOptions) super.placeholder(drawable);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideOptions placeholder(@DrawableRes final int resourceId) {
        return (GlideOptions) super.placeholder(resourceId);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideOptions priority(@NonNull final Priority priority) {
        return (GlideOptions) super.priority(priority);
    }

    @NonNull
    @Override
    @CheckResult
    public <Y> GlideOptions set(@NonNull final Option<Y> option, @NonNull final Y value) {
        return (GlideOptions) super.set(option, value);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideOptions signature(@NonNull final Key signature) {
        return (GlideOptions) super.signature(signature);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideOptions sizeMultiplier(@FloatRange final float sizeMultiplier) {
        return (GlideOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideOptions skipMemoryCache(final boolean skipMemoryCache) {
        return (GlideOptions) super.skipMemoryCache(skipMemoryCache);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideOptions theme(@Nullable final Resources.Theme theme) {
        return (GlideOptions) super.theme(theme);
    }

    @NonNull
    @CheckResult
    public GlideOptions timeout(@IntRange final int timeout) {
        // Read by HttpGlideUrlLoader as the HTTP timeout in milliseconds.
        return (GlideOptions) ((BaseRequestOptions) this).set(HttpGlideUrlLoader.TIMEOUT, timeout);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @SafeVarargs
    @CheckResult
    public final GlideOptions transform(@NonNull final Transformation<Bitmap>... transformations) {
        // Two or more transformations are combined into one MultiTransformation that is required.
        // Exactly one goes through the single-transformation path. None leaves the options
        // unchanged, but selfOrThrowIfLocked() throws if this instance is locked.
        return (GlideOptions) (transformations.length > 1 ? transform(new MultiTransformation(transformations), true)
                : transformations.length == 1 ? ((BaseRequestOptions) this).transform(transformations[0])
                : selfOrThrowIfLocked());
    }

    @NonNull
    @Override
    @CheckResult
    public GlideOptions transform(@NonNull final Transformation<Bitmap> transformation) {
        return (GlideOptions) transform(transformation, true);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @SafeVarargs
    @CheckResult
    @Deprecated
    public final GlideOptions transforms(@NonNull final Transformation<Bitmap>... transformations) {
        // Unlike transform(...), this always wraps the transformations in a MultiTransformation,
        // even when there is only one.
        return (GlideOptions) transform(new MultiTransformation(transformations), true);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideOptions useAnimationPool(final boolean useAnimationPool) {
        return (GlideOptions) super.useAnimationPool(useAnimationPool);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideOptions useUnlimitedSourceGeneratorsPool(final boolean flag) {
        return (GlideOptions) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    @NonNull
    @Override
    public GlideOptions lock() {
        // The parent returns its own type, so returning this keeps a locked GlideOptions chainable
        // without a cast.
        super.lock();
        return this;
    }

    @NonNull
    @CheckResult
    public BaseRequestOptions optionalTransform(@NonNull final Class resourceClass, @NonNull final Transformation transformation) {
        return optionalTransformOfType(resourceClass, transformation);
    }

    @NonNull
    @CheckResult
    public BaseRequestOptions optionalTransformBase(@NonNull final Transformation transformation) {
        return optionalTransform(transformation);
    }

    @NonNull
    @CheckResult
    public <Y> GlideOptions optionalTransformOfType(@NonNull final Class<Y> resourceClass, @NonNull final Transformation<Y> transformation) {
        // false makes the transformation optional for resourceClass. transformOfType passes true
        // instead.
        return (GlideOptions) transform(resourceClass, transformation, false);
    }

    @NonNull
    @CheckResult
    public BaseRequestOptions disallowHardwareConfigBase() {
        // The *Base methods return the same objects as their typed counterparts, just declared as
        // BaseRequestOptions for callers that use the base type.
        return disallowHardwareConfig();
    }

    @NonNull
    @CheckResult
    public BaseRequestOptions dontAnimateBase() {
        return dontAnimate();
    }

    @NonNull
    @CheckResult
    public BaseRequestOptions encodeQualityBase(@IntRange final int quality) {
        return encodeQuality(quality);
    }

    @NonNull
    @CheckResult
    public BaseRequestOptions frameBase(@IntRange final long frameTimeMicros) {
        return frame(frameTimeMicros);
    }

    @NonNull
    @CheckResult
    public BaseRequestOptions timeoutBase(@IntRange final int timeout) {
        return timeout(timeout);
    }

    @NonNull
    @CheckResult
    @Deprecated
    public BaseRequestOptions transformsBase(@NonNull final Transformation[] transformations) {
        // Passes the array on to the deprecated transforms(...), so even one element is wrapped in
        // a MultiTransformation.
        return transforms(transformations);
    }

    @NonNull
    @CheckResult
    public BaseRequestOptions circleCropBase() {
        return circleCrop();
    }

    @NonNull
    @CheckResult
    public BaseRequestOptions encodeFormatBase(@NonNull final Bitmap.CompressFormat format) {
        return encodeFormat(format);
    }

    @NonNull
    @CheckResult
    public BaseRequestOptions optionalCircleCropBase() {
        return optionalCircleCrop();
    }

    @NonNull
    @CheckResult
    public BaseRequestOptions centerInsideBase() {
        return centerInside();
    }

    @NonNull
    @CheckResult
    public BaseRequestOptions fitCenterBase() {
        return fitCenter();
    }

    @NonNull
    @CheckResult
    public BaseRequestOptions transform(@NonNull final Class resourceClass, @NonNull final Transformation transformation) {
        return transformOfType(resourceClass, transformation);
    }

    @NonNull
    @CheckResult
    public BaseRequestOptions transformBase(@NonNull final Transformation[] transformations) {
        // Passes the array to the varargs transform(...), so the zero, one and many cases above
        // apply here too.
        return transform(transformations);
    }

    @NonNull
    @CheckResult
    public <Y> GlideOptions transformOfType(@NonNull final Class<Y> resourceClass, @NonNull final Transformation<Y> transformation) {
        // true makes the transformation required for resourceClass, so a resource it can't
        // transform is not allowed to skip it.
        return (GlideOptions) transform(resourceClass, transformation, true);
    }
}
