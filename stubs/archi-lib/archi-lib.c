/*
 * Stand-in for the app's 3D engine (the native library "archi-lib"), which cannot run here.
 * It renders nothing: it exports every `external fun` of MainActivity's companion, prints each
 * call on one line through System.out ("[archi-lib] onChooseModel models/x.gltf true") and keeps
 * the plain state the app's flows need: the state entered, the model chosen and placed, its
 * rotation and scale, the dirty flag, and the saved slots (<files dir>/<slot>.json).
 * Like the engine, it reports taps back through the states' static callbacks.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

#define FN(name) JNICALL Java_br_com_ixlalia_android_app_MainActivity_##name

static char filesDir[1024], state[64], chosen[512], placed[512], slot[256], mode[64];
static float rotation, scale = 1.0f;
static int dirty;

static void say(JNIEnv *env, const char *fmt, ...) {
    char line[2048] = "[archi-lib] ";
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(line + 12, sizeof line - 12, fmt, ap);
    va_end(ap);
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, sys,
        (*env)->GetStaticFieldID(env, sys, "out", "Ljava/io/PrintStream;"));
    jclass ps = (*env)->GetObjectClass(env, out);
    (*env)->CallVoidMethod(env, out, (*env)->GetMethodID(env, ps, "println", "(Ljava/lang/String;)V"),
        (*env)->NewStringUTF(env, line));
}

static void copy(JNIEnv *env, jstring s, char *dst, size_t size) {
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(dst, size, "%s", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

/* Calls a static callback of the app: cls is a class name, arg a string or NULL for "()V". */
static void report(JNIEnv *env, const char *cls, const char *method, const char *arg) {
    jclass c = (*env)->FindClass(env, cls);
    if (c == NULL) return;
    if (arg) {
        jmethodID m = (*env)->GetStaticMethodID(env, c, method, "(Ljava/lang/String;)V");
        (*env)->CallStaticVoidMethod(env, c, m, (*env)->NewStringUTF(env, arg));
    } else {
        (*env)->CallStaticVoidMethod(env, c, (*env)->GetStaticMethodID(env, c, method, "()V"));
    }
}

#define SAY0(name) void FN(name)(JNIEnv *env, jclass c) { say(env, #name); }
#define SAYS(name) void FN(name)(JNIEnv *env, jclass c, jstring s) { \
    char b[1024]; copy(env, s, b, sizeof b); say(env, #name " %s", b); }
#define SAYFF(name) void FN(name)(JNIEnv *env, jclass c, jfloat x, jfloat y) { say(env, #name " %g %g", x, y); }
#define SAYFFF(name) void FN(name)(JNIEnv *env, jclass c, jfloat a, jfloat x, jfloat y) { say(env, #name " %g %g %g", a, x, y); }
#define ENTER(name, st) void FN(name)(JNIEnv *env, jclass c) { snprintf(state, sizeof state, st); say(env, #name); }

void FN(bindAssetManager)(JNIEnv *env, jclass c, jobject manager, jstring cache, jstring files) {
    char a[1024];
    copy(env, cache, a, sizeof a);
    copy(env, files, filesDir, sizeof filesDir);
    say(env, "bindAssetManager %s %s", a, filesDir);
}
SAY0(init)
SAYS(setModelDetailsModelFilename)
void FN(changeModeTo)(JNIEnv *env, jclass c, jstring s) { copy(env, s, mode, sizeof mode); say(env, "changeModeTo %s", mode); }

void FN(onChooseModel)(JNIEnv *env, jclass c, jstring name, jboolean embedded) {
    copy(env, name, chosen, sizeof chosen);
    say(env, "onChooseModel %s %s", chosen, embedded ? "true" : "false");
}

void FN(onChangeModelFinishing)(JNIEnv *env, jclass c, jobjectArray materials) {
    char line[1024] = "";
    jsize n = (*env)->GetArrayLength(env, materials);
    for (jsize i = 0; i < n; i++) {
        char item[256];
        copy(env, (jstring)(*env)->GetObjectArrayElement(env, materials, i), item, sizeof item);
        strncat(line, i % 2 ? "=" : " ", sizeof line - strlen(line) - 1);
        strncat(line, item, sizeof line - strlen(line) - 1);
    }
    if (strcmp(mode, "ModelDetails") != 0) dirty = 1;
    say(env, "onChangeModelFinishing%s", line);
}

SAY0(onSurfaceCreated)
void FN(onSurfaceChanged)(JNIEnv *env, jclass c, jint w, jint h) { say(env, "onSurfaceChanged %d %d", w, h); }
SAY0(onSurfaceDestroyed)
void FN(onDrawFrame)(JNIEnv *env, jclass c, jlong frame) { }

ENTER(onEnterSimAppEnvStateIdle, "idle")
ENTER(onEnterSimAppEnvStateWelcome, "welcome")
ENTER(onEnterSimAppEnvStateChooseModel, "choose_model")
ENTER(onEnterSimAppEnvStateModelSelected, "model_selected")
ENTER(onEnterSimAppEnvStateSelectFurniture, "select_furniture")
ENTER(onEnterSimAppEnvStateChooseFinishing, "choose_finishing")

/* A tap lands on the stand-in furniture, or on the placed model, depending on the state. */
void FN(onSingleTap)(JNIEnv *env, jclass c, jfloat x, jfloat y) {
    say(env, "onSingleTap %g %g", x, y);
    if (strcmp(state, "select_furniture") == 0 && chosen[0]) {
        snprintf(placed, sizeof placed, "%s", chosen);
        rotation = 0; scale = 1; dirty = 1;
        report(env, "br/com/ixlalia/android/app/ui/simulation/env/state/select_furniture/AppEnvStateSelectFurniture",
               "onPutModelInFurniture", placed);
    } else if (strcmp(state, "idle") == 0 && placed[0]) {
        report(env, "br/com/ixlalia/android/app/ui/simulation/env/state/idle/AppEnvStateIdle", "onModelSelected", placed);
    } else if (strcmp(state, "model_selected") == 0) {
        report(env, "br/com/ixlalia/android/app/ui/simulation/env/state/model_selected/AppEnvStateModelSelected",
               "onDeselectedModel", NULL);
    }
}
SAYFF(onDoubleTap)
SAYFF(onPanMoved)
SAYFF(onTouchBegin)
SAYFF(onTouchMoved)
SAYFF(onTouchEnd)
SAYFFF(onScaleBegin)
SAYFFF(onScaleChanged)

void FN(onRemoveSelected)(JNIEnv *env, jclass c) {
    say(env, "onRemoveSelected %s", placed);
    placed[0] = 0; dirty = 1;
    report(env, "br/com/ixlalia/android/app/ui/simulation/env/state/model_selected/AppEnvStateModelSelected",
           "onRemovedModel", NULL);
}
void FN(onRotateSelectedBy)(JNIEnv *env, jclass c, jfloat degrees) { rotation = degrees; dirty = 1; say(env, "onRotateSelectedBy %g", degrees); }
jfloat FN(getSelectedModelRotate)(JNIEnv *env, jclass c) { return rotation; }
void FN(onScaleSelectedBy)(JNIEnv *env, jclass c, jfloat s) { scale = s; dirty = 1; say(env, "onScaleSelectedBy %g", s); }
jfloat FN(getSelectedModelScale)(JNIEnv *env, jclass c) { return scale; }
jfloat FN(getSelectedModelFurnitureMWidth)(JNIEnv *env, jclass c) { return 1.2f; }
jboolean FN(isSimulationAppEnvIsDirty)(JNIEnv *env, jclass c) { return dirty ? JNI_TRUE : JNI_FALSE; }

void FN(onSimulationAppEnvWithPhotoDataPath)(JNIEnv *env, jclass c, jstring path, jfloat x, jfloat y) {
    char p[1024];
    copy(env, path, p, sizeof p);
    slot[0] = 0; placed[0] = 0;
    say(env, "onSimulationAppEnvWithPhotoDataPath %s %g %g", p, x, y);
}
void FN(onSimulationAppEnvWithFurniture)(JNIEnv *env, jclass c, jstring name) {
    char furniture[512];
    copy(env, name, furniture, sizeof furniture);
    slot[0] = 0; placed[0] = 0;
    say(env, "onSimulationAppEnvWithFurniture %s", furniture);
}
void FN(onSimulationAppEnvWithSlot)(JNIEnv *env, jclass c, jstring name) {
    copy(env, name, slot, sizeof slot);
    say(env, "onSimulationAppEnvWithSlot %s", slot);
}

/* Reads back the placed model of <files dir>/<slot>.json, as written below. */
void FN(onSimulationAppEnvLoadSlot)(JNIEnv *env, jclass c) {
    char path[1400], text[2048] = "";
    placed[0] = 0;
    snprintf(path, sizeof path, "%s/%s.json", filesDir, slot);
    FILE *f = slot[0] ? fopen(path, "r") : NULL;
    if (f) {
        text[fread(text, 1, sizeof text - 1, f)] = 0;
        fclose(f);
        char *m = strstr(text, "\"model\": \"");
        if (m) sscanf(m + 10, "%511[^\"]", placed);
        char *r = strstr(text, "\"rotation\": ");
        if (r) sscanf(r + 12, "%f", &rotation);
        char *s = strstr(text, "\"scale\": ");
        if (s) sscanf(s + 9, "%f", &scale);
    }
    say(env, "onSimulationAppEnvLoadSlot %s %s", slot, placed);
}

void FN(onSimulationAppEnvSaveInSlot)(JNIEnv *env, jclass c, jstring slotName, jstring name) {
    char s[256], n[512], esc[1100] = "", path[1400];
    copy(env, slotName, s, sizeof s);
    copy(env, name, n, sizeof n);
    for (char *p = n; *p; p++) {
        if (*p == '"' || *p == '\\') strcat(esc, "\\");
        strncat(esc, p, 1);
    }
    snprintf(path, sizeof path, "%s/%s.json", filesDir, s);
    FILE *f = fopen(path, "w");
    if (f) {
        fprintf(f, "{\"name\": \"%s\", \"model\": \"%s\", \"rotation\": %g, \"scale\": %g}\n", esc, placed, rotation, scale);
        fclose(f);
        dirty = 0;
    }
    say(env, "onSimulationAppEnvSaveInSlot %s %s", s, n);
}

void FN(onSimulationAppEnvLoadScene)(JNIEnv *env, jclass c) { dirty = 0; say(env, "onSimulationAppEnvLoadScene"); }
SAY0(onSimulationAppEnvLoadDefaultMaterials)
SAY0(onSimulationAppEnvStartLoading)
SAY0(onSimulationAppEnvEndLoading)
SAY0(onSimulationAppEnvLoadFurniture)

SAY0(onModelDetailsLoadModel)
SAY0(onModelDetailsLoadScene)
SAY0(onModelDetailsLoadDefaultMaterials)
SAY0(onModelDetailsStartLoading)
SAY0(onModelDetailsEndLoading)
SAY0(onModelDetailsPlayCameraAutoRotate)
SAY0(onModelDetailsPauseCameraAutoRotate)
