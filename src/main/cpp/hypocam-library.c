/*
 * hypocam-library: the native methods of com.pellevan.inmage.MainActivity.
 * Pictures are read and written through android.graphics (BitmapFactory, Bitmap.compress); the pixel work
 * (rotation, straighten, crop, lookup table, adjustments, vignette, grain) is done here with the formulas of
 * the GPU filters in com.pellevan.inmage.gpu, so that a saved photo looks as the edit page shows it.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>

typedef struct {
    int w, h;
    jint *px;   /* ARGB, row after row */
} Image;

static Image org;   /* the original kept by invokeSetBitmap */

static Image new_image(int w, int h) {
    Image img = {w, h, malloc(sizeof(jint) * w * h)};
    return img;
}

static void recycle(JNIEnv *env, jobject bmp) {
    (*env)->CallVoidMethod(env, bmp, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, bmp), "recycle", "()V"));
}

static Image get_image(JNIEnv *env, jobject bmp) {
    jclass cls = (*env)->GetObjectClass(env, bmp);
    int w = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, cls, "getWidth", "()I"));
    int h = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, cls, "getHeight", "()I"));
    Image img = new_image(w, h);
    jintArray arr = (*env)->NewIntArray(env, w * h);
    (*env)->CallVoidMethod(env, bmp, (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V"), arr, 0, w, 0, 0, w, h);
    (*env)->GetIntArrayRegion(env, arr, 0, w * h, img.px);
    (*env)->DeleteLocalRef(env, arr);
    return img;
}

static jobject new_bitmap(JNIEnv *env, const Image *img) {
    jclass cls = (*env)->FindClass(env, "android/graphics/Bitmap");
    jclass config = (*env)->FindClass(env, "android/graphics/Bitmap$Config");
    jobject argb = (*env)->GetStaticObjectField(env, config,
            (*env)->GetStaticFieldID(env, config, "ARGB_8888", "Landroid/graphics/Bitmap$Config;"));
    jobject bmp = (*env)->CallStaticObjectMethod(env, cls, (*env)->GetStaticMethodID(env, cls, "createBitmap",
            "(IILandroid/graphics/Bitmap$Config;)Landroid/graphics/Bitmap;"), img->w, img->h, argb);
    jintArray arr = (*env)->NewIntArray(env, img->w * img->h);
    (*env)->SetIntArrayRegion(env, arr, 0, img->w * img->h, img->px);
    (*env)->CallVoidMethod(env, bmp, (*env)->GetMethodID(env, cls, "setPixels", "([IIIIIII)V"),
            arr, 0, img->w, 0, 0, img->w, img->h);
    (*env)->DeleteLocalRef(env, arr);
    return bmp;
}

static jobject decode(JNIEnv *env, jstring path, jobject options) {
    jclass cls = (*env)->FindClass(env, "android/graphics/BitmapFactory");
    return (*env)->CallStaticObjectMethod(env, cls, (*env)->GetStaticMethodID(env, cls, "decodeFile",
            "(Ljava/lang/String;Landroid/graphics/BitmapFactory$Options;)Landroid/graphics/Bitmap;"), path, options);
}

/* 0 when the JPEG is written */
static int write_jpeg(JNIEnv *env, const Image *img, jstring path, int quality) {
    jclass fos = (*env)->FindClass(env, "java/io/FileOutputStream");
    jobject out = (*env)->NewObject(env, fos, (*env)->GetMethodID(env, fos, "<init>", "(Ljava/lang/String;)V"), path);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return -1;
    }
    jclass format = (*env)->FindClass(env, "android/graphics/Bitmap$CompressFormat");
    jobject jpeg = (*env)->GetStaticObjectField(env, format,
            (*env)->GetStaticFieldID(env, format, "JPEG", "Landroid/graphics/Bitmap$CompressFormat;"));
    jobject bmp = new_bitmap(env, img);
    jboolean ok = (*env)->CallBooleanMethod(env, bmp, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, bmp),
            "compress", "(Landroid/graphics/Bitmap$CompressFormat;ILjava/io/OutputStream;)Z"), jpeg, quality, out);
    (*env)->CallVoidMethod(env, out, (*env)->GetMethodID(env, fos, "close", "()V"));
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        ok = JNI_FALSE;
    }
    recycle(env, bmp);
    return ok ? 0 : -1;
}

static int clampi(int v, int lo, int hi) {
    return v < lo ? lo : (v > hi ? hi : v);
}

static float clampf(float v) {
    return v < 0.0f ? 0.0f : (v > 1.0f ? 1.0f : v);
}

static jint pack(const float *rgb) {   /* rgb in 0..1 */
    return (jint) (0xff000000u | (unsigned) lroundf(clampf(rgb[0]) * 255.0f) << 16
            | (unsigned) lroundf(clampf(rgb[1]) * 255.0f) << 8 | (unsigned) lroundf(clampf(rgb[2]) * 255.0f));
}

/* bilinear sample at (x, y) in pixel units (pixel i covers i .. i + 1), edges clamped; rgb in 0..1 */
static void sample(const Image *img, float x, float y, float *rgb) {
    x -= 0.5f;
    y -= 0.5f;
    int x0 = (int) floorf(x), y0 = (int) floorf(y);
    float fx = x - x0, fy = y - y0;
    int xa = clampi(x0, 0, img->w - 1), xb = clampi(x0 + 1, 0, img->w - 1);
    int ya = clampi(y0, 0, img->h - 1), yb = clampi(y0 + 1, 0, img->h - 1);
    jint p00 = img->px[ya * img->w + xa], p01 = img->px[ya * img->w + xb];
    jint p10 = img->px[yb * img->w + xa], p11 = img->px[yb * img->w + xb];
    for (int c = 0, shift = 16; c < 3; c++, shift -= 8) {
        float top = ((p00 >> shift) & 255) * (1.0f - fx) + ((p01 >> shift) & 255) * fx;
        float bottom = ((p10 >> shift) & 255) * (1.0f - fx) + ((p11 >> shift) & 255) * fx;
        rgb[c] = (top * (1.0f - fy) + bottom * fy) / 255.0f;
    }
}

static Image scale(const Image *src, int w, int h) {
    Image dst = new_image(w, h);
    float rgb[3];
    for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++) {
            sample(src, (x + 0.5f) * src->w / w, (y + 0.5f) * src->h / h, rgb);
            dst.px[y * w + x] = pack(rgb);
        }
    return dst;
}

/* clockwise, as ImageTools.rotateImage */
static Image rotate(const Image *src, int degrees) {
    Image dst = degrees == 180 ? new_image(src->w, src->h) : new_image(src->h, src->w);
    for (int y = 0; y < dst.h; y++)
        for (int x = 0; x < dst.w; x++) {
            int sx = degrees == 90 ? y : (degrees == 180 ? src->w - 1 - x : src->w - 1 - y);
            int sy = degrees == 90 ? src->h - 1 - x : (degrees == 180 ? src->h - 1 - y : x);
            dst.px[y * dst.w + x] = src->px[sy * src->w + sx];
        }
    return dst;
}

/* EditFragment.straightenImage: rotate by angle about the centre, zoomed so that the picture still covers it */
static Image straighten(const Image *src, float angle) {
    float ws = src->w, hs = src->h;
    if (ws > hs) {
        ws = src->h;
        hs = src->w;
    }
    float diagonal = atanf(hs / ws);
    float re = ws / 2 / (float) cos(diagonal - fabs(angle * M_PI / 180.0));
    float ratio = sqrtf(ws / 2 * ws / 2 + hs / 2 * hs / 2);
    float k = ratio / re;
    float cx = src->w / 2, cy = src->h / 2;
    float co = cosf(angle * (float) M_PI / 180.0f), si = sinf(angle * (float) M_PI / 180.0f);
    float white[3] = {1.0f, 1.0f, 1.0f}, rgb[3];
    Image dst = new_image(src->w, src->h);
    for (int y = 0; y < dst.h; y++)
        for (int x = 0; x < dst.w; x++) {
            float px = (x + 0.5f - cx) / k, py = (y + 0.5f - cy) / k;
            float sx = px * co + py * si + cx, sy = -px * si + py * co + cy;
            if (sx < 0 || sy < 0 || sx > src->w || sy > src->h)
                dst.px[y * dst.w + x] = pack(white);
            else {
                sample(src, sx, sy, rgb);
                dst.px[y * dst.w + x] = pack(rgb);
            }
        }
    return dst;
}

/* ImageTools.cropImage: normalized rect, at least one pixel */
static Image crop(const Image *src, float left, float top, float right, float bottom) {
    int x0 = clampi((int) floorf(left * src->w + 0.5f), 0, src->w - 1);
    int y0 = clampi((int) floorf(top * src->h + 0.5f), 0, src->h - 1);
    int w = clampi((int) floorf(right * src->w + 0.5f) - x0, 1, src->w - x0);
    int h = clampi((int) floorf(bottom * src->h + 0.5f) - y0, 1, src->h - y0);
    Image dst = new_image(w, h);
    for (int y = 0; y < dst.h; y++)
        for (int x = 0; x < dst.w; x++)
            dst.px[y * dst.w + x] = src->px[(y + y0) * src->w + x + x0];
    return dst;
}

static void replace(Image *img, Image next) {
    free(img->px);
    *img = next;
}

/* GPUImageLookupFilter: 8x8 squares of the table, blue picks the square, red/green the place in it */
static void lookup(const Image *lut, float intensity, float *c) {
    float blue = c[2] * 63.0f, a[3], b[3];
    int q1 = (int) floorf(blue), q2 = (int) ceilf(blue);
    sample(lut, ((q1 % 8) * 0.125f + 0.5f / 512.0f + (0.125f - 1.0f / 512.0f) * c[0]) * lut->w,
            ((q1 / 8) * 0.125f + 0.5f / 512.0f + (0.125f - 1.0f / 512.0f) * c[1]) * lut->h, a);
    sample(lut, ((q2 % 8) * 0.125f + 0.5f / 512.0f + (0.125f - 1.0f / 512.0f) * c[0]) * lut->w,
            ((q2 / 8) * 0.125f + 0.5f / 512.0f + (0.125f - 1.0f / 512.0f) * c[1]) * lut->h, b);
    for (int i = 0; i < 3; i++) {
        float v = a[i] + (b[i] - a[i]) * (blue - floorf(blue));
        c[i] = clampf(c[i] + (v - c[i]) * intensity);
    }
}

/* MyGPUAdjustFilter; e = 2^exposure, f is the fade share (0 .. 0.25) */
static void adjust(float contrast, float e, float highlights, float shadows, float f, float tone, float *c) {
    for (int i = 0; i < 3; i++)
        c[i] = (c[i] * e - 0.5f) * contrast + 0.5f;
    float l = 0.299f * c[0] + 0.587f * c[1] + 0.114f * c[2];
    float m = 1.0f + shadows * (1.0f - l) * (1.0f - l) - 0.5f * highlights * l * l;
    for (int i = 0; i < 3; i++)
        c[i] = f + c[i] * m * (1.0f - f);
    c[0] += 0.1f * tone;
    c[2] -= 0.1f * tone;
    for (int i = 0; i < 3; i++)
        c[i] = clampf(c[i]);
}

/* MyGPUVignetteFilter: centre (0.5, 0.5), black, start 0.3, end 0.75 */
static void vignette(float u, float v, float intensity, float *c) {
    float d = sqrtf((u - 0.5f) * (u - 0.5f) + (v - 0.5f) * (v - 0.5f));
    float t = clampf((d - 0.3f) / (0.75f - 0.3f));
    float p = t * t * (3.0f - 2.0f * t) * intensity;
    for (int i = 0; i < 3; i++)
        c[i] = clampf(c[i] * (1.0f - p));
}

/* MyGPUBlendFilter: overlay of the grain texture, stretched over the picture, at an opacity */
static void grain(const Image *tex, float u, float v, float opacity, float *c) {
    jint p = tex->px[clampi((int) (v * tex->h), 0, tex->h - 1) * tex->w + clampi((int) (u * tex->w), 0, tex->w - 1)];
    float k = opacity * ((p >> 24) & 255) / 255.0f;
    for (int i = 0, shift = 16; i < 3; i++, shift -= 8) {
        float g = ((p >> shift) & 255) / 255.0f;
        float o = c[i] < 0.5f ? 2.0f * c[i] * g : 1.0f - 2.0f * (1.0f - c[i]) * (1.0f - g);
        c[i] = clampf(c[i] + (o - c[i]) * k);
    }
}

JNIEXPORT jint JNICALL Java_com_pellevan_inmage_MainActivity_invokeInit(JNIEnv *env, jclass cls) {
    free(org.px);
    org.px = NULL;
    return 0;
}

JNIEXPORT jobject JNICALL Java_com_pellevan_inmage_MainActivity_invokeLoad(JNIEnv *env, jclass cls,
        jstring path, jint width, jint height) {
    jclass options_class = (*env)->FindClass(env, "android/graphics/BitmapFactory$Options");
    jobject options = (*env)->NewObject(env, options_class, (*env)->GetMethodID(env, options_class, "<init>", "()V"));
    jfieldID bounds = (*env)->GetFieldID(env, options_class, "inJustDecodeBounds", "Z");
    (*env)->SetBooleanField(env, options, bounds, JNI_TRUE);
    decode(env, path, options);
    int w = (*env)->GetIntField(env, options, (*env)->GetFieldID(env, options_class, "outWidth", "I"));
    int h = (*env)->GetIntField(env, options, (*env)->GetFieldID(env, options_class, "outHeight", "I"));
    if (w <= 0 || h <= 0)
        return NULL;
    float k = fminf(1.0f, fminf((float) width / w, (float) height / h));
    int tw = (int) fmaxf(1.0f, roundf(w * k)), th = (int) fmaxf(1.0f, roundf(h * k));
    int sample_size = 1;
    while (w / (2 * sample_size) >= tw && h / (2 * sample_size) >= th)
        sample_size *= 2;
    (*env)->SetBooleanField(env, options, bounds, JNI_FALSE);
    (*env)->SetIntField(env, options, (*env)->GetFieldID(env, options_class, "inSampleSize", "I"), sample_size);
    jobject bmp = decode(env, path, options);
    if (bmp == NULL)
        return NULL;
    Image img = get_image(env, bmp);
    recycle(env, bmp);
    if (img.w != tw || img.h != th)
        replace(&img, scale(&img, tw, th));
    bmp = new_bitmap(env, &img);
    free(img.px);
    return bmp;
}

JNIEXPORT jint JNICALL Java_com_pellevan_inmage_MainActivity_invokeSetBitmap(JNIEnv *env, jclass cls, jobject bmp) {
    free(org.px);
    org = get_image(env, bmp);
    return 0;
}

JNIEXPORT jobject JNICALL Java_com_pellevan_inmage_MainActivity_invokeGetOrgBitmap(JNIEnv *env, jclass cls) {
    return org.px == NULL ? NULL : new_bitmap(env, &org);
}

/*
 * Arguments as the callers (album and camera SavingTask) pass them: input, output, JPEG quality, crop rect
 * (normalized to the original, all 0 = none), base rotation, straighten angle, (unused), (unused), contrast,
 * exposure, filter index, filter intensity, lookup table, vignette, fade, highlights, shadows, tone,
 * grain intensity, grain texture. Returns 0 when the output is written.
 */
JNIEXPORT jint JNICALL Java_com_pellevan_inmage_MainActivity_invokeEffect(JNIEnv *env, jclass cls,
        jstring input, jstring output, jint quality, jfloat left, jfloat top, jfloat right, jfloat bottom,
        jint rotation, jfloat straighten_angle, jint unused1, jfloat unused2, jfloat contrast, jfloat exposure,
        jint filter_index, jfloat filter_intensity, jobject lut_bitmap, jfloat vignette_intensity, jfloat fade,
        jfloat highlights, jfloat shadows, jfloat tone, jfloat grain_intensity, jobject grain_bitmap) {
    jobject bmp = decode(env, input, NULL);
    if (bmp == NULL)
        return -1;
    Image img = get_image(env, bmp);
    recycle(env, bmp);

    /* EditFragment.getCroppedBitmap */
    if (rotation == 90 || rotation == 180 || rotation == 270)
        replace(&img, rotate(&img, rotation));
    if (!(straighten_angle >= -0.01 && straighten_angle <= 0.01))
        replace(&img, straighten(&img, straighten_angle));
    if (left != 0.0f || top != 0.0f || right != 0.0f || bottom != 0.0f) {
        if (rotation == 90)
            replace(&img, crop(&img, 1.0f - bottom, left, 1.0f - top, right));
        else if (rotation == 180)
            replace(&img, crop(&img, 1.0f - right, 1.0f - bottom, 1.0f - left, 1.0f - top));
        else if (rotation == 270)
            replace(&img, crop(&img, top, 1.0f - right, bottom, 1.0f - left));
        else
            replace(&img, crop(&img, left, top, right, bottom));
    }

    Image lut = {0, 0, NULL}, tex = {0, 0, NULL};
    if (filter_index > 0 && lut_bitmap != NULL)
        lut = get_image(env, lut_bitmap);
    if (grain_bitmap != NULL)
        tex = get_image(env, grain_bitmap);
    /* the album SavingTask passes fade / 10 * 0.7; the edit panel's fade (0 .. 10) gives f = fade * 0.025 */
    float f = fade / 0.07f * 0.025f, e = powf(2.0f, exposure);
    float c[3];
    for (int y = 0; y < img.h; y++)
        for (int x = 0; x < img.w; x++) {
            jint p = img.px[y * img.w + x];
            float u = (x + 0.5f) / img.w, v = (y + 0.5f) / img.h;
            c[0] = ((p >> 16) & 255) / 255.0f;
            c[1] = ((p >> 8) & 255) / 255.0f;
            c[2] = (p & 255) / 255.0f;
            if (lut.px != NULL)
                lookup(&lut, filter_intensity, c);
            adjust(contrast, e, highlights, shadows, f, tone, c);
            vignette(u, v, vignette_intensity, c);
            if (tex.px != NULL)
                grain(&tex, u, v, grain_intensity, c);
            img.px[y * img.w + x] = pack(c);
        }
    free(lut.px);
    free(tex.px);

    int ret = write_jpeg(env, &img, output, quality);
    free(img.px);
    return ret;
}
