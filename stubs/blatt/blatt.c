/*
 * Stand-in for the native `blatt` library (the leaf proxy engine that BlattVpnService runs through
 * steins.matrix.blatt.TunnelInstance). Built with gcc by build/android.sh into
 * target/native/libblatt.so. runLeaf reads its config file and, when the tun fd is filled in,
 * runs until stopLeaf is called for the same instance; reloadLeaf answers 0 while it runs, else -1.
 * It moves no traffic.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t changed = PTHREAD_COND_INITIALIZER;
static jobject stopped; /* the instance last told to stop, also when its leaf had not started yet;
                          the leaf that stops on it uses it up, so the instance can run again */
static jobject running; /* the instance whose leaf runs */

static int is(JNIEnv *env, jobject ref, jobject self) {
    return ref != NULL && (*env)->IsSameObject(env, ref, self);
}

/* The tun fd from the config's "tun-fd = N" line, or -1 when it is missing or not a number. */
static int read_tun_fd(const char *path) {
    char line[512];
    int fd = -1;
    FILE *f = fopen(path, "r");
    if (f == NULL) return -1;
    while (fgets(line, sizeof line, f) != NULL) {
        char *end;
        char *p = line + strspn(line, " \t");
        if (strncmp(p, "tun-fd", 6) != 0) continue;
        p = strchr(p, '=');
        if (p == NULL) break;
        long n = strtol(p + 1, &end, 10);
        if (end != p + 1 && strspn(end, " \t\r\n") == strlen(end) && n >= 0) fd = (int) n;
        break;
    }
    fclose(f);
    return fd;
}

JNIEXPORT void JNICALL Java_steins_matrix_blatt_TunnelInstance_runLeaf(JNIEnv *env, jobject self, jstring configPath) {
    const char *path = (*env)->GetStringUTFChars(env, configPath, NULL);
    int fd = read_tun_fd(path);
    if (fd < 0) {
        fprintf(stderr, "blatt: no tun fd in %s, leaf not started\n", path);
        (*env)->ReleaseStringUTFChars(env, configPath, path);
        return;
    }
    fprintf(stderr, "blatt: leaf running with %s (tun-fd %d)\n", path, fd);
    (*env)->ReleaseStringUTFChars(env, configPath, path);

    pthread_mutex_lock(&lock);
    if (running != NULL) (*env)->DeleteGlobalRef(env, running);
    running = (*env)->NewGlobalRef(env, self);
    while (!is(env, stopped, self)) pthread_cond_wait(&changed, &lock);
    (*env)->DeleteGlobalRef(env, stopped);
    stopped = NULL;
    (*env)->DeleteGlobalRef(env, running);
    running = NULL;
    pthread_mutex_unlock(&lock);
    fprintf(stderr, "blatt: leaf stopped\n");
}

JNIEXPORT void JNICALL Java_steins_matrix_blatt_TunnelInstance_stopLeaf(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    if (stopped != NULL) (*env)->DeleteGlobalRef(env, stopped);
    stopped = (*env)->NewGlobalRef(env, self);
    pthread_cond_broadcast(&changed);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_steins_matrix_blatt_TunnelInstance_reloadLeaf(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    jint answer = is(env, running, self) ? 0 : -1;
    pthread_mutex_unlock(&lock);
    return answer;
}
