/*
 * Stand-in for the native library "identifyapp" that app.license.NativeIdentify loads; the real
 * one is not served. It does the encoding and digests for real (through the JDK's Base64 and
 * MessageDigest), but holds no key: every check it offers refuses (verify 1, licence decoding and
 * storing fail), and b() gives the last call's status (0 done, 1 refused).
 * Built by gcc into the library path (see pom.xml).
 */
#include <jni.h>
#include <string.h>
#include <unistd.h>

static int status = 0;

static jobject call_static(JNIEnv *env, const char *cls, const char *name, const char *sig, jobject arg) {
    jclass c = (*env)->FindClass(env, cls);
    jmethodID m = (*env)->GetStaticMethodID(env, c, name, sig);
    return arg ? (*env)->CallStaticObjectMethod(env, c, m, arg) : (*env)->CallStaticObjectMethod(env, c, m);
}

static jobject call(JNIEnv *env, jobject obj, const char *name, const char *sig, jobject arg) {
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obj), name, sig);
    return (*env)->CallObjectMethod(env, obj, m, arg);
}

/* Clears a pending Java exception; the call then counts as failed. */
static jobject checked(JNIEnv *env, jobject result) {
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        status = 1;
        return NULL;
    }
    status = 0;
    return result;
}

static jstring encode(JNIEnv *env, jbyteArray data) {
    if (data == NULL) {
        status = 1;
        return NULL;
    }
    jobject encoder = call_static(env, "java/util/Base64", "getEncoder", "()Ljava/util/Base64$Encoder;", NULL);
    return checked(env, call(env, encoder, "encodeToString", "([B)Ljava/lang/String;", data));
}

static jbyteArray decode(JNIEnv *env, jstring text) {
    if (text == NULL) {
        status = 1;
        return NULL;
    }
    jobject decoder = call_static(env, "java/util/Base64", "getDecoder", "()Ljava/util/Base64$Decoder;", NULL);
    return checked(env, call(env, decoder, "decode", "(Ljava/lang/String;)[B", text));
}

/* Base64 of the MD5 digest of the parts joined by '&'. */
static jstring digest(JNIEnv *env, jstring *parts, int count) {
    jstring joined = (*env)->NewStringUTF(env, "");
    for (int i = 0; i < count; i++) {
        if (i > 0) {
            joined = call(env, joined, "concat", "(Ljava/lang/String;)Ljava/lang/String;", (*env)->NewStringUTF(env, "&"));
        }
        if (parts[i] != NULL) {
            joined = call(env, joined, "concat", "(Ljava/lang/String;)Ljava/lang/String;", parts[i]);
        }
    }
    jobject md = call_static(env, "java/security/MessageDigest", "getInstance",
            "(Ljava/lang/String;)Ljava/security/MessageDigest;", (*env)->NewStringUTF(env, "MD5"));
    jobject bytes = call(env, joined, "getBytes", "()[B", NULL);
    return encode(env, checked(env, call(env, md, "digest", "([B)[B", bytes)));
}

/* Verifies a response against its signature: refused, there is no key. */
JNIEXPORT jint JNICALL Java_app_license_NativeIdentify_a___3B_3B_3B(JNIEnv *env, jclass c, jbyteArray data, jbyteArray key, jbyteArray sign) {
    return status = 1;
}

/* The device fingerprint: a digest of this host's name. */
JNIEXPORT jstring JNICALL Java_app_license_NativeIdentify_a__(JNIEnv *env, jclass c) {
    char host[256] = "";
    gethostname(host, sizeof host - 1);
    jstring part = (*env)->NewStringUTF(env, host);
    return digest(env, &part, 1);
}

/* Encodes a password for the session. */
JNIEXPORT jstring JNICALL Java_app_license_NativeIdentify_a__Ljava_lang_String_2Ljava_lang_String_2(JNIEnv *env, jclass c, jstring key, jstring data) {
    jstring parts[] = {key, data};
    return digest(env, parts, 2);
}

/* The static mark of app, ABI, key and time. */
JNIEXPORT jstring JNICALL Java_app_license_NativeIdentify_a__Ljava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2(JNIEnv *env, jclass c, jstring appId, jstring abi, jstring key, jstring data) {
    jstring parts[] = {appId, abi, key, data};
    return digest(env, parts, 4);
}

JNIEXPORT jstring JNICALL Java_app_license_NativeIdentify_a___3B(JNIEnv *env, jclass c, jbyteArray data) {
    return encode(env, data);
}

/* Saves the licence file: refused. */
JNIEXPORT jboolean JNICALL Java_app_license_NativeIdentify_a__Ljava_lang_Object_2Ljava_lang_String_2(JNIEnv *env, jclass c, jobject context, jstring abi) {
    status = 1;
    return JNI_FALSE;
}

/* Stores a licence: refused. */
JNIEXPORT jboolean JNICALL Java_app_license_NativeIdentify_a__Ljava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2(JNIEnv *env, jclass c, jstring license, jstring appId, jstring key) {
    status = 1;
    return JNI_FALSE;
}

JNIEXPORT jbyteArray JNICALL Java_app_license_NativeIdentify_a__Ljava_lang_String_2(JNIEnv *env, jclass c, jstring data) {
    return decode(env, data);
}

/* Decrypts a licence with its key: refused. */
JNIEXPORT jbyteArray JNICALL Java_app_license_NativeIdentify_a___3BLjava_lang_String_2(JNIEnv *env, jclass c, jbyteArray data, jstring key) {
    status = 1;
    return NULL;
}

JNIEXPORT jint JNICALL Java_app_license_NativeIdentify_b__(JNIEnv *env, jclass c) {
    return status;
}

/* Signs a purchase request. */
JNIEXPORT jstring JNICALL Java_app_license_NativeIdentify_b__Ljava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2(JNIEnv *env, jclass c, jstring appId, jstring paycode, jstring key, jstring data) {
    jstring parts[] = {appId, paycode, key, data};
    return digest(env, parts, 4);
}
