/*
 * Stand-in for the module's MD5 engine (natives of com.talsano.util.NativeMD5): one global
 * context, handed to the JDK's own java.security.MessageDigest("MD5").
 */
#include "device.h"

static jobject digest;   /* global reference to the one MessageDigest */

static jobject context(JNIEnv *env)
{
    if (digest == NULL) {
        jclass md = (*env)->FindClass(env, "java/security/MessageDigest");
        jmethodID get = (*env)->GetStaticMethodID(env, md, "getInstance",
                "(Ljava/lang/String;)Ljava/security/MessageDigest;");
        jobject d = (*env)->CallStaticObjectMethod(env, md, get, (*env)->NewStringUTF(env, "MD5"));
        if (d != NULL)
            digest = (*env)->NewGlobalRef(env, d);
    }
    return digest;
}

JNIEXPORT void JNICALL Java_com_talsano_util_NativeMD5_nativeMD5Start(JNIEnv *env, jclass cls)
{
    jobject d = context(env);
    if (d != NULL)
        (*env)->CallVoidMethod(env, d, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, d), "reset", "()V"));
}

JNIEXPORT void JNICALL Java_com_talsano_util_NativeMD5_nativeMD5Update(JNIEnv *env, jclass cls, jbyteArray data, jint len)
{
    jobject d = context(env);
    if (d != NULL)
        (*env)->CallVoidMethod(env, d, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, d), "update", "([BII)V"),
                data, 0, len);
}

JNIEXPORT void JNICALL Java_com_talsano_util_NativeMD5_nativeMD5Digest(JNIEnv *env, jclass cls, jbyteArray out)
{
    jobject d = context(env);
    jbyteArray r;
    jbyte sum[16];
    if (d == NULL)
        return;
    r = (*env)->CallObjectMethod(env, d, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, d), "digest", "()[B"));
    if (r == NULL)
        return;
    (*env)->GetByteArrayRegion(env, r, 0, 16, sum);
    (*env)->SetByteArrayRegion(env, out, 0, 16, sum);
}
