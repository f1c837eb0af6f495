/*
 * Stand-in for the VM's interrupt queues (natives of jp.co.belsabex.avm.Interrupt) and its
 * millisecond tick (jp.co.belsabex.avm.Tick). Serial ports and timers post into these queues;
 * a Java thread waits on one with waitInterruptLong.
 */
#include <pthread.h>
#include <string.h>
#include <time.h>
#include <errno.h>
#include "device.h"

#define QSIZE 1024

static struct queue {
    pthread_mutex_t lock;
    pthread_cond_t cond;
    jlong values[QSIZE];
    int head, count;
} queues[NANO_HANDLERS];

static pthread_once_t once = PTHREAD_ONCE_INIT;

static void init_queues(void)
{
    pthread_condattr_t attr;
    int i;
    pthread_condattr_init(&attr);
    pthread_condattr_setclock(&attr, CLOCK_MONOTONIC);
    for (i = 0; i < NANO_HANDLERS; i++) {
        pthread_mutex_init(&queues[i].lock, NULL);
        pthread_cond_init(&queues[i].cond, &attr);
    }
}

static struct queue *queue_of(int h)
{
    pthread_once(&once, init_queues);
    return (h >= 0 && h < NANO_HANDLERS) ? &queues[h] : NULL;
}

void nano_post(int h, jlong value)
{
    struct queue *q = queue_of(h);
    if (q == NULL)
        return;
    pthread_mutex_lock(&q->lock);
    if (q->count == QSIZE) {            /* full: the oldest value is dropped */
        q->head = (q->head + 1) % QSIZE;
        q->count--;
    }
    q->values[(q->head + q->count) % QSIZE] = value;
    q->count++;
    pthread_cond_signal(&q->cond);
    pthread_mutex_unlock(&q->lock);
}

JNIEXPORT void JNICALL Java_jp_co_belsabex_avm_Interrupt_setInterruptHandler(JNIEnv *env, jclass cls, jint h)
{
    struct queue *q = queue_of(h);
    if (q == NULL)
        return;
    pthread_mutex_lock(&q->lock);
    q->head = q->count = 0;
    pthread_mutex_unlock(&q->lock);
}

JNIEXPORT void JNICALL Java_jp_co_belsabex_avm_Interrupt_clearInteruptQueue(JNIEnv *env, jclass cls, jint h)
{
    Java_jp_co_belsabex_avm_Interrupt_setInterruptHandler(env, cls, h);
}

JNIEXPORT jint JNICALL Java_jp_co_belsabex_avm_Interrupt_nAvailable(JNIEnv *env, jclass cls, jint h)
{
    struct queue *q = queue_of(h);
    int n;
    if (q == NULL)
        return 0;
    pthread_mutex_lock(&q->lock);
    n = q->count;
    pthread_mutex_unlock(&q->lock);
    return n;
}

/* Thread.interrupted(): OpenJDK's Thread.interrupt() does not wake a native wait, so the wait
 * polls it every 50 ms and answers with InterruptedException, as the VM does. */
static int interrupted(JNIEnv *env)
{
    jclass thread = (*env)->FindClass(env, "java/lang/Thread");
    jmethodID m = (*env)->GetStaticMethodID(env, thread, "interrupted", "()Z");
    return (*env)->CallStaticBooleanMethod(env, thread, m);
}

JNIEXPORT jlong JNICALL Java_jp_co_belsabex_avm_Interrupt_waitInterruptLong(JNIEnv *env, jclass cls, jint h)
{
    struct queue *q = queue_of(h);
    jlong value;
    if (q == NULL) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalArgumentException"), "handler");
        return 0;
    }
    for (;;) {
        struct timespec ts;
        pthread_mutex_lock(&q->lock);
        if (q->count == 0) {
            clock_gettime(CLOCK_MONOTONIC, &ts);
            ts.tv_nsec += 50 * 1000000L;
            if (ts.tv_nsec >= 1000000000L) {
                ts.tv_sec++;
                ts.tv_nsec -= 1000000000L;
            }
            pthread_cond_timedwait(&q->cond, &q->lock, &ts);
        }
        if (q->count > 0) {
            value = q->values[q->head];
            q->head = (q->head + 1) % QSIZE;
            q->count--;
            pthread_mutex_unlock(&q->lock);
            return value;
        }
        pthread_mutex_unlock(&q->lock);
        if (interrupted(env)) {
            (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/InterruptedException"), NULL);
            return 0;
        }
    }
}

JNIEXPORT jint JNICALL Java_jp_co_belsabex_avm_Tick_get(JNIEnv *env, jclass cls)
{
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (jint)((jlong)ts.tv_sec * 1000 + ts.tv_nsec / 1000000);
}
