/*
 * Stand-in for the native surface library that shares drawing surfaces with the IDE: each surface
 * is width×height 4-byte pixels in this process's memory, and each call prints one line.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

#define MAX_SURFACES 64

static struct {
    char session[64];
    int width, height;
    void *pixels;
} surfaces[MAX_SURFACES];

static int known (int id)
{
    return id >= 0 && id < MAX_SURFACES && surfaces[id].pixels != NULL;
}

static void report (const char *call, int id, int width, int height)
{
    printf ("%s: session %s, surface %d, %dx%d\n", call, known (id) ? surfaces[id].session : "-", id, width, height);
    fflush (stdout);
}

JNIEXPORT jint JNICALL Java_mono_android_SharedDrawingSurface_createSurfaceForSize (JNIEnv *env, jclass cls, jstring sessionID, jint width, jint height)
{
    int id = -1;
    for (int i = 0; width > 0 && height > 0 && id < 0 && i < MAX_SURFACES; i++)
        if (surfaces[i].pixels == NULL && (surfaces[i].pixels = calloc ((size_t) width * height, 4)) != NULL)
            id = i;

    if (id >= 0) {
        const char *session = (*env)->GetStringUTFChars (env, sessionID, NULL);
        snprintf (surfaces[id].session, sizeof surfaces[id].session, "%s", session);
        (*env)->ReleaseStringUTFChars (env, sessionID, session);
        surfaces[id].width = width;
        surfaces[id].height = height;
    }
    report ("createSurfaceForSize", id, width, height);
    return id;
}

JNIEXPORT void JNICALL Java_mono_android_SharedDrawingSurface_syncIOSurfaceWithRenderer (JNIEnv *env, jclass cls, jint id, jint width, jint height)
{
    report ("syncIOSurfaceWithRenderer", id, width, height);
}

JNIEXPORT void JNICALL Java_mono_android_SharedDrawingSurface_disposeIOSurface (JNIEnv *env, jclass cls, jint id)
{
    int found = known (id);
    report ("disposeIOSurface", id, found ? surfaces[id].width : 0, found ? surfaces[id].height : 0);
    if (found) {
        free (surfaces[id].pixels);
        surfaces[id].pixels = NULL;
    }
}
