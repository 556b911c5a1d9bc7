/*
 * Stand-in for libzl, the native library that com.dorrezo.reader.utils.AppUtil loads with
 * System.loadLibrary("zl"). Built for the host by the Maven build into target/native/libzl.so.
 * Its one export, AppUtil.c(Context, int), answers "0": the build it runs in is not in test
 * mode (AppUtil.isTestMode() treats only "1" as test mode). It holds no key, certificate or
 * signature and checks none.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_dorrezo_reader_utils_AppUtil_c(JNIEnv *env, jclass cls, jobject context, jint i)
{
    (void) cls; (void) context; (void) i;
    return (*env)->NewStringUTF(env, "0");
}
