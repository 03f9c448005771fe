/*
 * Stand-in for the game's native library (libepicwarsaga.so), which can't be had here.
 * Each SagaRoot native method that Java calls prints its name and arguments through Java's
 * System.out, byte arrays as text, and answers a plain value: init and onDownloadProgress true,
 * isAmazonBuild the Java system property epicwarsaga.amazon (false unless "true").
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct { char *data; size_t len, cap; } Line;

static void put(Line *l, const char *s, size_t n)
{
    if (l->len + n > l->cap) {
        l->cap = (l->len + n) * 2;
        l->data = realloc(l->data, l->cap);
    }
    memcpy(l->data + l->len, s, n);
    l->len += n;
}

/* Prints "name(arg, ...)"; types has one letter an argument: s String, a byte[], i int, b boolean, f float. */
static void say(JNIEnv *env, const char *name, const char *types, ...)
{
    Line l = {0};
    char num[32];
    va_list ap;

    put(&l, name, strlen(name));
    put(&l, "(", 1);
    va_start(ap, types);
    for (const char *t = types; *t; ++t) {
        if (t != types)
            put(&l, ", ", 2);
        if (*t == 'i') {
            put(&l, num, snprintf(num, sizeof num, "%d", va_arg(ap, int)));
        } else if (*t == 'b') {
            const char *v = va_arg(ap, int) ? "true" : "false";
            put(&l, v, strlen(v));
        } else if (*t == 'f') {
            put(&l, num, snprintf(num, sizeof num, "%g", va_arg(ap, double)));
        } else if (*t == 's') {
            jstring s = va_arg(ap, jstring);
            const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : "null";
            put(&l, c, strlen(c));
            if (s)
                (*env)->ReleaseStringUTFChars(env, s, c);
        } else {
            jbyteArray a = va_arg(ap, jbyteArray);
            jbyte *b = a ? (*env)->GetByteArrayElements(env, a, NULL) : NULL;
            if (b) {
                put(&l, (const char *)b, (*env)->GetArrayLength(env, a));
                (*env)->ReleaseByteArrayElements(env, a, b, JNI_ABORT);
            } else {
                put(&l, "null", 4);
            }
        }
    }
    va_end(ap);
    put(&l, ")", 1);

    jbyteArray bytes = (*env)->NewByteArray(env, l.len);
    (*env)->SetByteArrayRegion(env, bytes, 0, l.len, (const jbyte *)l.data);
    free(l.data);
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jobject text = (*env)->NewObject(env, string, (*env)->GetMethodID(env, string, "<init>", "([B)V"), bytes);
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, system,
        (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    (*env)->CallVoidMethod(env, out,
        (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V"), text);
}

#define SAGA(ret, name) JNIEXPORT ret JNICALL Java_com_torlera_epicwarsaga_SagaRoot_##name

SAGA(jboolean, init)(JNIEnv *e, jclass c, jstring language, jstring docsDir, jstring cacheDir, jstring deviceId,
                     jstring openUDID, jfloat displayScaleFactor)
{
    say(e, "init", "sssssf", language, docsDir, cacheDir, deviceId, openUDID, (double)displayScaleFactor);
    return JNI_TRUE;
}

SAGA(void, onShowSplash)(JNIEnv *e, jclass c) { say(e, "onShowSplash", ""); }

SAGA(jboolean, onDownloadProgress)(JNIEnv *e, jclass c, jstring url, jint address, jint received, jint total)
{
    say(e, "onDownloadProgress", "siii", url, address, received, total);
    return JNI_TRUE;
}

SAGA(void, onDownloadComplete)(JNIEnv *e, jclass c, jstring url, jint address, jbyteArray data, jint received)
{
    say(e, "onDownloadComplete", "siai", url, address, data, received);
}

SAGA(void, onRequestDataSizeComplete)(JNIEnv *e, jclass c, jstring url, jint address, jint totalSize)
{
    say(e, "onRequestDataSizeComplete", "sii", url, address, totalSize);
}

SAGA(void, onSendComplete)(JNIEnv *e, jclass c, jbyteArray data, jint address, jint status)
{
    say(e, "onSendComplete", "aii", data, address, status);
}

SAGA(void, onFacebookResult)(JNIEnv *e, jclass c, jint action, jboolean result, jint address, jbyteArray data,
                             jint dataSize)
{
    say(e, "onFacebookResult", "ibiai", action, result, address, data, dataSize);
}

SAGA(void, onGSRequestResult)(JNIEnv *e, jclass c, jstring url, jint code, jint address, jbyteArray data,
                              jint dataSize)
{
    say(e, "onGSRequestResult", "siiai", url, code, address, data, dataSize);
}

SAGA(void, onBuyFinish)(JNIEnv *e, jclass c, jstring productId, jint address, jint result)
{
    say(e, "onBuyFinish", "sii", productId, address, result);
}

SAGA(jboolean, isAmazonBuild)(JNIEnv *e, jclass c)
{
    jclass boolean = (*e)->FindClass(e, "java/lang/Boolean");
    jboolean amazon = (*e)->CallStaticBooleanMethod(e, boolean,
        (*e)->GetStaticMethodID(e, boolean, "getBoolean", "(Ljava/lang/String;)Z"),
        (*e)->NewStringUTF(e, "epicwarsaga.amazon"));
    say(e, "isAmazonBuild", "");
    return amazon;
}

SAGA(void, onRestorePurchasesFinish)(JNIEnv *e, jclass c, jint address, jboolean result)
{
    say(e, "onRestorePurchasesFinish", "ib", address, result);
}

SAGA(void, onAdPrepared)(JNIEnv *e, jclass c, jint provider, jint status, jint address)
{
    say(e, "onAdPrepared", "iii", provider, status, address);
}

SAGA(void, onAdReward)(JNIEnv *e, jclass c, jint service, jint amount, jint address)
{
    say(e, "onAdReward", "iii", service, amount, address);
}

SAGA(void, tequilaClearItems)(JNIEnv *e, jclass c) { say(e, "tequilaClearItems", ""); }

SAGA(void, tequilaAddItem)(JNIEnv *e, jclass c, jstring itemId, jstring quantity, jstring tariff, jstring currency)
{
    say(e, "tequilaAddItem", "ssss", itemId, quantity, tariff, currency);
}

SAGA(void, onTequilaBuyFinish)(JNIEnv *e, jclass c, jint status, jstring itemId, jstring quantity)
{
    say(e, "onTequilaBuyFinish", "iss", status, itemId, quantity);
}
