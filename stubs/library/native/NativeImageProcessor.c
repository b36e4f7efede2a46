/* Stand-in for the photo filters library's native part (libNativeImageProcessor.so), for this
 * build: the pixel work is done in Java by the stand-in classes under com.zomato.photofilters, so
 * this library only has to load, for MyApplication's System.loadLibrary("NativeImageProcessor"). */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    (void) vm;
    (void) reserved;
    return JNI_VERSION_1_6;
}
