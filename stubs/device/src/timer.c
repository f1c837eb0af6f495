/*
 * Stand-in for the module's hardware timers (natives of com.talsano.util.NativeTimer).
 * On expiry a timer posts its id to the interrupt handler it was created with; a repeating
 * timer is armed again.
 */
#include <pthread.h>
#include <time.h>
#include "device.h"

#define TIMERS 64

static struct timer {
    int used, armed, repeat, handler, ms;
    long long due;
} timers[TIMERS];   /* the id is the index + 1 */

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t cond;
static pthread_t service;
static int started;

static long long now_ms(void)
{
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (long long)ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

static void *run(void *arg)
{
    pthread_mutex_lock(&lock);
    for (;;) {
        long long now = now_ms(), next = now + 1000;
        struct timespec ts;
        int i;
        for (i = 0; i < TIMERS; i++) {
            struct timer *t = &timers[i];
            if (!t->used || !t->armed)
                continue;
            if (t->due <= now) {
                nano_post(t->handler, i + 1);
                if (t->repeat)
                    t->due += t->ms > 0 ? t->ms : 1;
                else
                    t->armed = 0;
            }
            if (t->armed && t->due < next)
                next = t->due;
        }
        ts.tv_sec = next / 1000;
        ts.tv_nsec = (next % 1000) * 1000000L;
        pthread_cond_timedwait(&cond, &lock, &ts);
    }
    return NULL;
}

static struct timer *timer_of(int id)
{
    return (id >= 1 && id <= TIMERS && timers[id - 1].used) ? &timers[id - 1] : NULL;
}

JNIEXPORT jint JNICALL Java_com_talsano_util_NativeTimer_nativeCreateTimer(JNIEnv *env, jclass cls,
        jint handler, jint ms, jboolean repeat)
{
    int i, id = -1;
    pthread_mutex_lock(&lock);
    if (!started) {
        pthread_condattr_t attr;
        pthread_condattr_init(&attr);
        pthread_condattr_setclock(&attr, CLOCK_MONOTONIC);
        pthread_cond_init(&cond, &attr);
        pthread_create(&service, NULL, run, NULL);
        pthread_detach(service);
        started = 1;
    }
    for (i = 0; i < TIMERS; i++)
        if (!timers[i].used) {
            struct timer t = { 1, 0, repeat, handler, ms, 0 };
            timers[i] = t;
            id = i + 1;
            break;
        }
    pthread_mutex_unlock(&lock);
    return id;
}

JNIEXPORT jint JNICALL Java_com_talsano_util_NativeTimer_nativeSetTimer(JNIEnv *env, jclass cls,
        jint id, jint ms, jboolean repeat)
{
    struct timer *t;
    pthread_mutex_lock(&lock);
    t = timer_of(id);
    if (t != NULL) {
        t->ms = ms;
        t->repeat = repeat;
    }
    pthread_mutex_unlock(&lock);
    return t != NULL ? 0 : -1;
}

static jboolean change(int id, int armed, int delete)
{
    struct timer *t;
    pthread_mutex_lock(&lock);
    t = timer_of(id);
    if (t != NULL) {
        t->armed = armed;
        t->due = now_ms() + t->ms;
        if (delete)
            t->used = 0;
        pthread_cond_signal(&cond);
    }
    pthread_mutex_unlock(&lock);
    return t != NULL;
}

JNIEXPORT jboolean JNICALL Java_com_talsano_util_NativeTimer_nativeStartTimer(JNIEnv *env, jclass cls, jint id)
{
    return change(id, 1, 0);
}

JNIEXPORT jboolean JNICALL Java_com_talsano_util_NativeTimer_nativeStopTimer(JNIEnv *env, jclass cls, jint id)
{
    return change(id, 0, 0);
}

JNIEXPORT jboolean JNICALL Java_com_talsano_util_NativeTimer_nativeDeleteTimer(JNIEnv *env, jclass cls, jint id)
{
    return change(id, 0, 1);
}
