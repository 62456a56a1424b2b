/* Stand-in for the game's native engine, libigame (Cocos2d-x and the game's C++ code, not rebuilt):
 * the natives that the Java side calls log their name and arguments to logcat, tag "igame". */
#include <jni.h>
#include <stdio.h>

static void log_line(JNIEnv *env, const char *line)
{
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "igame"), (*env)->NewStringUTF(env, line));
}

JNIEXPORT void JNICALL Java_com_daltania_DoKongZhan_DoKongZhan_setPlayerKeyState(JNIEnv *env, jclass cls,
        jint deviceType, jint playerId, jint keycode, jint state)
{
    char line[96];
    snprintf(line, sizeof line, "setPlayerKeyState %d %d %d %d", deviceType, playerId, keycode, state);
    log_line(env, line);
}

JNIEXPORT void JNICALL Java_com_daltania_DoKongZhan_DoKongZhan_onNativePayResult(JNIEnv *env, jclass cls, jint nStatus)
{
    char line[48];
    snprintf(line, sizeof line, "onNativePayResult %d", nStatus);
    log_line(env, line);
}
