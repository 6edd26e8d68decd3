/*
 * Stand-in for the native library libmyNativeLib that VerifyTool loads. The real library is not part
 * of the sources; its nativeMethod stands for hidden data, so this one carries none and returns "".
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_zenmetro_kameng_utils_VerifyTool_nativeMethod(JNIEnv *env, jclass cls, jobject context)
{
    return (*env)->NewStringUTF(env, "");
}
