/* native-lib: MainActivity's stringFromJNI(). The key it hands back is kept hidden in the original
   app; none is invented here, so it returns an empty key. */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_soltara_malayalamvs_activity_MainActivity_stringFromJNI(JNIEnv *env, jobject thiz) {
    (void) thiz;
    return (*env)->NewStringUTF(env, "");
}
